// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.ui;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/** The same menu screen as TopMenuWindow, opened with a list of names. */
public class BottomMenuWindow extends TopMenuWindow {

	public static Intent createIntent(Context context, ArrayList<String> names) {
		return new Intent(context, BottomMenuWindow.class).putExtra(INTENT_NAMES, names.toArray(new String[0]));
	}
}

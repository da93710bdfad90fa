// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Menu screen listing the names passed to createIntent (and the INTENT_TITLE extra, if any). A choice
 * finishes with RESULT_OK, RESULT_POSITION = the chosen name and INTENT_ID = the INTENT_ID extra.
 */
public class TopMenuWindow extends Activity {
	public static final String INTENT_NAMES = "INTENT_NAMES";
	public static final String INTENT_TITLE = "INTENT_TITLE";
	public static final String INTENT_ID = "INTENT_ID";
	public static final String RESULT_POSITION = "RESULT_POSITION";

	public static Intent createIntent(Context context, String[] names) {
		return new Intent(context, TopMenuWindow.class).putExtra(INTENT_NAMES, names);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		final String[] names = intent.getStringArrayExtra(INTENT_NAMES);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		String title = intent.getStringExtra(INTENT_TITLE);
		if (title != null) {
			TextView tvTitle = new TextView(this);
			tvTitle.setText(title);
			tvTitle.setPadding(32, 24, 32, 24);
			layout.addView(tvTitle);
		}
		ListView lvMenu = new ListView(this);
		lvMenu.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		lvMenu.setOnItemClickListener((parent, view, position, id) -> {
			setResult(RESULT_OK, new Intent().putExtra(RESULT_POSITION, names[position])
					.putExtra(INTENT_ID, intent.getStringExtra(INTENT_ID)));
			finish();
		});
		layout.addView(lvMenu);
		setContentView(layout);
	}
}

// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.ui;

import android.content.Context;
import android.content.DialogInterface;

/** Title, message, a positive and (optionally) a negative button; a click calls onDialogButtonClick(requestCode, isPositive). */
public class AlertDialog extends android.app.AlertDialog {

	public interface OnDialogButtonClickListener {
		void onDialogButtonClick(int requestCode, boolean isPositive);
	}

	public AlertDialog(Context context, String title, String message, boolean showNegativeButton,
			final int requestCode, final OnDialogButtonClickListener listener) {
		super(context);
		setTitle(title);
		setMessage(message);
		setButton(DialogInterface.BUTTON_POSITIVE, "确定", (dialog, which) -> listener.onDialogButtonClick(requestCode, true));
		if (showNegativeButton) {
			setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (dialog, which) -> listener.onDialogButtonClick(requestCode, false));
		}
	}
}

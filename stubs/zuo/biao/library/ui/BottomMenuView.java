// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.ui;

/** Bottom menu; the app uses only its item click listener. */
public class BottomMenuView {

	public interface OnBottomMenuItemClickListener {
		void onBottomMenuItemClick(int position);
	}
}

// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.interfaces;

/** A horizontal swipe on a screen set up with BaseActivity.setContentView(layout, listener). */
public interface OnBottomDragListener {
	void onDragBottom(boolean rightToLeft);
}

// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.interfaces;

import android.app.Activity;
import android.view.View;

/** The screen contract ScanActivity implements. */
public interface ActivityPresenter {
	Activity getActivity();

	void initView();

	void initData();

	void initEvent();

	void onReturnClick(View v);

	void onForwardClick(View v);

	boolean isRunning();

	boolean isAlive();
}

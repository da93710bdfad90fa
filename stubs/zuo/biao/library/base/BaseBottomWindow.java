// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.base;

/** A small window screen: finishing hands its result back through setResult(), the back key cancels. */
public abstract class BaseBottomWindow extends BaseActivity {
	private boolean canceled;

	@Override
	public void initView() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void initEvent() {
	}

	/** Puts this window's result (setResult(code, data)). */
	protected abstract void setResult();

	@Override
	public void onBackPressed() {
		canceled = true;
		super.onBackPressed();
	}

	@Override
	public void finish() {
		if (!canceled) {
			setResult();
		}
		super.finish();
	}
}

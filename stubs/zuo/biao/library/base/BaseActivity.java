// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import zuo.biao.library.interfaces.OnBottomDragListener;

/** Base screen: initView/initData/initEvent, view lookup, toasts, navigation, threads and a progress dialog. */
public abstract class BaseActivity extends AppCompatActivity {
	protected BaseActivity context;
	protected Intent intent;

	private ProgressDialog progressDialog;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		intent = getIntent();
	}

	public abstract void initView();

	public abstract void initData();

	public abstract void initEvent();

	/** Sets the layout; a horizontal swipe then calls listener.onDragBottom(rightToLeft). */
	public void setContentView(int layoutResID, final OnBottomDragListener listener) {
		setContentView(layoutResID);
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY) || Math.abs(e2.getX() - e1.getX()) < 100) {
					return false;
				}
				listener.onDragBottom(velocityX < 0);
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Shows the INTENT_TITLE extra as the screen title. */
	public void autoSetTitle() {
		String title = getIntent().getStringExtra("INTENT_TITLE");
		if (title != null) {
			setTitle(title);
		}
	}

	public <V extends View> V findView(int id) {
		return findViewById(id);
	}

	public <V extends View> V findView(int id, View.OnClickListener listener) {
		V v = findView(id);
		v.setOnClickListener(listener);
		return v;
	}

	public <V extends View> V findViewById(int id, View.OnClickListener listener) {
		return findView(id, listener);
	}

	public void showShortToast(final String string) {
		runUiThread(() -> Toast.makeText(context, string, Toast.LENGTH_SHORT).show());
	}

	public void showProgressDialog(final String message) {
		runUiThread(() -> {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			progressDialog.setMessage(message);
			progressDialog.show();
		});
	}

	public void dismissProgressDialog() {
		runUiThread(() -> {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		});
	}

	public void toActivity(Intent intent) {
		toActivity(intent, -1, true);
	}

	public void toActivity(Intent intent, int requestCode) {
		toActivity(intent, requestCode, true);
	}

	/** requestCode < 0 starts without waiting for a result; showAnimation false skips the transition. */
	public void toActivity(Intent intent, int requestCode, boolean showAnimation) {
		if (requestCode < 0) {
			startActivity(intent);
		} else {
			startActivityForResult(intent, requestCode);
		}
		if (!showAnimation) {
			overridePendingTransition(0, 0);
		}
	}

	public void runThread(String name, Runnable runnable) {
		new Thread(runnable, name).start();
	}

	public void runUiThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}

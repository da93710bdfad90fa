// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

/** A list item view: the layout is inflated in the constructor, createView finds its views, bindView shows data. */
public abstract class BaseView<T> extends RecyclerView.ViewHolder {
	protected Activity context;
	protected T data;
	protected boolean selected;
	protected OnDataChangedListener onDataChangedListener;

	public interface OnDataChangedListener {
		void onDataChanged();
	}

	public BaseView(Activity context, int layoutResId, ViewGroup parent) {
		super(LayoutInflater.from(context).inflate(layoutResId, parent, false));
		this.context = context;
	}

	public View createView() {
		return itemView;
	}

	public void bindView(T data) {
		this.data = data;
	}

	public <V extends View> V findView(int id) {
		return itemView.findViewById(id);
	}

	public <V extends View> V findView(int id, View.OnClickListener listener) {
		V v = findView(id);
		v.setOnClickListener(listener);
		return v;
	}

	public <V extends View> V findViewById(int id) {
		return findView(id);
	}

	public Resources getResources() {
		return context.getResources();
	}

	public int getColor(int id) {
		return context.getResources().getColor(id);
	}

	public void showShortToast(String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}

	public void toActivity(Intent intent) {
		toActivity(intent, -1, true);
	}

	/** requestCode < 0 starts without waiting for a result (the result goes to the host activity). */
	public void toActivity(Intent intent, int requestCode, boolean showAnimation) {
		if (requestCode < 0) {
			context.startActivity(intent);
		} else {
			context.startActivityForResult(intent, requestCode);
		}
		if (!showAnimation) {
			context.overridePendingTransition(0, 0);
		}
	}
}

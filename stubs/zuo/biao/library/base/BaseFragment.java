// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/** Base fragment: onCreateView keeps inflater and container, setContentView inflates into view. */
public abstract class BaseFragment extends Fragment {
	protected Activity context;
	protected LayoutInflater inflater;
	protected View view;
	protected Bundle argument;

	private ViewGroup container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		context = getActivity();
		argument = getArguments();
		return view;
	}

	public abstract void initView();

	public abstract void initData();

	public abstract void initEvent();

	public void setContentView(int layoutResID) {
		view = inflater.inflate(layoutResID, container, false);
	}

	public <V extends View> V findView(int id) {
		return view.findViewById(id);
	}

	public <V extends View> V findView(int id, View.OnClickListener listener) {
		V v = findView(id);
		v.setOnClickListener(listener);
		return v;
	}

	public void showShortToast(String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}

	public void toActivity(Intent intent) {
		startActivity(intent);
	}
}

/*
 * Displays one key/value entry as a list row. createView looks up the head image and two text
 * views, and bindView fills the texts from the entry's key and value and picks a background from
 * the selected state. Clicking the head image prefixes the key with "New ", rebinds the row and
 * notifies any data-changed listener.
 */
package com.cyremex.weareouting.DEMO;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyremex.weareouting.R;

import zuo.biao.library.base.BaseView;
import zuo.biao.library.model.Entry;
import com.cyremex.weareouting.util.StringUtil;

/**
 * demo界面view
 *
 */
public class DemoView extends BaseView<Entry<String, String>> implements View.OnClickListener {
	private static final String TAG = "DemoView";

	public ImageView ivDemoViewHead;
	public TextView tvDemoViewName;
	public TextView tvDemoViewNumber;

	/**
	 * demo界面view
	 *
	 * @param context
	 * @param parent
	 */
	public DemoView(Activity context, ViewGroup parent) {
		// The base class builds this view from the demo_view layout inside the given parent.
		super(context, R.layout.demo_view, parent);
	}

	@Override
	public View createView() {
		// Passing this makes the head image the only view that reports clicks to onClick; the two
		// text views get no listener.
		ivDemoViewHead = findView(R.id.ivDemoViewHead, this);
		tvDemoViewName = findView(R.id.tvDemoViewName);
		tvDemoViewNumber = findView(R.id.tvDemoViewNumber);
		return super.createView();
	}


	@Override
	public void bindView(Entry<String, String> data0) {
		// Substitutes an empty entry for null, so the key and value reads below always have an
		// entry to work on.
		Entry<String, String> data = data0 != null ? data0 : new Entry<String, String>();
		super.bindView(data);

		// A selected row gets the alpha3 background and any other row gets white_to_alpha, so
		// rebinding also refreshes the highlight.
		itemView.setBackgroundResource(selected ? R.drawable.alpha3 : R.drawable.white_to_alpha);

		tvDemoViewName.setText(StringUtil.getTrimedString(data.getKey()));
		tvDemoViewNumber.setText(StringUtil.getTrimedString(data.getValue()));
	}


	@Override
	public void onClick(View v) {
		if (data == null) {
			return;
		}


		switch (v.getId()) {
			case R.id.ivDemoViewHead:
				// Each click prepends again, so a key of "Tom" becomes "New Tom" and then "New New
				// Tom".
				data.setKey("New " + data.getKey());
				// Rebinding is what makes the name text show the changed key.
				bindView(data);
				if (onDataChangedListener != null) {
					onDataChangedListener.onDataChanged();
				}
				break;
		}
	}


}

/*
 * Layout that hosts one UserView: after the base init has run, it builds a UserView for the
 * activity with no parent and passes it to the base class's createView.
 */
package com.cyremex.weareouting.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.cyremex.weareouting.model.Farm;

public class UserViewLayout extends BaseViewLayout<Farm> {

	public UserViewLayout(Context context) {
		super(context);
	}

	public UserViewLayout(Context context,  AttributeSet attrs) {
		super(context, attrs);
	}

	public UserViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init(Activity activity) {
		super.init(activity);
		createView(new UserView(activity, null));
	}

}

// Stand-in for ZBLibrary's QRCode module (not served by the registry), written from this app's calls.
package com.zxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The scan frame over the camera preview; a plain view here (no camera). */
public class ViewfinderView extends View {

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

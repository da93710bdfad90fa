// Stand-in for ZBLibrary's QRCode module (not served by the registry), written from this app's calls.
package com.zxing.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.zxing.view.ViewfinderView;

/**
 * Scan screen base. Scanning needs a camera, which this stand-in does not drive: init shows no preview
 * and decoding happens only when handleDecode is called; the light switch only keeps its state.
 */
public class CaptureActivity extends Activity {
	protected Activity context;

	private boolean isOn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	/** Binds the preview surface and the frame view (no camera here, so nothing is previewed). */
	public void init(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView) {
		context = activity;
	}

	/** A code was read: the scan is over. */
	public void handleDecode(Result result, Bitmap barcode) {
		finish();
	}

	public void switchLight(boolean on) {
		isOn = on;
	}

	public boolean isOn() {
		return isOn;
	}
}

// Stand-in for ZBLibrary's QRCode module (not served by the registry), written from this app's calls.
package com.zxing.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zxing.view.ViewfinderView;

import java.util.Map;

/**
 * Scan screen base. Scanning needs a camera, which this stand-in does not drive: init shows no preview,
 * a frame comes only through decode (the camera's part), and the light switch only keeps its state.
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

	/** A frame of the camera: a QR code in it is read with zxing core and handed to handleDecode; a frame without one is passed over. */
	public void decode(Bitmap frame) {
		int w = frame.getWidth(), h = frame.getHeight();
		int[] pixels = new int[w * h];
		frame.getPixels(pixels, 0, w, 0, 0, w, h);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
		try {
			Result result;
			try {
				result = new QRCodeReader().decode(image);
			} catch (ReaderException e) {
				// a picture of the code alone, which the search for its finder patterns sometimes misreads, is read whole
				result = new QRCodeReader().decode(image, Map.of(DecodeHintType.PURE_BARCODE, true));
			}
			handleDecode(result, frame);
		} catch (ReaderException e) {
			// no code in this frame: the scan goes on
		}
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

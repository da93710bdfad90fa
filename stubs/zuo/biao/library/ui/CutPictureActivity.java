// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cuts the centre square of a picture, scales it to cuttedSize and saves it (JPEG) as
 * cuttedPath/cuttedName. Finishes with RESULT_OK and RESULT_PICTURE_PATH, or RESULT_CANCELED if the
 * picture can't be read or written.
 */
public class CutPictureActivity extends Activity {
	public static final String INTENT_ORIGINAL_PICTURE_PATH = "INTENT_ORIGINAL_PICTURE_PATH";
	public static final String INTENT_CUTTED_PICTURE_PATH = "INTENT_CUTTED_PICTURE_PATH";
	public static final String INTENT_CUTTED_PICTURE_NAME = "INTENT_CUTTED_PICTURE_NAME";
	public static final String INTENT_CUT_SIZE = "INTENT_CUT_SIZE";
	public static final String RESULT_PICTURE_PATH = "RESULT_PICTURE_PATH";

	public static Intent createIntent(Context context, String originalPath, String cuttedPath, String cuttedName, int cuttedSize) {
		return new Intent(context, CutPictureActivity.class)
				.putExtra(INTENT_ORIGINAL_PICTURE_PATH, originalPath)
				.putExtra(INTENT_CUTTED_PICTURE_PATH, cuttedPath)
				.putExtra(INTENT_CUTTED_PICTURE_NAME, cuttedName)
				.putExtra(INTENT_CUT_SIZE, cuttedSize);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bitmap picture = BitmapFactory.decodeFile(intent.getStringExtra(INTENT_ORIGINAL_PICTURE_PATH));
		if (picture == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// The cut is always the centre square, chosen without the user. ZBLibrary instead hands
		// the picture to the system crop screen, where the user picks the area.
		int side = Math.min(picture.getWidth(), picture.getHeight());
		Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
		int size = intent.getIntExtra(INTENT_CUT_SIZE, side);
		Bitmap cutted = Bitmap.createScaledBitmap(square, size, size, true);

		File dir = new File(intent.getStringExtra(INTENT_CUTTED_PICTURE_PATH));
		dir.mkdirs();
		File file = new File(dir, intent.getStringExtra(INTENT_CUTTED_PICTURE_NAME));
		try (FileOutputStream out = new FileOutputStream(file)) {
			cutted.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra(RESULT_PICTURE_PATH, file.getAbsolutePath()));
		finish();
	}
}

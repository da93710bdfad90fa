/*
 * Static helpers with no shared state besides two permission constants. Screen starts go through
 * toActivity, which both the single-intent overload and shareInfo call. It picks a plain start, a
 * start for a result or a new-task start depending on the context and requestCode. The bitmap
 * helpers return new data: bmpToByteArray encodes the bitmap to PNG bytes, and toRoundCorner draws
 * a masked copy. compareVersions returns -1, 0 or 1.
 */
package com.cyremex.weareouting.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.ByteArrayOutputStream;

/**
 * Common helpers of both app versions: toasts, starting screens, sharing, bitmaps, permissions.
 */
public class CommonUtil {

    /**
     * Request code 1 comes back to the activity's onRequestPermissionsResult after
     * verifyStoragePermissions asks for access.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static void showShortToast(Context context, String string) {
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
    }

    public static void toActivity(Context context, Intent intent) {
        // -1 selects a plain startActivity, and true selects the fade transition.
        toActivity(context, intent, -1, true);
    }

    /**
     * requestCode < 0 starts the screen without waiting for a result.
     */
    public static void toActivity(Context context, Intent intent, int requestCode, boolean showAnimation) {
        if (intent == null) {
            return;
        }
        // Starting an activity from a non-Activity context, such as an application or service
        // context, requires FLAG_ACTIVITY_NEW_TASK. This path ignores requestCode and
        // showAnimation, since there is no activity to receive a result or run a transition.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        Activity activity = (Activity) context;
        if (requestCode < 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
        if (showAnimation) {
            // Called right after the start so that the fade applies to that transition.
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * PNG bytes of a bitmap (WeChat message thumbnails).
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycling after compress frees the pixels, so the caller must not draw or reuse bmp
            // when needRecycle is true.
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * Asks for storage access when it is not granted yet.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Only write access is checked, but read and write are requested together.
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Shares plain text through the system chooser.
     */
    public static void shareInfo(Context context, String info) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, info);
        // No animation here; the chooser is started directly from the context that was passed in.
        toActivity(context, Intent.createChooser(intent, "分享到"), -1, false);
    }

    /**
     * Compares dot-separated versions part by part as whole numbers: "1.10" is newer than "1.2".
     * A part that is not a whole number throws NumberFormatException.
     */
    public static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing parts count as 0. For "1.0" against "1", every step compares equal and the
            // result is 0. For "2.0.1" against "2.0", index 2 compares 1 with 0 and returns 1.
            int m = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int n = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            if (m != n) {
                return m < n ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Copy of the bitmap with corners rounded by the given radius in pixels.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent so the areas outside the rounded rectangle
        // stay see-through.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        // SRC_IN keeps source pixels only where the rounded rectangle already drew opaque pixels,
        // cutting the bitmap to that shape. The input bitmap itself is left untouched.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}

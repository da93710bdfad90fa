package com.cyremex.weareouting.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Image files: bitmaps saved to the cache, and Uris the content resolver can open.
 */
public class FileParseUtils {

    /**
     * Saves the bitmap as a JPEG under cache/img; null when it cannot be written.
     */
    public static File bitmapToFile(Bitmap bitmap, Context context) {
        File filesDir = new File(context.getCacheDir() + "/" + "img");
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        File file = new File(filesDir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return file;
        } catch (Exception e) {
            Log.d("保存文件到内部存贮", String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * The MediaStore Uri of the image file; a file Uri when MediaStore does not list it; null when
     * the file does not exist.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(0);
                    return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                }
            } finally {
                cursor.close();
            }
        }
        return imageFile.exists() ? Uri.fromFile(imageFile) : null;
    }
}

/*
 * Synchronous download over OkHttp: downLoadFile blocks the calling thread until the whole
 * response body has been copied to disk, so on Android it cannot run on the main thread.
 */
package com.cyremex.weareouting.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import zuo.biao.library.util.DataKeeper;

/**
 * Blocking file download (callers run it on a worker thread).
 */
public class DownloadUtil {

    /**
     * Saves url as DataKeeper.fileRootPath + name + suffix; returns the file, or null on failure.
     */
    public static File downLoadFile(Context context, String name, String suffix, String url) {
        // The path is plain concatenation: name "photo" with suffix ".jpg" gives fileRootPath +
        // "photo.jpg", so the suffix must carry its own dot.
        File file = new File(DataKeeper.fileRootPath + name + suffix);
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response on every path, including the early return when
        // the status is outside 200–299.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                Log.d("下载文件", "失败:" + response.code());
                return null;
            }
            // Creates any missing parent directories first; without this, FileOutputStream would
            // throw, the catch would run and the method would return null.
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                // Copies up to 8192 bytes per pass until read returns -1 at the end of the stream;
                // only the len bytes just read are written.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return file;
        } catch (IOException e) {
            Log.d("下载文件", "失败:" + e.getMessage());
            return null;
        }
    }
}

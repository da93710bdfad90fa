// Stand-in for SiliCompressor (not served by the registry), written from this app's calls: copies instead of re-encoding.
package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

public class SiliCompressor {

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    /** Copies the video into destDir (there is no encoder) and returns the copy's path; the original's path if the copy fails. */
    public String compressVideo(String videoPath, String destDir, int outWidth, int outHeight, int bitrate) throws URISyntaxException {
        File dir = new File(destDir);
        dir.mkdirs();
        File out = new File(dir, "VIDEO_" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = new FileInputStream(videoPath); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                os.write(buffer, 0, n);
            }
            return out.getPath();
        } catch (IOException e) {
            return videoPath;
        }
    }
}

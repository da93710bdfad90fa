package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyremex.weareouting.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import zuo.biao.library.ui.WebViewActivity;

/** About: the version, the QR code of the app's download, the links; the home page's update check. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = backend();
    }

    @Test
    public void showsTheVersionAndAQrCodeOfTheDownload() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llBottomTabTab4).performClick();
        // Runs the queued main-thread work so the profile tab is shown before its entry is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ivcurriculuevideolist).performClick();
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals("Version 1.0", text(about, R.id.tvversion));

        ImageView qr = about.findViewById(R.id.ivAboutQRCode);
        // waitFor idles the main looper between checks, so a bitmap set through a posted task
        // arrives before the drawable is read.
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // ZXing takes ARGB ints: the pixels are copied row by row (stride equals the width) into
        // one array, then binarized and decoded.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("http://mobile.appserver.example/app-release.apk", text);

        about.findViewById(R.id.llAboutWeibo).performClick();
        // The Weibo entry starts its screen for a result, so it is read from the for-result queue;
        // the privacy entry starts a plain screen whose URL extra is checked.
        assertEquals(ComplaintActive.class.getName(), shadowOf(about).getNextStartedActivityForResult().intent.getComponent().getClassName());
        about.findViewById(R.id.secretremark).performClick();
        assertEquals("http://www.appserver.example/personsecret", shadowOf(about).getNextStartedActivity().getStringExtra(WebViewActivity.INTENT_URL));
    }

    @Test
    public void homeShowsAnUpdateNoticeOnlyForANewerVersion() throws Exception {
        // 1.0 is the app's own version (shown above) and must leave the notice unchanged; 1.3 and
        // 1.0.1 are newer, so the notice must name them.
        for (String version : new String[]{"1.0", "1.3", "1.0.1"}) {
            server.setAndroidVersion(version);
            TextView notice = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tvsenders);
            // The text before the update check answers, compared below with the text once no call
            // is pending.
            String motto = notice.getText().toString();
            waitFor(() -> !callsPending());
            String shown = notice.getText().toString();
            if ("1.0".equals(version)) assertEquals(motto, shown);
            else assertTrue(shown, shown.contains("发现新版本" + version));
        }
    }
}

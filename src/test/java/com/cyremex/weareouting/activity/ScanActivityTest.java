/*
 * Tests the QR card and the scan screen against the test backend, with two users registered in
 * setUp. scan() opens the third bottom tab, picks the scan entry from its menu and returns the
 * ScanActivity it starts. picture() waits for a card's image and returns a bitmap copy of it. One
 * test decodes the card's picture with zxing and checks the JSON it carries: account, name and
 * uid. The other hands her card's bitmap straight to ScanActivity.decode, then follows the add
 * page to the friends record in the store.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.MainTabs;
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
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The QR card (QRCodeActivity) and the scan screen of the older friends tab's menu (扫一扫加好友), which adds the user of a card. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    /** Her card's code (uid 2) is one whose finder patterns zxing misreads: the picture of the code alone is read whole. */
    private static final String ME = "13800000171", HONG = "13800000179";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = backend();
        register(ME, "大明");
        register(HONG, "小红");
    }

    private static ScanActivity scan() throws Exception {
        MainTabActivity tab = MainTabs.open(R.id.llBottomTabTab3);
        MainTabs.menu(tab, "扫一扫加好友");
        return next(tab, ScanActivity.class);
    }

    /** The QR picture the card shows, once made. */
    private static Bitmap picture(QRCodeActivity card) throws Exception {
        ImageView code = card.findViewById(R.id.ivQRCodeCode);
        // The code picture is made after the card opens, so its drawable only becomes a
        // BitmapDrawable once it is ready.
        waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // Copies into ARGB_8888 so the later getPixels call yields the 32-bit ARGB ints that
        // RGBLuminanceSource reads.
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Test
    public void theScanScreensButtonShowsMyCardWithMyAccountInItsCode() throws Exception {
        logIn(ME, "pw");
        ScanActivity scan = scan();
        findText(scan.getWindow().getDecorView(), "我的二维码").performClick();
        QRCodeActivity card = next(scan, QRCodeActivity.class);
        Bitmap bitmap = picture(card);
        assertEquals("大明", text(card, R.id.tvQRCodeName));

        // One int per pixel, read row by row with the bitmap width as stride.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns the luminance into black and white, QRCodeReader reads the code's
        // text, and that text is parsed as a JSON object.
        JSONObject contact = JSON.parseObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
        assertEquals(ME, contact.getString("account"));
        assertEquals("大明", contact.getString("name"));
        // The uid in the code must equal the id the backend store gave this account.
        assertEquals(server.store().userByAccount(ME).getLongValue("id"), contact.getLongValue("uid"));
    }

    @Test
    public void herCardScannedOpensHerAddPageAndAddsHer() throws Exception {
        logIn(ME, "pw");
        long her = server.store().userByAccount(HONG).getLongValue("id");
        // Her card is built directly from createIntent with her id as a string, not reached
        // through the UI.
        Bitmap card = picture(Robolectric.buildActivity(QRCodeActivity.class,
                QRCodeActivity.createIntent(RuntimeEnvironment.getApplication(), String.valueOf(her))).setup().get());

        ScanActivity scan = scan();
        // decode is given the bitmap directly instead of a camera frame; once a code is read the
        // scan screen finishes and opens the add page.
        scan.decode(card);
        assertTrue(scan.isFinishing());
        AddFriendActivity add = next(scan, AddFriendActivity.class);
        assertEquals("小红", text(add, R.id.tvQRCodeName));
        add.findViewById(R.id.tvaddfriend).performClick();
        waitFor(add::isFinishing);
        long me = server.store().userByAccount(ME).getLongValue("id");
        // The add is confirmed by a friends record with uid = me, fid = her and added = true.
        assertNotNull(server.store().first("friends", l -> l.getLongValue("uid") == me && l.getLongValue("fid") == her && l.getBooleanValue("added")));
    }
}

/*
 * Tests SettingActivity. Its four switches are kept in root preferences under "setting" as
 * comma-separated 1/0 flags, and a new screen reads the saved flags back. The privacy row opens
 * SecretActivity, whose WebView loads the policy page. The complaint row sends a logged-out user
 * to LoginActivity. Otherwise it opens ComplaintActive, which refuses empty text and stores each
 * accepted complaint in the backend's "complaints" list.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;
import zuo.biao.library.util.DataKeeper;

/** Settings: the switches kept in "setting", the privacy page and the complaint window. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = backend();
    }

    private static String setting() {
        // Returns null until the screen has stored its flags.
        return DataKeeper.getRootSharedPreferences().getString("setting", null);
    }

    @Test
    public void switchesAreKeptAndShownAgain() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Opening the screen alone stores the default of all four switches on.
        assertEquals("1,1,1,1", setting());
        settings.findViewById(R.id.settimg_2).performClick();
        settings.findViewById(R.id.settimg_4).performClick();
        // Tapping switches 2 and 4 flips just those flags: "1,1,1,1" becomes "1,0,1,0".
        assertEquals("1,0,1,0", setting());

        // A new screen starts from the saved flags, so tapping switch 4 gives "1,0,1,1"; a screen
        // that went back to the defaults would have given "1,1,1,0".
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        again.findViewById(R.id.settimg_4).performClick();
        assertEquals("1,0,1,1", setting());
    }

    @Test
    public void privacyPageLoadsThePolicy() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ltsecret).performClick();
        SecretActivity secret = next(settings, SecretActivity.class);
        assertEquals("http://www.app-host.example/personsecret", shadowOf((WebView) secret.findViewById(R.id.wvwebview)).getLastLoadedUrl());
    }

    @Test
    public void complaintsNeedALoginAndAnEmptyOneIsRefused() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ltcomplain).performClick();
        // Logged out, the complaint row starts LoginActivity instead of the complaint window.
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        loggedIn("13800000061", "pw");
        long uid = server.store().userByAccount("13800000061").getLongValue("id");
        // Each round first submits empty text to get the refusal, then a real complaint.
        for (String content : new String[]{"地图上的位置不准", "商品描述与实物不符"}) {
            settings.findViewById(R.id.ltcomplain).performClick();
            ComplaintActive complaint = next(settings, ComplaintActive.class);
            complaint.findViewById(R.id.btSubmit).performClick();
            assertEquals("投诉内容不能为空", ShadowToast.getTextOfLatestToast());
            type(complaint, R.id.etEditTextInfo, content);
            complaint.findViewById(R.id.btSubmit).performClick();
            // The complaint window finishes once the backend has accepted the text.
            waitFor(complaint::isFinishing);
        }
        List<JSONObject> kept = server.store().list("complaints");
        assertEquals(2, kept.size());
        // Complaints are listed in the order sent; the second one carries the complainant's uid as
        // createdUser.
        assertEquals("商品描述与实物不符", kept.get(1).getString("complaintContent"));
        assertEquals(uid, kept.get(1).getLongValue("createdUser"));
    }
}

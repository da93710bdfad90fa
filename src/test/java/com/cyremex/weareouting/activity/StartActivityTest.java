/*
 * Tests where StartActivity leads and how it exits. When a token is kept on the device, it opens
 * MainTabActivity. It also removes the "imgs" and "proimgs" preferences and stores the account as
 * the alias in the "jpush" preferences. Without a token it opens LoginActivity. There, the first
 * back key only shows a warning toast and the second one kills the process.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.os.Process;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import zuo.biao.library.util.DataKeeper;

/** The older version's start: a kept token opens the tabs (set up for the user), none the login; two back presses end it. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Before
    public void setUp() throws Exception {
        backend();
    }

    @Test
    public void aKeptTokenOpensTheTabsWithThePushAliasAndNoLeftoverPictures() throws Exception {
        registerAndLogin("13800000141", "pw");
        // Logging in keeps the token on the device, where StartActivity looks for it.
        logIn("13800000141", "pw");
        // Leftover picture lists are planted so the test can see StartActivity remove them.
        DataKeeper.getRootSharedPreferences().edit().putString("imgs", "5,").putString("proimgs", "6,").commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        next(start, MainTabActivity.class);
        assertFalse(DataKeeper.getRootSharedPreferences().contains("imgs"));
        assertFalse(DataKeeper.getRootSharedPreferences().contains("proimgs"));
        assertEquals("13800000141", RuntimeEnvironment.getApplication().getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
    }

    @Test
    public void withoutATokenItOpensTheLoginAndTwoBackPressesEndIt() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        next(start, LoginActivity.class);
        // onKeyUp is called directly with a back key release, the event StartActivity handles.
        start.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // The first press only warns; the process is still alive.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        start.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A second press right after ends the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

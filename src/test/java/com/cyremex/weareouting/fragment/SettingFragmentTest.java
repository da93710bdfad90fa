/*
 * Tests the settings tab of MainTabActivity, opened as the fourth bottom tab after a registered
 * user has logged in. The first test reads the name and account, clicks seven links in turn
 * checking each screen started, then checks the share text. The second test picks 退出登录 from the
 * tab's menu. Declining keeps the stored token and starts nothing; confirming clears the token and
 * starts LoginActivity.
 */
package com.cyremex.weareouting.fragment;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.cyremex.weareouting.MainTabs;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.AboutActivity;
import com.cyremex.weareouting.activity.FarmOrderActivity;
import com.cyremex.weareouting.activity.LoginActivity;
import com.cyremex.weareouting.activity.MainTabActivity;
import com.cyremex.weareouting.activity.MyOrderActivity;
import com.cyremex.weareouting.activity.PersonActivity;
import com.cyremex.weareouting.activity.SettingActivity;
import com.cyremex.weareouting.activity.SubstituteSaleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zuo.biao.library.util.DataKeeper;

/** The older settings tab (MainTabActivity's 个人中心): me, its links, the shared text, and logging out from the tab's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private MainTabActivity tab;

    @Before
    public void setUp() throws Exception {
        backend();
        register("13800000181", "大明");
        logIn("13800000181", "pw");
        tab = MainTabs.open(R.id.llBottomTabTab4);
    }

    @Test
    public void showsMeAndEachLinkOpensItsScreenAndTheShareCarriesMyName() throws Exception {
        assertEquals("大明", text(tab, R.id.tvname));
        assertEquals("游号:13800000181", text(tab, R.id.tvAccount));
        // links[i] must start screens[i], so the two arrays need the same length and order. The
        // head image and persionSetting both open PersonActivity.
        int[] links = {R.id.ivSettingHead, R.id.persionSetting, R.id.myOrder, R.id.LlFarmOrderList, R.id.dsaller, R.id.llSettingSetting, R.id.llSettingLogout};
        Class<?>[] screens = {PersonActivity.class, PersonActivity.class, MyOrderActivity.class, FarmOrderActivity.class, SubstituteSaleActivity.class, SettingActivity.class, AboutActivity.class};
        for (int i = 0; i < links.length; i++) {
            tab.findViewById(links[i]).performClick();
            Intent started = started(tab, screens[i]);
            // PersonActivity opened for oneself carries an empty uid.
            if (screens[i] == PersonActivity.class) assertEquals("", started.getStringExtra("uid"));
        }

        tab.findViewById(R.id.layfFx).performClick();
        // The share goes through a chooser, and the chooser intent carries the actual ACTION_SEND
        // intent in EXTRA_INTENT.
        Intent share = shadowOf(tab).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text opens with the user's name, 大明.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("大明向您推荐郊游APP"));
    }

    /** Picks 退出登录 in the tab's menu and answers the question with that button. */
    private void logOut(int button) throws Exception {
        MainTabs.menu(tab, "退出登录");
        // Takes the latest dialog shown, which is the question the menu item just raised.
        MainTabs.click((AlertDialog) ShadowDialog.getLatestDialog(), button);
    }

    @Test
    public void logOutAsksFirstAndOnlyAConfirmedOneGoesBackToLogin() throws Exception {
        logOut(DialogInterface.BUTTON_NEGATIVE);
        // After 取消-style BUTTON_NEGATIVE the token is still in the root preferences and no
        // activity was started.
        assertNotNull(DataKeeper.getRootSharedPreferences().getString("token", null));
        assertNull(shadowOf(tab).getNextStartedActivity());

        logOut(DialogInterface.BUTTON_POSITIVE);
        // BUTTON_POSITIVE removes the token and starts LoginActivity.
        assertNull(DataKeeper.getRootSharedPreferences().getString("token", null));
        started(tab, LoginActivity.class);
    }
}

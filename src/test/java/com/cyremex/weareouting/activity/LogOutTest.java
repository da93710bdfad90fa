/*
 * Logs users out twice through SettingActivity and checks that MainActivity falls back to its
 * logged-out state each time. setUp registers a second account by a direct call, logs in the first
 * and opens MainActivity on its personal tab. The test logs out, signs in as the second account
 * through the LoginActivity that the friends tab opens, and logs out again.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.cyremex.weareouting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zuo.biao.library.util.DataKeeper;

/** Log out from the settings screen, reached from MainActivity's personal tab. */
@RunWith(RobolectricTestRunner.class)
public class LogOutTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend();
        // Registered only, not logged in, so the test can later log in as this account through the
        // UI.
        call("/mobilelogin/register", null, "account", "13200000002", "password", "pw-two");
        loggedIn("13200000001", "pw-one");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llBottomTabTab4).performClick();
    }

    private void showsUser(String name) throws Exception {
        // Polls until some view anywhere in the window shows the text; used for both the account
        // numbers and the logged-out message.
        waitFor(() -> findText(main.getWindow().getDecorView(), name) != null);
    }

    /** Opens the settings from the personal tab and taps 退出登录. */
    private void logOut() throws Exception {
        main.findViewById(R.id.ivsetting).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        settings.findViewById(R.id.ltexitlogin).performClick();
        assertTrue(settings.isFinishing());
        // Logging out writes the token "0", the value these tests read as logged out.
        assertEquals("0", DataKeeper.getRootSharedPreferences().getString("token", null));
        showsUser("还没有登录哦");
    }

    @Test
    public void aUserLogsOutAndMainTreatsThemAsLoggedOutUntilTheNextUserLogsIn() throws Exception {
        showsUser("13200000001");
        logOut();

        // With nobody logged in, the friends tab opens LoginActivity instead of the friends list.
        main.findViewById(R.id.llBottomTabTab3).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.etmobilephone, "13200000002");
        type(login, R.id.etpwd, "pw-two");
        login.findViewById(R.id.tvlogin).performClick();
        showsUser("13200000002");

        logOut();
        main.findViewById(R.id.llBottomTabTab3).performClick();
        // After the second logout the same tab again starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Checks LoginActivity against the backend. A correct phone and password closes the screen and
 * stores a token and the user JSON in the root shared preferences. A wrong password shows the
 * server's error toast and leaves the token at "0", and an empty password is refused before any
 * call.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.cyremex.weareouting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zuo.biao.library.util.DataKeeper;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        backend();
        // The account exists before the screen opens; every test here logs in with this phone.
        call("/mobilelogin/register", null, "account", "13900000002", "password", "secret");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void logIn(String phone, String password) {
        type(activity, R.id.etmobilephone, phone);
        type(activity, R.id.etpwd, password);
        activity.findViewById(R.id.tvlogin).performClick();
    }

    @Test
    public void aRegisteredUserLogsInAndTheTokenAndUserAreStored() throws Exception {
        logIn("13900000002", "secret");
        waitFor(() -> activity.isFinishing());
        SharedPreferences prefs = DataKeeper.getRootSharedPreferences();
        // The default "0" equals the logged-out value, so this fails if no token was written.
        assertNotEquals("0", prefs.getString("token", "0"));
        assertEquals("13900000002", JSON.parseObject(prefs.getString("userinfo", "{}")).getString("account"));
    }

    @Test
    public void aWrongPasswordIsShownAndNothingIsStored() throws Exception {
        logIn("13900000002", "wrong");
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // Reading with default "0" means both a missing and a reset token pass.
        assertEquals("0", DataKeeper.getRootSharedPreferences().getString("token", "0"));
    }

    @Test
    public void anEmptyPasswordIsRefusedBeforeAnyCall() {
        logIn("13900000002", "");
        // Asserted without waitFor, because the empty-password check runs inside the click with no
        // network round trip.
        assertEquals("登录密码不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}

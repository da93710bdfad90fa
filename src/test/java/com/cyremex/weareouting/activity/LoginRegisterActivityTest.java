/*
 * Covers LoginRegisterActivity in both its modes, sign-up and password reset, each reached from a
 * link on LoginActivity. open resets the token and follows the link. submit requests an SMS code,
 * reads the code the backend recorded for that phone, fills both password fields, ticks the terms
 * box and submits. Success is judged through the backend, by later direct logins with the new or
 * old password and by the number of stored users.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import com.cyremex.weareouting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import zuo.biao.library.util.DataKeeper;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterActivityTest {
    private BackendServer server;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = backend();
    }

    /** Opens the login screen and follows its link (手机号注册 or 忘记密码) to the SMS code screen. */
    private LoginRegisterActivity open(int link) {
        // Resets the token so each opening starts logged out, even after an earlier loop iteration
        // stored one.
        DataKeeper.getRootSharedPreferences().edit().putString("token", "0").commit();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(link).performClick();
        // login keeps the screen whose closing the tests check, while the returned activity is the
        // one it started.
        return next(login, LoginRegisterActivity.class);
    }

    /** Asks for a code, then enters the code the stand-in made with the two passwords, agrees and submits. */
    private void submit(LoginRegisterActivity a, String phone, String pwd, String pwdagin) throws Exception {
        type(a, R.id.etmobilephone, phone);
        // Clears earlier toasts so the wait below can only match the message from this code
        // request.
        ShadowToast.reset();
        a.findViewById(R.id.getmovilecode).performClick();
        waitFor(() -> "验证码已经发送，请查收".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read from the backend, which keeps the last one sent per phone; the mistakes
        // test later overwrites it with a wrong one.
        type(a, R.id.etmobilepw, server.lastCode(phone));
        type(a, R.id.etpwd, pwd);
        type(a, R.id.etpwdagin, pwdagin);
        // Ticks the terms box; without it submitting shows the agreement dialog, as the mistakes
        // test checks.
        a.findViewById(R.id.ivxyselect).performClick();
        a.findViewById(R.id.tvregister).performClick();
    }

    private static boolean logsIn(String phone, String pwd) throws Exception {
        // Logs in directly over the API, bypassing the UI, and looks only at the response's code
        // field.
        return "200".equals(call("/mobilelogin/login", null, "username", phone, "password", pwd).getString("code"));
    }

    @Test
    public void twoUsersRegisterWithAnSmsCodeAndTheLoginScreenCloses() throws Exception {
        String[][] users = {{"13600000001", "pw-one"}, {"13600000002", "pw-two"}};
        for (String[] u : users) {
            LoginRegisterActivity a = open(R.id.tvregister);
            submit(a, u[0], u[1], u[1]);
            waitFor(a::isFinishing);
            // Registering also logs the new user in and closes the login screen underneath.
            assertNotEquals("0", DataKeeper.getRootSharedPreferences().getString("token", "0"));
            assertTrue(login.isFinishing());
        }
        assertTrue(logsIn("13600000001", "pw-one"));
        assertTrue(logsIn("13600000002", "pw-two"));
        // Exactly two users: each sign-up created one record and nothing else was registered.
        assertEquals(2, server.store().list("users").size());
    }

    @Test
    public void theForgottenPasswordLinkResetsOnlyThatUsersPassword() throws Exception {
        call("/mobilelogin/register", null, "account", "13600000003", "password", "old-3");
        call("/mobilelogin/register", null, "account", "13600000004", "password", "old-4");
        LoginRegisterActivity a = open(R.id.tvforgetpwd);
        assertEquals("找回重置密码", text(a, R.id.tvtitle));
        submit(a, "13600000003", "new-3", "new-3");
        // In reset mode the wait is on the login screen closing.
        waitFor(() -> login.isFinishing());
        assertTrue(logsIn("13600000003", "new-3"));
        // The old password no longer works, while the other account's password is untouched.
        assertFalse(logsIn("13600000003", "old-3"));
        assertTrue(logsIn("13600000004", "old-4"));
    }

    @Test
    public void checkedMistakesAreShownAndChangeNothing() throws Exception {
        call("/mobilelogin/register", null, "account", "13600000005", "password", "old-5");
        LoginRegisterActivity a = open(R.id.tvforgetpwd);

        // No phone has been typed, so the code request is refused before any call and the toast
        // can be asserted at once.
        a.findViewById(R.id.getmovilecode).performClick();
        assertEquals("登录手机号不能为空", ShadowToast.getTextOfLatestToast());

        // The fields are empty too, yet the message is the agreement one, so the terms box is
        // checked first and shown as a dialog.
        a.findViewById(R.id.tvregister).performClick();
        assertEquals("同意用户服务条款和隐私协议才能注册", dialogText());

        submit(a, "13600000005", "new-5", "other-5");
        // Mismatched passwords are caught locally, right after the click inside submit, with no
        // wait.
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());

        // The second password now matches but the code is wrong, so only the server can reject
        // this attempt, hence the waitFor.
        type(a, R.id.etmobilepw, "wrong");
        type(a, R.id.etpwdagin, "new-5");
        a.findViewById(R.id.tvregister).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(a.isFinishing());
        assertEquals("0", DataKeeper.getRootSharedPreferences().getString("token", "0"));
        assertTrue(logsIn("13600000005", "old-5"));
        // Still one user, and the old password still works, so neither the refused nor the
        // rejected submit changed anything.
        assertEquals(1, server.store().list("users").size());
    }
}

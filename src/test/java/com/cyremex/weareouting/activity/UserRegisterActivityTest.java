/*
 * Checks the older register screen, which shows its messages in a text view instead of toasts. The
 * helper types an account and two passwords and presses register. One test registers two users and
 * checks each is sent to login and can log in through the API. The other checks that local
 * mistakes and a refused registration change nothing on the server.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cyremex.weareouting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The older version's register screen (started directly; it goes on to LoginActivity). */
@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest {
    private BackendServer server;
    private UserRegisterActivity activity;
    private TextView msg;

    @Before
    public void setUp() throws Exception {
        server = backend();
        activity = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        // msg is where both the local checks and the server's answer appear.
        msg = activity.findViewById(R.id.msg);
    }

    private void register(String phone, String pwd, String pwd2) {
        type(activity, R.id.etAccount, phone);
        type(activity, R.id.etPwd, pwd);
        type(activity, R.id.etPwd2, pwd2);
        activity.findViewById(R.id.butregister).performClick();
    }

    @Test
    public void twoUsersRegisterAndAreSentToLogin() throws Exception {
        String[][] users = {{"13500000001", "pw-one"}, {"13500000002", "pw-two"}};
        for (String[] u : users) {
            // The message is cleared first so the wait cannot pass on the previous user's success
            // text.
            msg.setText("");
            register(u[0], u[1], u[1]);
            waitFor(() -> msg.getText().toString().startsWith("恭喜您成功注册账号"));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            // After success the password field is emptied and LoginActivity is started.
            assertEquals("", text(activity, R.id.etPwd));
            // A login call with the same credentials returning "200" proves the account was
            // created on the server.
            assertEquals("200", call("/mobilelogin/login", null, "username", u[0], "password", u[1]).getString("code"));
        }
        assertEquals(2, server.store().list("users").size());
    }

    @Test
    public void checkedMistakesAreShownAndChangeNothing() throws Exception {
        register("", "pw", "pw");
        assertEquals("登录账号不能为空", msg.getText().toString());
        register("13500000003", "pw", "other");
        // These local checks fail before any call, so no user is stored.
        assertEquals("您两次密码输入不一致", msg.getText().toString());

        assertTrue(server.store().list("users").isEmpty());

        // The account is registered directly first, so registering it again from the screen is
        // refused.
        call("/mobilelogin/register", null, "account", "13500000004", "password", "first");
        register("13500000004", "second", "second");
        waitFor(() -> "注册失败".equals(msg.getText().toString()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The refused attempt does not change the password, so "first" still logs in and only one
        // user exists.
        assertEquals("200", call("/mobilelogin/login", null, "username", "13500000004", "password", "first").getString("code"));
        assertEquals(1, server.store().list("users").size());
    }
}

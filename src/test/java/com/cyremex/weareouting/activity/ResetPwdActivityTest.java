/*
 * Drives the two-step password reset against the test backend. setUp registers two accounts with
 * known passwords. validate walks the first screen: phone, code request, code entry, next. It then
 * builds the second screen from the intent the first one started, and newPassword fills and
 * submits that second screen. Results are checked through the login endpoint, whose "code" is
 * "200" for accepted credentials and "100" for refused ones, as the assertions use it.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyremex.weareouting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The older version's password reset: ResetPwdActivity (phone + SMS code) then ResetPwdTwoActivity (new password). */
@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest {
    private BackendServer server;
    private ResetPwdActivity first;

    @Before
    public void setUp() throws Exception {
        server = backend();
        call("/mobilelogin/register", null, "account", "13400000001", "password", "old-1");
        call("/mobilelogin/register", null, "account", "13400000002", "password", "old-2");
    }

    /** Opens the first screen, asks for a code for the phone and enters it (or code, when given); returns the next screen, if any. */
    private ResetPwdTwoActivity validate(String phone, String code) throws Exception {
        // The first screen is kept in the field so the mistakes test can reuse it later as the
        // context for ResetPwdTwoActivity.createIntent.
        first = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        type(first, R.id.txt_mobile, phone);
        first.findViewById(R.id.tvgetmoblecode).performClick();
        // The code request runs in the background, so this waits until the backend has issued a
        // code for this phone; with a null code argument that issued code is what gets typed.
        waitFor(() -> server.lastCode(phone) != null);
        type(first, R.id.txt_code, code != null ? code : server.lastCode(phone));
        first.findViewById(R.id.butNext).performClick();
        // Waits for either outcome: a started activity (code accepted) or the wrong-code toast
        // (code refused). Waiting for the activity alone would never be met by a wrong code.
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null || "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity consumes the queued intent; null here means the code was refused,
        // and validate returns null.
        Intent next = shadowOf(first).getNextStartedActivity();
        return next == null ? null : Robolectric.buildActivity(ResetPwdTwoActivity.class, next).setup().get();
    }

    private static void newPassword(ResetPwdTwoActivity second, String pwd, String pwdtwo) {
        type(second, R.id.txt_pwd, pwd);
        type(second, R.id.txt_pwdtwo, pwdtwo);
        second.findViewById(R.id.buteditpwd).performClick();
    }

    private static String login(String phone, String pwd) throws Exception {
        return call("/mobilelogin/login", null, "username", phone, "password", pwd).getString("code");
    }

    @Test
    public void twoUsersResetTheirPasswordsAndAreSentToLogin() throws Exception {
        // Both users are reset in turn, so each reset is shown to touch only its own phone's
        // password.
        String[][] users = {{"13400000001", "new-1"}, {"13400000002", "new-2"}};
        for (String[] u : users) {
            ResetPwdTwoActivity second = validate(u[0], null);
            newPassword(second, u[1], u[1]);
            waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
            assertEquals("恭喜您成功修改密码", ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
            assertEquals("200", login(u[0], u[1]));
        }
        // After the reset the first user's old password is refused.
        assertEquals("100", login("13400000001", "old-1"));
    }

    @Test
    public void checkedMistakesAreShownAndChangeNothing() throws Exception {
        first = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        // A seven-digit number is refused on the screen before any request is made, so the server
        // holds no code for it.
        type(first, R.id.txt_mobile, "1340000");
        first.findViewById(R.id.tvgetmoblecode).performClick();
        assertEquals("输入手机号码不正确", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCode("1340000"));

        assertNull(validate("13400000001", "wrong"));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        // The second screen is built straight from createIntent, skipping the code step, to test
        // the mismatch check alone.
        ResetPwdTwoActivity second = Robolectric.buildActivity(ResetPwdTwoActivity.class,
                ResetPwdTwoActivity.createIntent(first, "13400000001")).setup().get();
        newPassword(second, "new-1", "other-1");
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        // The old password still logs in, so the mismatched entry changed nothing.
        assertEquals("200", login("13400000001", "old-1"));
    }
}

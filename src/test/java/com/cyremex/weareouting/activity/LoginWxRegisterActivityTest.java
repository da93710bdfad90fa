/*
 * Checks LoginWxRegisterActivity, which binds a third-party sign-in to a phone number through an
 * SMS code. start builds the activity from createIntent with fixed profile extras and either a
 * WeChat open id (type 0) or an Alipay user id (type 1). bind requests the code, enters the one
 * the backend recorded unless a code is given, and submits. Success is read back through the
 * backend as the logged-in user's record.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import zuo.biao.library.util.DataKeeper;

/** Binding a WeChat (type 0) or Alipay (type 1) sign-in to a phone; started with the extras the sign-in service gives. */
@RunWith(RobolectricTestRunner.class)
public class LoginWxRegisterActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = backend();
    }

    /**
     * Only one of openId and zfbuid is set per call; the other is null.
     */
    private static LoginWxRegisterActivity start(int type, String openId, String zfbuid) {
        Intent intent = LoginWxRegisterActivity.createIntent(RuntimeEnvironment.getApplication(), type,
                "小郊", 1, "长沙", "https://files.example/head.png", openId, zfbuid);
        return Robolectric.buildActivity(LoginWxRegisterActivity.class, intent).setup().get();
    }

    private void bind(LoginWxRegisterActivity a, String phone, String code) throws Exception {
        type(a, R.id.etmobilephone, phone);
        ShadowToast.reset();
        a.findViewById(R.id.getmovilecode).performClick();
        waitFor(() -> "验证码已经发送，请查收".equals(ShadowToast.getTextOfLatestToast()));
        // A given code replaces the recorded one, which is how the mistakes test sends a wrong
        // code.
        type(a, R.id.etmobilepw, code != null ? code : server.lastCode(phone));
        a.findViewById(R.id.tvregister).performClick();
    }

    @Test
    public void aWeChatAndAnAlipaySignInAreEachBoundToAPhoneAndLoggedIn() throws Exception {
        LoginWxRegisterActivity wx = start(0, "wx-openid-1", null);
        bind(wx, "13300000001", null);
        waitFor(wx::isFinishing);
        String token = DataKeeper.getRootSharedPreferences().getString("token", "0");
        // The stored token belongs to the new account, whose record carries the nickname passed in
        // the intent and the open id.
        JSONObject user = call("/mobile/user/getloginuserinfo", token).getJSONObject("data");
        assertEquals("13300000001", user.getString("account"));
        assertEquals("小郊", user.getString("name"));
        assertEquals("wx-openid-1", user.getString("openid"));

        // The second binding runs after the first stored its token, so the token read afterwards
        // must have been replaced.
        LoginWxRegisterActivity zfb = start(1, null, "2088000000000002");
        // Type 1 changes the screen's title.
        assertEquals("支付宝注册", text(zfb, R.id.tvtitle));
        bind(zfb, "13300000002", null);
        waitFor(zfb::isFinishing);
        token = DataKeeper.getRootSharedPreferences().getString("token", "0");
        assertEquals("13300000002", call("/mobile/user/getloginuserinfo", token).getJSONObject("data").getString("account"));
        // The Alipay id is read from the store, since the user info call is only checked for the
        // account here.
        assertEquals("2088000000000002", server.store().userByAccount("13300000002").getString("zfbUid"));
    }

    @Test
    public void checkedMistakesAreShownAndChangeNothing() throws Exception {
        LoginWxRegisterActivity a = start(0, "wx-openid-3", null);
        a.findViewById(R.id.getmovilecode).performClick();
        // Checked before any call, so asserted right away.
        assertEquals("登录手机号不能为空", ShadowToast.getTextOfLatestToast());

        bind(a, "13300000003", "wrong");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals("0", DataKeeper.getRootSharedPreferences().getString("token", "0"));
        // No user record exists, so the binding is written only after the code passes.
        assertTrue(server.store().list("users").isEmpty());
    }
}

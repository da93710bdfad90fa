/*
 * Tests the user page for the logged-in user and for another user. setUp logs in, fetches the
 * login user info and keeps it in shared preferences under userinfo, the record that the page's
 * changes are checked against. The own page opens with an empty id and hides AddUser, while
 * another user's id shows him with AddUser visible. The avatar test runs the album pick and the
 * cut through result intents. The nickname test shows that a failed save leaves both the page and
 * the stored name unchanged.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.cyremex.weareouting.Places;
import com.cyremex.weareouting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;
import zuo.biao.library.ui.CutPictureActivity;
import zuo.biao.library.util.DataKeeper;

/** The older user page (PersonActivity, also the page of another user): avatar through cutting, nickname, account. */
@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {
    private BackendServer server;
    /**
     * The logged-in user's id from getloginuserinfo, used to read his record in the store.
     */
    private long uid;

    @Before
    public void setUp() throws Exception {
        server = backend();
        String token = loggedIn("13800000031", "pw");
        String user = call("/mobile/user/getloginuserinfo", token).getString("data");
        uid = JSON.parseObject(user).getLongValue("id");
        // commit writes synchronously, so the stored user is in place before any page is built.
        DataKeeper.getRootSharedPreferences().edit().putString("userinfo", user).commit();
    }

    @Test
    public void myAvatarIsCutUploadedAndShownAndAccountOpens() throws Exception {
        // An empty id opens the own page, which shows the account and hides AddUser.
        PersonActivity page = Robolectric.buildActivity(PersonActivity.class, PersonActivity.createIntent(RuntimeEnvironment.getApplication(), "")).setup().get();
        assertEquals("13800000031", text(page, R.id.tvAccount));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.AddUser).getVisibility());

        File picture = new File(page.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 640 × 480 PNG in the cache dir serves as the album image.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.findViewById(R.id.LayHead).performClick();
        PopupWindow pop = app.getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.tv_album).performClick();
        ShadowActivity shadow = shadowOf(page);
        // The album pick is started for result and answered with the picture's intent from
        // Places.picked.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(picker, Activity.RESULT_OK, Places.picked(picture));

        // The picked image leads to a second request for CutPictureActivity; the cutter is run and
        // its result code and intent are fed back.
        Intent cut = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CutPictureActivity.class.getName(), cut.getComponent().getClassName());
        CutPictureActivity cutter = Robolectric.buildActivity(CutPictureActivity.class, cut).setup().get();
        shadow.receiveResult(cut, shadowOf(cutter).getResultCode(), shadowOf(cutter).getResultIntent());

        // The upload is asynchronous: the test first waits for a non-zero avatar id in the store,
        // then for the stored userinfo to carry the same id.
        waitFor(() -> server.store().get("users", uid).getLongValue("avatar") != 0);
        long avatar = server.store().get("users", uid).getLongValue("avatar");
        waitFor(() -> JSON.parseObject(DataKeeper.getRootSharedPreferences().getString("userinfo", "")).getLongValue("avatar") == avatar);

        page.findViewById(R.id.llaccount).performClick();
        // The account row opens AccountActivity.
        assertEquals(AccountActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myNicknameIsChangedAndAnEmptyOneIsRefused() throws Exception {
        PersonActivity page = Robolectric.buildActivity(PersonActivity.class, PersonActivity.createIntent(RuntimeEnvironment.getApplication(), "")).setup().get();
        page.findViewById(R.id.layNicename).performClick();
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        EditUserNameActivty edit = Robolectric.buildActivity(EditUserNameActivty.class, intent).setup().get();
        EditText input = edit.findViewById(R.id.etEditTextInfo);
        edit.findViewById(R.id.btSubmit).performClick();
        // An empty nickname is refused by a toast.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        input.setText("大明");
        // a session the server no longer knows: the change is refused and nothing shows it
        String name = text(page, R.id.tvNicename), token = expireSession();
        edit.findViewById(R.id.btSubmit).performClick();
        waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        assertEquals(name, text(page, R.id.tvNicename));
        assertEquals(name, JSON.parseObject(DataKeeper.getRootSharedPreferences().getString("userinfo", "")).getString("name"));

        // With the old token back, the same input saves: the page shows 大明, the edit screen
        // finishes, and the store holds the new name.
        DataKeeper.getRootSharedPreferences().edit().putString("token", token).commit();
        edit.findViewById(R.id.btSubmit).performClick();
        waitFor(() -> "大明".equals(text(page, R.id.tvNicename)));
        assertTrue(edit.isFinishing());
        assertEquals("大明", server.store().get("users", uid).getString("name"));
    }

    @Test
    public void anotherUsersPageShowsHimWithAddFriend() throws Exception {
        register("13800000032", "小红");
        long other = server.store().userByAccount("13800000032").getLongValue("id");
        // The other user's id is passed as a string to open his page.
        PersonActivity page = Robolectric.buildActivity(PersonActivity.class, PersonActivity.createIntent(RuntimeEnvironment.getApplication(), "" + other)).setup().get();
        // His name arrives after a load, so it is awaited before the account and AddUser are
        // checked.
        waitFor(() -> "小红".equals(text(page, R.id.tvNicename)));
        assertEquals("13800000032", text(page, R.id.tvAccount));
        assertEquals(View.VISIBLE, page.findViewById(R.id.AddUser).getVisibility());
    }
}

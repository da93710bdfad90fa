package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.Places;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.Rooms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import zuo.biao.library.ui.CutPictureActivity;

/** Making a chat room with a cut picture (the older friends menu's 创建聊天室), editing one (a room's 修改聊天室), and the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class AddGroupActivityTest {
    private BackendServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = backend();
        // Rooms.register sends the device's position and 长沙 as the city, and logIn keeps the token
        // and the user info the form reads, so the form can show that city.
        Rooms.register("13800000181", "大明");
        token = logIn("13800000181", "pw");
    }

    /**
     * createIntent takes the room id as a string: "0" opens an empty form that makes a room,
     * another id loads that room for editing.
     */
    private static AddGroupActivity open(String gid) {
        return Robolectric.buildActivity(AddGroupActivity.class, AddGroupActivity.createIntent(RuntimeEnvironment.getApplication(), gid)).setup().get();
    }

    @Test
    public void aRoomIsMadeWithACutPictureAndAnotherIsEdited() throws Exception {
        AddGroupActivity add = open("0");
        assertEquals("长沙", text(add, R.id.tvacer));
        type(add, R.id.chat_house_name, "岳麓徒步");
        type(add, R.id.chat_house_desc, "周末爬山");
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        // Granted before the click that picks a picture.
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add.findViewById(R.id.selectimage).performClick();
        PopupWindow pop = app.getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.tv_album).performClick();
        ShadowActivity shadow = shadowOf(add);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        // The picked file goes back through receiveResult, after which the screen starts the
        // cutter for a result.
        shadow.receiveResult(picker, Activity.RESULT_OK, Places.picked(Places.picture(add.getCacheDir(), "picked.png")));
        Intent cut = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CutPictureActivity.class.getName(), cut.getComponent().getClassName());
        CutPictureActivity cutter = Robolectric.buildActivity(CutPictureActivity.class, cut).setup().get();
        // The cutter is run for real and its result code and intent are handed back as the system
        // would; the upload this starts is awaited next.
        shadow.receiveResult(cut, shadowOf(cutter).getResultCode(), shadowOf(cutter).getResultIntent());
        waitFor(() -> !callsPending());

        add.findViewById(R.id.lladdGroup).performClick();
        // The screen finishes only once the server has answered, so the toast and store are read
        // after isFinishing holds.
        waitFor(add::isFinishing);
        assertEquals("成功添加聊天室", ShadowToast.getTextOfLatestToast());
        JSONObject made = server.store().first("groups", g -> "岳麓徒步".equals(g.getString("groupName")));
        assertEquals("周末爬山", made.getString("groupDescribe"));
        // The room's longitude is the device's position as the app sent it.
        assertEquals(String.valueOf(Places.sentPosition()[0]), made.getString("lon"));
        assertTrue(Places.downloaded(made.getString("groupAvatar")).length > 0);

        long old = Rooms.add(token, "湘江夜景", 5);
        AddGroupActivity edit = open("" + old);
        assertEquals("修改聊天室", text(edit, R.id.topbar_title));
        waitFor(() -> "湘江夜景".equals(text(edit, R.id.chat_house_name)));
        assertEquals("湘江夜景简介", text(edit, R.id.chat_house_desc));
        type(edit, R.id.chat_house_name, "湘江烟火");
        edit.findViewById(R.id.lladdGroup).performClick();
        waitFor(edit::isFinishing);
        assertEquals("成功修改聊天室", ShadowToast.getTextOfLatestToast());
        assertEquals("湘江烟火", server.store().get("groups", old).getString("groupName"));
        // The edit picked no picture, so the old avatar stays.
        assertEquals("7", server.store().get("groups", old).getString("groupAvatar"));
    }

    @Test
    public void theFormRefusesAnEmptyNameOrDescriptionAndNoPicture() throws Exception {
        AddGroupActivity add = open("0");
        add.findViewById(R.id.lladdGroup).performClick();
        assertEquals("聊天室名不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.chat_house_name, "岳麓徒步");
        add.findViewById(R.id.lladdGroup).performClick();
        assertEquals("聊天室名描述不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.chat_house_desc, "周末爬山");
        add.findViewById(R.id.lladdGroup).performClick();
        assertEquals("聊天室图片不能为空", ShadowToast.getTextOfLatestToast());
        // Any call a click may have started is waited out first, so the checks below see no room
        // and an open screen after all three refusals.
        waitFor(() -> !callsPending());
        assertFalse(add.isFinishing());
        assertTrue(server.store().list("groups").isEmpty());
    }
}

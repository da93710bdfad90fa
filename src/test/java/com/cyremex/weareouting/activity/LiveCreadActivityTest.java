/*
 * Tests the live room form reached from the my-rooms screen. mine() builds that screen directly,
 * and pickCover feeds a picked picture back as the result of the cover picker and waits for the
 * upload. The first test creates a room with a cover, confirms the success dialog, checks the
 * stored group, then edits a seeded room's title. The second opens an empty form and checks that a
 * missing title and then a missing cover are refused with dialogs and nothing stored.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.Places;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.Rooms;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Making a live room with a cover from my rooms, editing one, and the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class LiveCreadActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = backend();
        Places.deviceAt();
        token = loggedIn("13800000101", "pw");
    }

    private static LiveMineActivity mine() {
        return Robolectric.buildActivity(LiveMineActivity.class, LiveMineActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    private void pickCover(LiveCreadActivity cread) throws Exception {
        cread.findViewById(R.id.ivlivepic).performClick();
        // The picker's intent is answered with RESULT_OK and a picked picture, as if chosen by the
        // user.
        shadowOf(cread).receiveResult(shadowOf(cread).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                Places.picked(Places.picture(tmp.getRoot(), "cover.png")));
        waitFor(() -> !callsPending());
    }

    @Test
    public void aRoomIsMadeWithACoverAndAnotherIsEdited() throws Exception {
        long old = Rooms.add(token, "湘江夜景", 5);
        LiveMineActivity mine = mine();
        RecyclerView list = mine.findViewById(R.id.rv_mine_list);
        // Waits for the seeded room before the list's first row is used for editing below.
        waitFor(() -> list.getChildCount() == 1);

        mine.findViewById(R.id.ivcreadlive).performClick();
        LiveCreadActivity cread = next(mine, LiveCreadActivity.class);
        type(cread, R.id.live_title, "岳麓徒步");
        type(cread, R.id.live_content, "周末爬山");
        pickCover(cread);
        cread.findViewById(R.id.tvsubmit).performClick();
        waitFor(() -> "成功创建直播间,平台运营人员审核通过后您就可以开播了".equals(dialogText()));
        // The success dialog keeps the form open until its positive button is pressed.
        assertFalse(cread.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(cread::isFinishing);
        JSONObject made = server.store().first("groups", g -> "岳麓徒步".equals(g.getString("groupName")));
        assertEquals("周末爬山", made.getString("groupDescribe"));
        // The stored longitude is the device position set in setUp.
        assertEquals(String.valueOf(Places.LON), made.getString("lon"));
        // The stored avatar refers to non-empty downloaded content, so the cover upload reached
        // the backend.
        assertTrue(Places.downloaded(made.getString("groupAvatar")).length > 0);

        list.getChildAt(0).findViewById(R.id.iveditgroup).performClick();
        LiveCreadActivity edit = next(mine, LiveCreadActivity.class);
        // The first row's edit button opens the seeded room, shown by its title loading into the
        // form.
        waitFor(() -> "湘江夜景".equals(text(edit, R.id.live_title)));
        assertEquals("湘江夜景简介", text(edit, R.id.live_content));
        type(edit, R.id.live_title, "湘江烟火");
        edit.findViewById(R.id.tvsubmit).performClick();
        waitFor(() -> "成功修改直播间信息!".equals(dialogText()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(edit::isFinishing);
        assertEquals("湘江烟火", server.store().get("groups", old).getString("groupName"));
        assertEquals("7", server.store().get("groups", old).getString("groupAvatar"));
    }

    @Test
    public void theFormRefusesAnEmptyTitleAndNoCover() throws Exception {
        LiveCreadActivity cread = Robolectric.buildActivity(LiveCreadActivity.class,
                LiveCreadActivity.createIntent(RuntimeEnvironment.getApplication(), "0")).setup().get();
        type(cread, R.id.live_content, "周末爬山");
        cread.findViewById(R.id.tvsubmit).performClick();
        assertEquals("直播间标题不能为空", dialogText());
        type(cread, R.id.live_title, "岳麓徒步");
        cread.findViewById(R.id.tvsubmit).performClick();
        // The title is checked before the cover, each with its own dialog.
        assertEquals("封面图片不能为空", dialogText());
        waitFor(() -> !callsPending());
        assertFalse(cread.isFinishing());
        assertTrue(server.store().list("groups").isEmpty());
    }
}

/*
 * Tests GroupFrament, the chat rooms page, in two hosts. One is a bare FragmentActivity into which
 * open adds the page with the arguments its tab uses. The other is the full MainTabActivity,
 * reached through its third bottom tab. setUp registers two users and logs in as ME, keeping HER's
 * token for making rooms. The tests check room order and row text, and that the long-press menu
 * offers edit and delete only on the user's own room. They also check that a click joins the room
 * and opens ChartActivity, whose message reaches the maker, and that delete and edit work from the
 * tab screen, including a delete the server refuses.
 */
package com.cyremex.weareouting.fragment;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.ImClient;
import com.cyremex.weareouting.MainTabs;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.Rooms;
import com.cyremex.weareouting.activity.AddGroupActivity;
import com.cyremex.weareouting.activity.ChartActivity;
import com.cyremex.weareouting.activity.MainTabActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import zuo.biao.library.ui.BottomMenuWindow;
import zuo.biao.library.ui.TopMenuWindow;

/** The older friends tab's chat rooms (MainFriendFragment's page GroupFrament): nearest first, a row's menu, joining one's chat, deleting one. */
@RunWith(RobolectricTestRunner.class)
public class GroupFramentTest {
    private static final String ME = "13800000171", HER = "13800000172";
    private BackendServer server;
    /**
     * mine comes from logIn and is the account the screens run as, which is why its rooms get the
     * owner's menu; hers is only used for direct backend calls.
     */
    private String mine, hers;

    @Before
    public void setUp() throws Exception {
        server = backend();
        Rooms.register(ME, "大明");
        Rooms.register(HER, "小红");
        hers = tokenOf(HER, "pw");
        mine = logIn(ME, "pw");
    }

    /** A host holding the page as MainFriendFragment adds it; returns the page's list once it shows that many rows. */
    private static RecyclerView open(FragmentActivity host, int rows) throws InterruptedException {
        GroupFrament page = GroupFrament.createInstance(13, 1);
        // android.R.id.content is the host's root view, so the bare host needs no layout of its
        // own.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        waitFor(() -> page.getView() != null);
        RecyclerView list = MainTabs.rows(page);
        // Waiting for no pending requests as well as the row count keeps a list that is still
        // loading from passing early.
        waitFor(() -> !callsPending() && list.getChildCount() == rows);
        return list;
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvGroupName)).getText().toString();
    }

    /** Long-presses the row and returns the menu it opens. */
    private static Intent menu(FragmentActivity host, RecyclerView list, int row) {
        list.getChildAt(row).findViewById(R.id.llgochat).performLongClick();
        // The menu is a BottomMenuWindow started for a result, and the class check fails the test
        // if any other screen opens.
        Intent menu = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(BottomMenuWindow.class.getName(), menu.getComponent().getClassName());
        return menu;
    }

    @Test
    public void roomsShowNearestFirstAndOnlyTheMakersRowOffersEditAndDelete() throws Exception {
        long far = Rooms.add(hers, "湘江夜景", 5);
        // The other user's room is at 5 and the own room at 2, so the own room comes first,
        // showing 2.0km and its description.
        long near = Rooms.add(mine, "岳麓徒步", 2);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = open(host, 2);
        assertEquals("岳麓徒步", name(list, 0));
        View row = list.getChildAt(0);
        assertNotNull(findText(row, "大明"));
        assertNotNull(findText(row, "距离:2.0km"));
        assertNotNull(findText(row, "岳麓徒步简介"));
        assertEquals("湘江夜景", name(list, 1));
        assertNotNull(findText(list.getChildAt(1), "小红"));
        assertNotNull(findText(list.getChildAt(1), "距离:5.0km"));

        Intent own = menu(host, list, 0);
        // The menu intent carries the labels and the room id: the maker gets edit, delete and
        // complain, while others get only complain.
        assertEquals(Arrays.asList("修改聊天室", "删除聊天室", "投诉"), Arrays.asList(own.getStringArrayExtra(TopMenuWindow.INTENT_NAMES)));
        assertEquals("" + near, own.getStringExtra(TopMenuWindow.INTENT_ID));
        Intent other = menu(host, list, 1);
        assertEquals(List.of("投诉"), Arrays.asList(other.getStringArrayExtra(TopMenuWindow.INTENT_NAMES)));
        assertEquals("" + far, other.getStringExtra(TopMenuWindow.INTENT_ID));
    }

    @Test
    public void aRowJoinsTheRoomAndOpensItsChatWhereMyMessageReachesTheMaker() throws Exception {
        long gid = Rooms.add(hers, "岳麓徒步", 2);
        Rooms.add(hers, "湘江夜景", 5);
        // Her socket is opened before the join so that the group message below reaches her.
        ImClient her = new ImClient(HER, "pw");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = open(host, 2);

        list.getChildAt(0).findViewById(R.id.llgochat).performClick();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        long me = server.store().userByAccount(ME).getLongValue("id");
        // The join is stored as a groupmembers row for this room and user.
        assertFalse(server.store().find("groupmembers", m -> m.getLongValue("gid") == gid && m.getLongValue("uid") == me).isEmpty());
        ChartActivity chat = next(host, ChartActivity.class);
        // The chat shows a join notice carrying the user's name.
        waitFor(() -> findText(chat.findViewById(R.id.msg_list), "大明加入群聊!") != null);
        assertEquals("岳麓徒步", text(chat, R.id.chattitle));

        ViewGroup input = chat.findViewById(R.id.chat_input);
        ((TextView) ((ViewGroup) input.getChildAt(0)).getChildAt(0)).setText("集合啦");
        input.findViewWithTag("send").performClick();
        // The group message arrives as type 11 with chatType 1, the room id as group_id and
        // content of the form message|name|0.
        JSONObject got = her.next(11).getJSONObject("data");
        assertEquals(1, got.getIntValue("chatType"));
        assertEquals("" + gid, got.getString("group_id"));
        assertEquals("集合啦|大明|0", got.getString("content"));
    }

    @Test
    public void aRoomDeletedOrEditedFromItsMenuInTheTabScreen() throws Exception {
        long gid = Rooms.add(mine, "岳麓徒步", 2);
        long other = Rooms.add(mine, "湘江夜景", 5);
        MainTabActivity tab = MainTabs.open(R.id.llBottomTabTab3);
        ((TabLayout) tab.findViewById(R.id.friend_layout)).getTabAt(2).select();
        // The page exists only after its tab is selected, so the test waits until shown finds it.
        waitFor(() -> shown(tab) != null);
        RecyclerView list = shown(tab);
        waitFor(() -> !callsPending() && list.getChildCount() == 2);

        list.getChildAt(0).findViewById(R.id.llgochat).performLongClick();
        // choose picks the labelled item from the menu the long-press opened.
        MainTabs.choose(tab, "删除聊天室");
        waitFor(() -> list.getChildCount() == 1 && "湘江夜景".equals(name(list, 0)));
        assertEquals("删除聊天室成功", ShadowToast.getTextOfLatestToast());
        // After the delete, both the row and the store entry are gone, and the other room moves to
        // row 0.
        assertNull(server.store().get("groups", gid));

        list.getChildAt(0).findViewById(R.id.llgochat).performLongClick();
        MainTabs.choose(tab, "修改聊天室");
        Intent edit = started(tab, AddGroupActivity.class);
        assertEquals("" + other, edit.getStringExtra("gid"));

        // Gone meanwhile (deleted from another screen): the server refuses and the page says so.
        call("/jim/delgroup", mine, "gid", "" + other);
        list.getChildAt(0).findViewById(R.id.llgochat).performLongClick();
        MainTabs.choose(tab, "删除聊天室");
        // The row is still shown, so this failure comes from the server's refusal and is reported
        // by a toast.
        waitFor(() -> "删除聊天室失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The chat rooms page the tab screen shows (a child of its MainFriendFragment), or null. */
    private static RecyclerView shown(MainTabActivity tab) {
        // GroupFrament sits inside MainFriendFragment, so the search walks each top fragment's
        // children and skips hidden pages and pages without a view.
        for (Fragment p : tab.getSupportFragmentManager().getFragments())
            for (Fragment f : p.getChildFragmentManager().getFragments())
                if (f instanceof GroupFrament && !f.isHidden() && f.getView() != null) return MainTabs.rows(f);
        return null;
    }
}

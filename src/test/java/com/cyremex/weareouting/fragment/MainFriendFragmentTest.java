/*
 * Drives the friend tab of MainTabActivity against an in-process BackendServer. setUp registers
 * four accounts, logs in as ME and adds HONG and GANG as friends, which leaves LI a stranger. The
 * helpers read the names on the shown FriendRecyclerFragment's rows and look up ME's row in the
 * server's "friends" store. One test checks both pages, opens a chat from a stranger's row and
 * waits for that link's unread count to reach 0. The other cancels a row's menu, then uses it to
 * delete a friend.
 */
package com.cyremex.weareouting.fragment;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.MainTabs;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.ChartActivity;
import com.cyremex.weareouting.activity.MainTabActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

import backend.BackendServer;
import zuo.biao.library.ui.BottomMenuWindow;

/** The older friends tab (MainTabActivity's 好友): my friends and strangers a FriendView a row, the chat and a row's menu. */
@RunWith(RobolectricTestRunner.class)
public class MainFriendFragmentTest {
    private static final String ME = "13800000151", HONG = "13800000152", GANG = "13800000153", LI = "13800000154";
    private BackendServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = backend();
        register(ME, "大明");
        register(HONG, "小红");
        register(GANG, "小刚");
        register(LI, "小李");
        // Only ME's token is kept; the addFriend calls made with it create the ME-to-friend rows
        // that link() looks up.
        token = logIn(ME, "pw");
        for (String account : new String[]{HONG, GANG})
            call("/mobile/addFriend", token, "uid", id(account));
    }

    /**
     * Fails with a NullPointerException for an account that was never registered, because
     * userByAccount then gives null.
     */
    private String id(String account) {
        return server.store().userByAccount(account).getString("id");
    }

    /** My link to the user of that account, or null. */
    private JSONObject link(String account) {
        // Both ids are parsed to long because the predicate compares them with the rows'
        // getLongValue values.
        long me = Long.parseLong(id(ME)), other = Long.parseLong(id(account));
        return server.store().first("friends", l -> l.getLongValue("uid") == me && l.getLongValue("fid") == other);
    }

    /** The rows of the page the tab shows (a child of the tab's MainFriendFragment). */
    private static ViewGroup rows(MainTabActivity tab) {
        // Walks each top-level fragment's children. It skips hidden pages and pages whose view is
        // not yet created, and returns the rows of the first one left.
        for (Fragment p : tab.getSupportFragmentManager().getFragments())
            for (Fragment f : p.getChildFragmentManager().getFragments())
                if (f instanceof FriendRecyclerFragment && !f.isHidden() && f.getView() != null) return MainTabs.rows(f);
        // Null until the page exists; names() turns that into an empty set, so a waitFor keeps
        // polling.
        return null;
    }

    private static Set<String> names(MainTabActivity tab) {
        // A TreeSet ignores row order and merges duplicate names, so the tests compare content
        // only.
        Set<String> names = new TreeSet<>();
        ViewGroup rows = rows(tab);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++)
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tvUserName)).getText().toString());
        return names;
    }

    private static View row(MainTabActivity tab, String name) {
        // findText gives the name's TextView, and two getParent steps climb to the row. The click
        // target llgochat is taken from there, so this depends on how deeply the item layout nests
        // the name.
        return ((View) findText(rows(tab), name).getParent().getParent()).findViewById(R.id.llgochat);
    }

    @Test
    public void friendsAndStrangersShowAndARowOpensTheChatClearingItsUnreadCount() throws Exception {
        String li = tokenOf(LI, "pw");
        // LI's own token sets an unread count of 2 toward ME. Opening LI's chat must later bring
        // the count on ME's link to LI back to 0.
        call("/mobile/setUserFriendOfflineTotal", li, "account", ME, "offlinetotal", "2");
        MainTabActivity tab = MainTabs.open(R.id.llBottomTabTab3);
        // Only the two friends are listed; LI is not one.
        waitFor(() -> names(tab).equals(Set.of("小红", "小刚")));
        assertEquals(HONG, ((TextView) ((View) row(tab, "小红")).findViewById(R.id.tvAccount)).getText().toString());

        ((TabLayout) tab.findViewById(R.id.friend_layout)).getTabAt(1).select();
        // The second tab lists strangers, and here that is LI alone.
        waitFor(() -> names(tab).equals(Set.of("小李")));
        row(tab, "小李").performClick();
        Intent chat = started(tab, ChartActivity.class);
        assertEquals(LI, chat.getStringExtra("account"));
        // The count is cleared by a call to the backend, so it is polled rather than asserted at
        // once.
        waitFor(() -> link(LI).getIntValue("offlinetotal") == 0);
    }

    @Test
    public void aFriendRemovedThroughHisMenuLeavesTheListAndACancelledMenuRemovesNone() throws Exception {
        MainTabActivity tab = MainTabs.open(R.id.llBottomTabTab3);
        waitFor(() -> names(tab).equals(Set.of("小红", "小刚")));

        row(tab, "小红").performLongClick();
        // The long click starts BottomMenuWindow for a result. Robolectric does not run started
        // activities, so the test builds the window itself and hands its result back to the tab.
        Intent menu = shadowOf(tab).getNextStartedActivityForResult().intent;
        assertEquals(BottomMenuWindow.class.getName(), menu.getComponent().getClassName());
        BottomMenuWindow window = Robolectric.buildActivity(BottomMenuWindow.class, menu).setup().get();
        // Back closes the menu with RESULT_CANCELED, so the friend must stay.
        window.onBackPressed();
        shadowOf(tab).receiveResult(menu, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(window).getResultCode());
        assertNotNull(link(HONG));

        row(tab, "小红").performLongClick();
        MainTabs.choose(tab, "删除好友");
        // Choosing 删除好友 removes only HONG's row and server link. GANG's link is untouched.
        waitFor(() -> names(tab).equals(Set.of("小刚")));
        assertNull(link(HONG));
        assertNotNull(link(GANG));
    }
}

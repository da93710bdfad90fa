/*
 * Tests user search from the friends tab's menu and the add-friend page opened from a result.
 * setUp registers three users, logs in as the first and leaves the search screen open. find()
 * searches, waits for the expected number of rows and the wanted name, opens that row's add page
 * and checks its name. isMyFriend reads the backend's friends records to confirm an addition.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyremex.weareouting.MainTabs;
import com.cyremex.weareouting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Finding users by account or name from the older friends tab's menu (好友搜索), and adding one as a friend. */
@RunWith(RobolectricTestRunner.class)
public class FriendSearchActivityTest {
    private static final String ME = "13800000161", HONG = "13800000162", GANG = "13800000163";
    private BackendServer server;
    private FriendSearchActivity search;

    @Before
    public void setUp() throws Exception {
        server = backend();
        register(ME, "大明");
        register(HONG, "小红");
        register(GANG, "小刚");
        logIn(ME, "pw");
        MainTabActivity tab = MainTabs.open(R.id.llBottomTabTab3);
        MainTabs.menu(tab, "好友搜索");
        search = next(tab, FriendSearchActivity.class);
    }

    /** Searches the text and opens the add page of the found user of that name. */
    private AddFriendActivity find(String text, int found, String name) throws Exception {
        type(search, R.id.seachval, text);
        search.findViewById(R.id.searchiv).performClick();
        RecyclerView list = search.findViewById(R.id.rvfriends);
        // The add control is reached two parents above the name's view, so the row layout must
        // keep that nesting.
        waitFor(() -> list.getChildCount() == found && findText(list, name) != null);
        ((ViewGroup) findText(list, name).getParent().getParent()).findViewById(R.id.lladdfriend).performClick();
        AddFriendActivity add = next(search, AddFriendActivity.class);
        assertEquals(name, text(add, R.id.tvQRCodeName));
        return add;
    }

    private boolean isMyFriend(String account) {
        long me = server.store().userByAccount(ME).getLongValue("id"), other = server.store().userByAccount(account).getLongValue("id");
        // Only the record from the logged-in user to the other user is checked, and only if it is
        // marked added.
        return server.store().first("friends", l -> l.getLongValue("uid") == me && l.getLongValue("fid") == other && l.getBooleanValue("added")) != null;
    }

    @Test
    public void anEmptySearchIsRefusedAndAUserFoundByNameIsAdded() throws Exception {
        search.findViewById(R.id.searchiv).performClick();
        assertEquals("搜索条件不能为空", ShadowToast.getTextOfLatestToast());

        // The text matches both other users' names, hence 2 rows.
        AddFriendActivity add = find("小", 2, "小刚");
        add.findViewById(R.id.tvaddfriend).performClick();
        waitFor(add::isFinishing);
        assertEquals("您己添加小刚为好友", ShadowToast.getTextOfLatestToast());
        assertTrue(isMyFriend(GANG));
        assertFalse(isMyFriend(HONG));
    }

    @Test
    public void theAddPageOpensAChatButNotWithMyself() throws Exception {
        // Searching by the user's own account finds the user's own row, which is used to test both
        // refusals.
        AddFriendActivity me = find(ME, 1, "大明");
        me.findViewById(R.id.tvcancleadd).performClick();
        assertEquals("不能与自己聊天", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(me).getNextStartedActivity());
        me.findViewById(R.id.tvaddfriend).performClick();
        // Adding oneself fails with a toast and the page stays open.
        waitFor(() -> "添加好友失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(me.isFinishing());

        AddFriendActivity hong = find(HONG, 1, "小红");
        hong.findViewById(R.id.tvcancleadd).performClick();
        Intent chat = started(hong, ChartActivity.class);
        assertEquals(HONG, chat.getStringExtra("account"));
        // A chat with another user starts with that user's account as "account" and closes the add
        // page.
        assertTrue(hong.isFinishing());
    }
}

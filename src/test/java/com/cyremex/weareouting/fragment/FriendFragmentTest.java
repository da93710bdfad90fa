/*
 * Opens MainActivity's third bottom tab for a user who added two others as friends through the
 * backend. It checks the friend names shown and that a search keeps only the match. The helper
 * friends reads names from FriendSmalloneFragment's list. While that page or its view does not
 * exist yet, it returns an empty list, so waitFor can poll it before the tab has loaded.
 */
package com.cyremex.weareouting.fragment;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import com.cyremex.weareouting.Places;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.MainActivity;
import com.cyremex.weareouting.model.Friend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

/** The friends tab: the users I added or wrote to, last contact first, and the search from its bar. */
@RunWith(RobolectricTestRunner.class)
public class FriendFragmentTest {

    @Test
    public void friendsTabListsMyFriendsAndASearchKeepsTheMatchingOnes() throws Exception {
        BackendServer server = backend();
        register("13800000072", "小红");
        register("13800000073", "小刚");
        String token = loggedIn("13800000071", "pw");
        for (String account : new String[]{"13800000072", "13800000073"})
            call("/mobile/addFriend", token, "uid", server.store().userByAccount(account).getString("id"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llBottomTabTab3).performClick();
        // Last contact first, so the friend added second is listed first.
        waitFor(() -> friends(main).equals(List.of("小刚", "小红")));
        assertTrue(Places.search(main, R.id.etsearch, "小刚").isFinishing());
        waitFor(() -> friends(main).equals(List.of("小刚")));
        // The keyword stays in the search field after the list is filtered.
        assertEquals("小刚", text(main, R.id.etsearch));
    }

    private static List<String> friends(MainActivity main) {
        FriendSmalloneFragment page = child(main, FriendSmalloneFragment.class);
        return page == null || page.getView() == null ? List.of() : items(page.getView().findViewById(R.id.rv_list), Friend::getFriendName);
    }
}

/*
 * Drives the user's own live-room list end to end. The backend holds one room of another user and
 * two of the logged-in user. MainActivity's fourth tab leads to LiveMineActivity, where each
 * delete tap removes a row and its stored group. The test ends on the empty message once both of
 * the user's rooms are gone.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.cyremex.weareouting.Places;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.Rooms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

/** My live rooms, from the profile tab behind the identification check: listed, deleted, none left. */
@RunWith(RobolectricTestRunner.class)
public class LiveMineActivityTest {

    @Test
    public void myRoomsAreListedAndDeletedUntilNoneIsLeft() throws Exception {
        BackendServer server = backend();
        Places.deviceAt();
        // Another user's room makes the list filter by owner; it is the one group left in the
        // store at the end, hence the final count of 1.
        String other = registerAndLogin("13800000092", "pw");
        Rooms.add(other, "别人的直播间", 1);
        String token = loggedIn("13800000091", "pw");
        // Identification record that lets the profile tab take the user through to the live list.
        call("/mobile/identification/add", token, "type", "0", "name", "王小明", "phome", "13787654321");
        Rooms.add(token, "湘江夜景", 5);
        Rooms.add(token, "岳麓徒步", 2);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llBottomTabTab4).performClick();
        // Waits for the button to be inflated and for the profile tab's backend calls to settle
        // before tapping it.
        waitFor(() -> main.findViewById(R.id.ivmylive) != null && !callsPending());
        main.findViewById(R.id.ivmylive).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        LiveMineActivity mine = next(main, LiveMineActivity.class);
        RecyclerView list = mine.findViewById(R.id.rv_mine_list);
        // Both names in the order they were added, and two child views laid out; checking the
        // child count as well makes the getChildAt lookups below safe to run.
        waitFor(() -> Rooms.names(list).equals(List.of("湘江夜景", "岳麓徒步")) && list.getChildCount() == 2);
        assertNotNull(findText(list.getChildAt(0), "审核通过"));
        // The first row shows the status text and the city.
        assertNotNull(findText(list.getChildAt(0), "长沙"));

        list.getChildAt(0).findViewById(R.id.ivdel).performClick();
        waitFor(() -> Rooms.names(list).equals(List.of("岳麓徒步")) && list.getChildCount() == 1);
        // Deleting goes through the backend: the group record is gone from the store, not just the
        // row.
        assertNull(server.store().first("groups", g -> "湘江夜景".equals(g.getString("groupName"))));
        list.getChildAt(0).findViewById(R.id.ivdel).performClick();
        waitFor(() -> Rooms.names(list).isEmpty());
        assertEquals("您还没有开通直播哦......", text(mine, R.id.tvmsginfo));
        assertEquals(1, server.store().list("groups").size());
    }
}

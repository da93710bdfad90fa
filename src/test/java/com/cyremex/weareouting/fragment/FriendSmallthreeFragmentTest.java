/*
 * Tests the live rooms page of the friends tab. One user makes two rooms and starts a broadcast in
 * the nearer one with vid 123456. The other user then opens MainActivity, picks the third tab of
 * the friends layout and checks the order, live state and distance of the rooms. A search with no
 * match shows the empty message, and a search by name keeps that room. Clicking the room joins the
 * user to it in the store and opens LiveWatchActivity. The watch screen's player is read by
 * reflection to check the owner's stream address, and the owner's chat socket exchanges messages
 * with the screen.
 */
package com.cyremex.weareouting.fragment;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyremex.weareouting.ImClient;
import com.cyremex.weareouting.Places;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.Rooms;
import com.cyremex.weareouting.activity.LiveWatchActivity;
import com.cyremex.weareouting.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import backend.BackendServer;
import cn.nodemedia.NodePlayer;

/** The friends tab's live rooms: nearest first, found by name; a joined room plays its stream and chats. */
@RunWith(RobolectricTestRunner.class)
public class FriendSmallthreeFragmentTest {
    private static final String HIM = "13800000081", ME = "13800000082";

    @Test
    public void roomsAreListedNearestFirstAndFoundByNameAndAJoinedLiveRoomPlaysItsStreamAndChats() throws Exception {
        BackendServer server = backend();
        Places.deviceAt();
        register(HIM, "大明");
        register(ME, "小红");
        String his = tokenOf(HIM, "pw");
        Rooms.add(his, "湘江夜景", 5);
        // Only this nearer room, at 2, goes live; the room at 5 is there to test the order and the
        // not-live label.
        long hike = Rooms.add(his, "岳麓徒步", 2);
        call("/jim/startlivevideo", his, "gid", "" + hike, "vid", "123456");
        // The screens run as ME; HIM's token is used only for direct backend calls.
        logIn(ME, "pw");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llBottomTabTab3).performClick();
        waitFor(() -> main.findViewById(R.id.friend_layout) != null);
        ((TabLayout) main.findViewById(R.id.friend_layout)).getTabAt(2).select();
        View page = child(main, FriendSmallthreeFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.rv_list);
        waitFor(() -> Rooms.names(list).equals(List.of("岳麓徒步", "湘江夜景")));
        // Row views are read by index below, so the test also waits until both are laid out.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("直播中", ((TextView) list.getChildAt(0).findViewById(R.id.tvlivestate)).getText().toString());
        // Distance is shown with one decimal, so 2 becomes 2.0km.
        assertNotNull(findText(list.getChildAt(0), "距离:2.0km"));
        assertNotNull(findText(list.getChildAt(1), "没有直播"));

        assertTrue(Places.search(main, R.id.etsearch, "夜钓").isFinishing());
        waitFor(() -> Rooms.names(list).isEmpty());
        assertEquals("还没有直播哦！", ((TextView) page.findViewById(R.id.tvinfomsg)).getText().toString());
        Places.search(main, R.id.etsearch, "徒步");
        waitFor(() -> Rooms.names(list).equals(List.of("岳麓徒步")) && list.getChildCount() == 1);

        // The owner connects before the join, so the watcher's message below reaches his socket.
        ImClient him = new ImClient(HIM, "pw");
        list.getChildAt(0).findViewById(R.id.llgochat).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        LiveWatchActivity watch = next(main, LiveWatchActivity.class);
        long me = server.store().userByAccount(ME).getLongValue("id");
        assertFalse(server.store().find("groupmembers", m -> m.getLongValue("gid") == hike && m.getLongValue("uid") == me).isEmpty());
        waitFor(() -> "岳麓徒步".equals(text(watch, R.id.tvGroupName)));
        assertEquals("直播中", text(watch, R.id.tvlivestate));
        // player is a private field read by reflection, and its inputUrl holds the address it was
        // started with.
        NodePlayer player = ReflectionHelpers.getField(watch, "player");
        assertTrue(player.isPlaying());
        String owner = server.store().userByAccount(HIM).getString("id");
        // The address joins the owner's id and the vid passed to startlivevideo with an
        // underscore.
        assertEquals("rtsp://127.0.0.1:1935/" + owner + "_123456", ReflectionHelpers.getField(player, "inputUrl"));

        View chat = watch.findViewById(R.id.rvmsglist);
        waitFor(() -> findText(chat, "加入直播") != null);
        type(watch, R.id.etsendmsgcontent, "你好");
        watch.findViewById(R.id.btsendmsg).performClick();
        // Message content has the form message|sender name|0, taken from the owner's next message
        // of type 11.
        assertEquals("你好|小红|0", him.next(11).getJSONObject("data").getString("content"));
        him.send(11, "to", "", "msgType", 0, "chatType", 1, "group_id", "" + hike, "content", "欢迎|大明|0");
        waitFor(() -> findText(chat, "欢迎") != null);
        // Incoming group messages show with the sender's name followed by a colon.
        assertNotNull(findText(chat, "大明:"));
    }
}

/*
 * Tests the screen that lists the logged-in user's own posts. setUp logs a user in and sets their
 * display name on the server. One test adds a picture post and a video post, has a second user
 * like, comment on and read them, then opens the screen from the profile tab and checks the name,
 * account, counters and grid before deleting a post. The other test overwrites the stored token
 * and checks the logged-out view.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Essays.*;
import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyremex.weareouting.Products;
import com.cyremex.weareouting.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import zuo.biao.library.util.DataKeeper;

/** My posts, from the person tab: my name, the counters, my posts' grid and deleting one; nothing while logged out. */
@RunWith(RobolectricTestRunner.class)
public class EssayMineActivityTest {
    /**
     * Holds the files the uploads read; JUnit removes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = backend();
        token = loggedIn("13800000141", "pw");
        call("/mobile/user/upusername", token, "uname", "阿明");
    }

    @Test
    public void myPostsShowTheirCountsAndOneIsDeleted() throws Exception {
        long pictures = addEssay(token, "岳麓山看日出", 0, upload(token, picture(tmp.getRoot(), "a.jpg")) + ",", 0);
        long video = addEssay(token, "橘子洲烟花", 1, upload(token, picture(tmp.getRoot(), "v.mp4")) + ",", 0);
        String other = registerAndLogin("13800000142", "pw");
        // The second user likes and comments on the picture post and opens the video post, giving
        // one like, one comment and one read in all.
        call("/mobile/fansforessay?type=2&oid=" + pictures, other);
        call("/mobile/addessaycomments", other, "objectId", String.valueOf(pictures), "commentsContent", "好看");
        call("/mobile/essay/getessaybyid?eid=" + video, other);

        EssayMineActivity mine = Products.fromProfileTab(R.id.gotomyessay, EssayMineActivity.class);
        RecyclerView grid = mine.findViewById(R.id.rv_list);
        // The grid, the counters and the name arrive from separate calls, so the wait covers all
        // three.
        waitFor(() -> grid.getChildCount() == 2 && "1".equals(text(mine, R.id.button_4)) && "阿明".equals(text(mine, R.id.tvuname)));
        assertEquals("13800000141", text(mine, R.id.tvaccount));
        // posts, reads, likes, comments: the screen puts the reads on button_3 and the likes on button_2
        assertEquals("2,1,1", text(mine, R.id.button_1) + "," + text(mine, R.id.button_3) + "," + text(mine, R.id.button_2));
        assertNotNull(findText(grid, "点赞:1"));
        assertNotNull(findText(grid, "阅读:1"));

        // The first cell is the video post, since the store no longer has it afterwards; the cell
        // left is the picture post, so its video marker is hidden.
        grid.getChildAt(0).findViewById(R.id.ivdel).performClick();
        waitFor(() -> grid.getChildCount() == 1);
        assertNull(server.store().get("essays", video));
        assertNotEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.tvvideo).getVisibility());
    }

    @Test
    public void loggedOutItShowsNoPosts() throws Exception {
        addEssay(token, "岳麓山看日出", 0, "", 0);
        // With the token set to "0" the screen shows its logged-out name and panel and never gives
        // the grid an adapter.
        DataKeeper.getRootSharedPreferences().edit().putString("token", "0").commit();
        EssayMineActivity mine = Robolectric.buildActivity(EssayMineActivity.class).setup().get();
        assertEquals("还没有登录哦", text(mine, R.id.tvuname));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ltnologin).getVisibility());
        assertNull(((RecyclerView) mine.findViewById(R.id.rv_list)).getAdapter());
    }
}

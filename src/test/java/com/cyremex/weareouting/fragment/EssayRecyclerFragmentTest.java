/*
 * Tests the posts tab of MainActivity against a backend holding one author's two public posts: a
 * picture post with two files and a video post. There is also a third post, sent with watchtype 1,
 * which the feed is expected to leave out. setUp opens MainActivity, switches to the second bottom
 * tab and waits until the list exists and shows two rows, so every test starts on a loaded feed.
 * Rows are found by their text through row and contents, so the checks depend on row order but not
 * on fixed positions.
 */
package com.cyremex.weareouting.fragment;

import static com.cyremex.weareouting.Essays.*;
import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyremex.weareouting.R;
import com.cyremex.weareouting.Tasks;
import com.cyremex.weareouting.activity.ChartActivity;
import com.cyremex.weareouting.activity.EssayPictureActivity;
import com.cyremex.weareouting.activity.MainActivity;
import com.cyremex.weareouting.activity.PersonActivity;
import com.cyremex.weareouting.activity.VideoShowActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.BackendServer;

/** The posts tab of MainActivity: the feed, its rows' buttons and the keyword search (a screen tall enough for both rows). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class EssayRecyclerFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    private String author;
    /**
     * Post ids, plus the two uploaded picture file ids that the picture viewer's addresses are
     * checked against.
     */
    private long pictures, video;
    private long[] files;
    private MainActivity main;
    private RecyclerView feed;

    @Before
    public void setUp() throws Exception {
        server = backend();
        loggedIn("13800000101", "pw");
        author = Tasks.user("13800000102", "小李");
        files = new long[]{upload(author, picture(tmp.getRoot(), "a.jpg")), upload(author, picture(tmp.getRoot(), "b.jpg"))};
        // File ids are joined into a comma-terminated list, so ids 3 and 4 give "3,4,".
        pictures = addEssay(author, "岳麓山看日出", 0, files[0] + "," + files[1] + ",", 0);
        video = addEssay(author, "橘子洲烟花", 1, upload(author, picture(tmp.getRoot(), "v.mp4")) + ",", 0);
        // This post goes straight to the add route with watchtype 1; setUp waits for exactly two
        // rows, so it must not appear in the feed.
        call("/mobile/essay/essayadd", author, "content", "只给自己看", "watchtype", "1", "contentType", "0", "file", files[0] + ",");

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llBottomTabTab2).performClick();
        // The tab's fragment builds its list after the click, so the view is looked up only once
        // it exists.
        waitFor(() -> main.findViewById(R.id.rv_list) != null);
        feed = main.findViewById(R.id.rv_list);
        waitFor(() -> feed.getChildCount() == 2);
    }

    @Test
    public void theFeedShowsOthersPostsNewestFirstCountsOneLikePerUserAndFindsAKeyword() throws Exception {
        // Newest first: the video post was added after the picture post.
        assertEquals(List.of("橘子洲烟花", "岳麓山看日出"), contents(feed));
        assertNotNull(findText(row(feed, "橘子洲烟花"), "小李"));

        row(feed, "橘子洲烟花").findViewById(R.id.likecheck).performClick();
        waitFor(() -> "1".equals(((TextView) row(feed, "橘子洲烟花").findViewById(R.id.likeTotal)).getText().toString()));
        // A second click by the same user must not add a like: the count stays 1 and only one like
        // row is stored.
        row(feed, "橘子洲烟花").findViewById(R.id.likecheck).performClick();
        waitFor(() -> !callsPending());
        assertEquals(1, server.store().get("essays", video).getIntValue("likeCount"));
        assertEquals(1, server.store().find("likes", l -> l.getLongValue("oid") == video).size());

        // The search screen closes after submitting, and the feed then reloads with only the
        // matching post.
        assertTrue(search(main, R.id.etsearch, "日出").isFinishing());
        waitFor(() -> contents(feed).equals(List.of("岳麓山看日出")));
    }

    @Test
    public void aRowOpensItsPicturesItsVideoAndItsAuthorsPageAndChatByHisAccount() throws Exception {
        row(feed, "岳麓山看日出").findViewById(R.id.iveimg).performClick();
        // The picture screen starts only after the click's work completes, so the test waits for
        // the started intent.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent shown = started(main, EssayPictureActivity.class);
        assertEquals(String.valueOf(pictures), shown.getStringExtra("oid"));
        // Picture addresses use the media host's download route with each file id, in upload
        // order.
        assertEquals(List.of("https://media.example/downloadImage/" + files[0], "https://media.example/downloadImage/" + files[1]),
                shown.getStringArrayListExtra("imgs"));

        row(feed, "橘子洲烟花").findViewById(R.id.iveimg).performClick();
        Intent play = started(main, VideoShowActivity.class);
        assertEquals(String.valueOf(video), play.getStringExtra("eid"));

        row(feed, "橘子洲烟花").findViewById(R.id.ivEssayViewHead).performClick();
        Intent page = started(main, PersonActivity.class);
        // The author's page and the chat below are opened by his account, not by a database id.
        assertEquals("13800000102", page.getStringExtra("uid"));

        row(feed, "橘子洲烟花").findViewById(R.id.msgback).performClick();
        Intent chat = started(main, ChartActivity.class);
        assertEquals("13800000102", chat.getStringExtra("account"));
    }
}

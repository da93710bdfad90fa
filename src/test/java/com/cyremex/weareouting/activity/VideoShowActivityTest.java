/*
 * Drives VideoShowActivity against a local backend. setUp logs in one account and registers a
 * second as the author. The author gets a place, an uploaded clip and two video posts: one tied to
 * that place and one with place 0. The helper open starts the screen for a post id and blocks
 * until the thumbnail view is GONE, which the tests treat as the post having loaded, so every test
 * goes through it before clicking. The first test checks the player's path, the counts and the two
 * screens the post starts; the second checks that a like and a comment reach the server store.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Essays.*;
import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.cyremex.weareouting.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** A video post: it plays from the address the server gives, with like, comment, the comment window and its place's shop. */
@RunWith(RobolectricTestRunner.class)
public class VideoShowActivityTest {
    /**
     * Gives each test a fresh folder for the files handed to upload; it is removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    /**
     * Ids filled in by setUp: the place, the uploaded clip, the post tied to that place and the
     * post with no place.
     */
    private long place, clip, withPlace, without;

    @Before
    public void setUp() throws Exception {
        server = backend();
        loggedIn("13800000131", "pw");
        String author = registerAndLogin("13800000132", "pw");
        place = addPlace(author, "橘子洲", "", 0, 1);
        clip = upload(author, picture(tmp.getRoot(), "v.mp4"));
        // The file field is a comma-terminated id list, here holding one id, so clip 7 would give
        // "7,"; the last argument ties the post to the place.
        withPlace = addEssay(author, "橘子洲烟花", 1, clip + ",", place);
        without = addEssay(author, "在家", 1, upload(author, picture(tmp.getRoot(), "w.mp4")) + ",", 0);
    }

    private static VideoShowActivity open(long essay) throws Exception {
        Intent intent = VideoShowActivity.createIntent(RuntimeEnvironment.getApplication(), String.valueOf(essay));
        VideoShowActivity activity = Robolectric.buildActivity(VideoShowActivity.class, intent).setup().get();
        // The screen loads its post asynchronously, and waiting for the thumbnail to hide keeps
        // the assertions from racing that request.
        waitFor(() -> activity.findViewById(R.id.thumbimg).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void theVideoPlaysWithItsCountsAndLeadsToItsPlacesShopAndTheCommentWindow() throws Exception {
        VideoShowActivity activity = open(withPlace);
        // The player is pointed at the backend's download route on the port the test server bound,
        // with the clip's file id as the last path part.
        assertEquals("http://127.0.0.1:" + server.port() + "/downloadImage/" + clip, shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoPath());
        assertEquals("1", text(activity, R.id.readTotal));
        assertEquals("0", text(activity, R.id.tvfans));

        activity.findViewById(R.id.gotoshop).performClick();
        Intent shop = started(activity, ShopingActivity.class);
        assertEquals(String.valueOf(place), shop.getStringExtra("fid"));
        activity.findViewById(R.id.gotopinnen).performClick();
        Intent comment = started(activity, CommentActivty.class);
        assertEquals(String.valueOf(withPlace), comment.getStringExtra("eid"));

        // A post created with place 0 hides the shop link.
        assertEquals(View.GONE, open(without).findViewById(R.id.gotoshop).getVisibility());
    }

    @Test
    public void aLikeAndACommentAreKeptButAnEmptyCommentIsNot() throws Exception {
        VideoShowActivity activity = open(withPlace);
        activity.findViewById(R.id.tvfans).performClick();
        // The shown count changes only after the like request returns, so the test polls for it
        // before reading the store.
        waitFor(() -> "1".equals(text(activity, R.id.tvfans)));
        assertEquals(1, server.store().get("essays", withPlace).getIntValue("likeCount"));

        activity.findViewById(R.id.addcomment).performClick();
        // With the comment box still empty, the send is refused with this toast.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.tvcomment_content).performClick();
        type(activity, R.id.comment_content, "烟花好看");
        activity.findViewById(R.id.addcomment).performClick();
        waitFor(() -> "成功添加评论".equals(ShadowToast.getTextOfLatestToast()));
        // Comments are keyed by objectId, which holds the post id, so the stored row is looked up
        // by withPlace.
        assertEquals("烟花好看", server.store().first("comments", c -> c.getLongValue("objectId") == withPlace).getString("commentsContent"));
    }
}

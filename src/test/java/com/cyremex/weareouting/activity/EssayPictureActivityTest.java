/*
 * Tests the screen that shows one post's pictures, text and counts, opened as the feed opens it
 * with a list of image paths and the post id. setUp logs in one user and registers an author who
 * owns a place, a post linked to that place and a post without one. The tests check what the
 * screen shows, where its buy, chat and share actions lead, and how likes and comments, from the
 * screen and from its comment window, reach the server's store. The last test ends the session on
 * the server and checks that refused likes and comments are not shown as kept.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Essays.*;
import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** A post's pictures with its text and counts: like, comment, the comment window, its place's shop, the author, sharing. */
@RunWith(RobolectricTestRunner.class)
public class EssayPictureActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    /**
     * The author's place, the post linked to it and the post with no place; each test opens one of
     * the two posts.
     */
    private long place, withPlace, without;

    @Before
    public void setUp() throws Exception {
        server = backend();
        loggedIn("13800000121", "pw");
        String author = registerAndLogin("13800000122", "pw");
        place = addPlace(author, "岳麓山", "", 0, 1);
        withPlace = addEssay(author, "岳麓山看日出", 0, upload(author, picture(tmp.getRoot(), "a.jpg")) + ",", place);
        without = addEssay(author, "在家", 0, upload(author, picture(tmp.getRoot(), "b.jpg")) + ",", 0);
    }

    /** The screen as the feed opens it (its first picture a local file, so that sharing can load it). */
    private EssayPictureActivity open(long essay) throws Exception {
        // A local file and a remote address: two images give the indicator two dots, and sharing
        // loads the first, local one.
        ArrayList<String> imgs = new ArrayList<>(List.of(picture(tmp.getRoot(), "c.jpg").getPath(), "https://media.example/downloadImage/1"));
        Intent intent = EssayPictureActivity.createIntent(RuntimeEnvironment.getApplication(), imgs, String.valueOf(essay));
        EssayPictureActivity activity = Robolectric.buildActivity(EssayPictureActivity.class, intent).setup().get();
        // The text arrives from the server after the screen opens, so an empty content view means
        // still loading.
        waitFor(() -> !text(activity, R.id.tvcontent).isEmpty());
        return activity;
    }

    @Test
    public void thePostShowsItsCountsAndLeadsToItsPlacesShopItsAuthorAndASharedCard() throws Exception {
        EssayPictureActivity activity = open(withPlace);
        assertEquals("岳麓山看日出", text(activity, R.id.tvcontent));
        // Nothing read the post before the screen opened, so the read total is 1 while likes start
        // at 0.
        assertEquals("1", text(activity, R.id.tvreadTotal));
        assertEquals("0", text(activity, R.id.tvfans));
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.points)).getChildCount());

        // Buy opens the shop of the post's place by its id, and chat opens a conversation with the
        // author's account.
        activity.findViewById(R.id.tvtobuy).performClick();
        Intent shop = started(activity, ShopingActivity.class);
        assertEquals(String.valueOf(place), shop.getStringExtra("fid"));
        activity.findViewById(R.id.tvtochat).performClick();
        Intent chat = started(activity, ChartActivity.class);
        assertEquals("13800000122", chat.getStringExtra("account"));
        // Sharing hands a card to the WeChat SDK, whose sendReq log line marks the request as
        // sent.
        activity.findViewById(R.id.ivfengxiang).performClick();
        waitFor(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq")));

        EssayPictureActivity other = open(without);
        // A post without a place hides the buy link.
        assertEquals(View.GONE, other.findViewById(R.id.tvtobuy).getVisibility());
    }

    @Test
    public void likesAndCommentsFromTheScreenAndItsCommentWindowAreKeptButEmptyCommentsAreNot() throws Exception {
        EssayPictureActivity activity = open(withPlace);
        // The like must show both on screen and in the server's likeCount.
        activity.findViewById(R.id.tvfans).performClick();
        waitFor(() -> "1".equals(text(activity, R.id.tvfans)));
        waitFor(() -> server.store().get("essays", withPlace).getIntValue("likeCount") == 1);

        // An empty comment is refused before any call is made.
        activity.findViewById(R.id.addcomment).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.tvcomment_content).performClick();
        type(activity, R.id.comment_content, "日出真美");
        activity.findViewById(R.id.addcomment).performClick();
        waitFor(() -> "成功添加评论".equals(ShadowToast.getTextOfLatestToast()));
        // A kept comment clears the input.
        assertEquals("", text(activity, R.id.comment_content));

        activity.findViewById(R.id.tvgotopinglen).performClick();
        // The comment window is a second route to the same post's comments, with its own
        // empty-text message.
        CommentActivty window = next(activity, CommentActivty.class);
        window.findViewById(R.id.btSubmit).performClick();
        assertEquals("点评不能为空", ShadowToast.getTextOfLatestToast());
        type(window, R.id.etEditTextInfo, "下次再去");
        window.findViewById(R.id.btSubmit).performClick();
        waitFor(window::isFinishing);
        List<String> comments = new ArrayList<>();
        // Store order puts the screen's comment first and the window's second, both on this post.
        for (JSONObject c : server.store().find("comments", c -> c.getLongValue("objectId") == withPlace)) comments.add(c.getString("commentsContent"));
        assertEquals(List.of("日出真美", "下次再去"), comments);
    }

    @Test
    public void aLikeAndCommentsTheServerRefusesAreNotShownAsKept() throws Exception {
        EssayPictureActivity activity = open(withPlace);
        // The session has ended on the server: it refuses the like and the comments.
        expireSession();
        activity.findViewById(R.id.tvfans).performClick();
        // The refused like leaves the count at 0, so the screen does not count it before the
        // server accepts it.
        waitFor(() -> !callsPending());
        assertEquals("0", text(activity, R.id.tvfans));

        activity.findViewById(R.id.tvcomment_content).performClick();
        type(activity, R.id.comment_content, "日出真美");
        activity.findViewById(R.id.addcomment).performClick();
        waitFor(() -> "评论失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // The refused comment keeps its text in the input so it can be sent again.
        assertEquals("日出真美", text(activity, R.id.comment_content));

        activity.findViewById(R.id.tvgotopinglen).performClick();
        CommentActivty window = next(activity, CommentActivty.class);
        type(window, R.id.etEditTextInfo, "下次再去");
        window.findViewById(R.id.btSubmit).performClick();
        waitFor(() -> "点评提交失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // The window stays open after a refusal, and no comment from either route is stored.
        assertFalse(window.isFinishing());
        assertTrue(server.store().list("comments").isEmpty());
    }
}

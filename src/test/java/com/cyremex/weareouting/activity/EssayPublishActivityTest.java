/*
 * Tests publishing a post from the posts tab of the main screen. setUp logs in a user with one
 * place and opens the tab. open() starts the publish screen and waits for its calls. pick() opens
 * the add menu, chooses album or local video, and delivers the chosen files as the gallery's
 * result. One test publishes a picture post linked to the place and then a video post. The other
 * checks that text and media are required and that a post the server refuses stays on the screen.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.luck.picture.lib.PictureSelector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

/** Publishing a post from the posts tab: pictures or a video, a linked place; the text and the media are required. */
@RunWith(RobolectricTestRunner.class)
public class EssayPublishActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    private long place;
    /**
     * Kept open for the whole test, because each publish screen is started from its posts tab.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = backend();
        String token = loggedIn("13800000111", "pw");
        place = addPlace(token, "岳麓山", "", 0, 1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llBottomTabTab2).performClick();
        // The add button exists only once the posts tab has loaded.
        waitFor(() -> main.findViewById(R.id.tvaddessay) != null);
    }

    /** Opens the publish screen from the posts tab, once it has the user's places. */
    private EssayPublishActivity open() throws Exception {
        main.findViewById(R.id.tvaddessay).performClick();
        EssayPublishActivity publish = next(main, EssayPublishActivity.class);
        // Waits for the user's places, so the place dialog has its rows when a test opens it.
        waitFor(() -> !callsPending());
        return publish;
    }

    /** Picks the files with that item of the add menu (the gallery is a device: its pick comes back as PictureSelector hands it over). */
    private static void pick(EssayPublishActivity publish, int item, File... files) throws Exception {
        publish.findViewById(R.id.ivaddmedia).performClick();
        // The add button opens a popup whose item chooses the kind of media before any result is
        // delivered.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        shadowOf(publish).callOnActivityResult(188, Activity.RESULT_OK, picked(files));
        RecyclerView grid = publish.findViewById(R.id.rv_list);
        // Waits until the grid holds exactly the files picked, which also waits for their uploads
        // to be listed.
        waitFor(() -> grid.getAdapter().getItemCount() == files.length);
    }

    @Test
    public void aPostWithTwoPicturesAndAPlaceThenOneWithAVideoArePublished() throws Exception {
        EssayPublishActivity publish = open();
        type(publish, R.id.essay_content, "岳麓山看日出");
        publish.findViewById(R.id.tvFarmName).performClick();
        // Row 0 is the user's only place, so its name fills the field and its id is saved as
        // farmId.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("岳麓山", text(publish, R.id.tvFarmName));
        pick(publish, R.id.tv_album, picture(tmp.getRoot(), "a.jpg"), picture(tmp.getRoot(), "b.jpg"));
        publish.findViewById(R.id.tvpubishessay).performClick();
        waitFor(publish::isFinishing);
        assertEquals("发布成功，工作人审核后即可展示", ShadowToast.getTextOfLatestToast());
        JSONObject essay = server.store().list("essays").get(0);
        assertEquals("岳麓山看日出", essay.getString("content"));
        assertEquals(0, essay.getIntValue("contentType"));
        assertEquals(place, essay.getLongValue("farmId"));
        // Each picked picture becomes one picture of the post.
        assertEquals(2, pictures(server, essay.getLongValue("id")).size());

        // A 1280 px wide video is compressed (the stand-in copies it) before it is uploaded.
        File video = tmp.newFile("v.mp4");
        // The file's bytes are arbitrary: its duration, width and video track come from the
        // shadowed metadata retriever and media extractor.
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), MediaFormat.createVideoFormat("video/avc", 1280, 720), new byte[0]);
        EssayPublishActivity second = open();
        type(second, R.id.essay_content, "橘子洲烟花");
        pick(second, R.id.localdsp, video);
        // The video is uploaded when it is picked, before publishing, and the label reports it.
        assertEquals("文件上传成功", text(second, R.id.tvvideoinfo));
        second.findViewById(R.id.tvpubishessay).performClick();
        waitFor(second::isFinishing);
        JSONObject clip = server.store().list("essays").get(1);
        assertEquals(1, clip.getIntValue("contentType"));
        // No place was chosen for the video post, so farmId is 0; its content type is 1 against 0
        // for pictures, and its one picture is the video.
        assertEquals(0, clip.getLongValue("farmId"));
        assertEquals(1, pictures(server, clip.getLongValue("id")).size());
    }

    @Test
    public void aPostNeedsTextAndPicturesOrAVideo() throws Exception {
        EssayPublishActivity publish = open();
        // Text is checked before media, so the media message appears only once text is typed.
        publish.findViewById(R.id.tvpubishessay).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        type(publish, R.id.essay_content, "岳麓山看日出");
        publish.findViewById(R.id.tvpubishessay).performClick();
        assertEquals("媒体内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());

        // A post the server refuses (the session has ended there) stays on the screen with its picture.
        pick(publish, R.id.tv_album, picture(tmp.getRoot(), "a.jpg"));
        expireSession();
        publish.findViewById(R.id.tvpubishessay).performClick();
        waitFor(() -> "发布失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(publish.isFinishing());
        // The picked picture stays in the grid after the refusal, and no post is stored.
        assertEquals(1, ((RecyclerView) publish.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        assertTrue(server.store().list("essays").isEmpty());
    }
}

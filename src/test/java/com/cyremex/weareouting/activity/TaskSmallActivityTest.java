package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.Tasks.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** Doing a task: its content, link and sample from the browse list, and sending one's result. */
@RunWith(RobolectricTestRunner.class)
public class TaskSmallActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    /**
     * publisher is the session token of the user who puts out the tasks.
     */
    private String publisher;

    @Before
    public void setUp() throws Exception {
        server = backend();
        deviceAt();
        picturesFromStandIn(true);
        publisher = user("13800000151", "老周");
    }

    @After
    public void tearDown() {
        picturesFromStandIn(false);
    }

    /** Opens the task of the browse list's row (all kinds) by its do button. */
    private static TaskSmallActivity doRow(int row) throws Exception {
        TaskMainActivity list = Robolectric.buildActivity(TaskMainActivity.class).setup().get();
        // The first fragment is the all-kinds tab, so both put-out tasks appear in this list.
        RecyclerView rows = list.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_list);
        waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(row).findViewById(R.id.tvbtndoTask).performClick();
        return next(list, TaskSmallActivity.class);
    }

    @Test
    public void aTaskIsDoneFromTheListWithItsContentLinkAndSampleAndTheResultGoesToThePublisher() throws Exception {
        // The uploaded picture's id is passed to putOut as the sample, and the share task below is
        // given "0" instead.
        long sample = upload(publisher, picture(tmp.getRoot(), "sample.png"));
        String app = putOut(server, publisher, 2, "下载郊游APP并注册", "2", 5, String.valueOf(sample));
        putOut(server, publisher, 3, "转发郊游文章", "1", 10, "0");
        loggedIn("13800000152", "pw");

        // Row 1 is the app task, because the share task put out after it is listed first.
        TaskSmallActivity task = doRow(1);
        waitFor(() -> "下载郊游APP并注册".equals(text(task, R.id.tvtaskcontent)));
        assertEquals("http://app.example/2", text(task, R.id.tvtaskurl));
        assertEquals("单个佣金：2", text(task, R.id.tvonemoney));
        assertEquals("任务数量：5", text(task, R.id.tvtasktotal));
        waitFor(() -> ((ImageView) task.findViewById(R.id.ivsampleimg)).getDrawable() != null);
        // The signed-in user is not the publisher, so the result field is shown.
        assertEquals(View.VISIBLE, task.findViewById(R.id.llresult).getVisibility());
        type(task, R.id.etresult, "已注册，账号13800000152");
        task.findViewById(R.id.tvsendresult).performClick();
        waitFor(task::isFinishing);
        assertEquals("任务结果已提交，等待发布人审核", ShadowToast.getTextOfLatestToast());

        // Sending stores a submission with state 2 that points to the task, and its text is kept
        // as a comment whose objectId is the submission id.
        JSONObject sent = server.store().list("mytasks").get(0);
        assertEquals(app, sent.getString("taskId"));
        assertEquals(2, sent.getIntValue("state"));
        List<JSONObject> results = server.store().find("comments", c -> c.getLongValue("objectId") == sent.getLongValue("id"));
        assertEquals("已注册，账号13800000152", results.get(0).getString("commentsContent"));

        TaskSmallActivity share = doRow(0);
        waitFor(() -> share.findViewById(R.id.llresult).getVisibility() == View.VISIBLE);
        share.findViewById(R.id.tvsendresult).performClick();
        // An empty result is refused before any call, so the submission count stays at 1.
        assertEquals("任务结果不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store().list("mytasks").size());
    }

    @Test
    public void thePublisherSeesHisOwnTaskWithoutTheResultField() throws Exception {
        String id = putOut(server, publisher, 1, "把钥匙送到岳麓山门口", "5", 1, "0");
        loggedIn("13800000151", "pw");
        TaskSmallActivity task = Robolectric.buildActivity(TaskSmallActivity.class,
                TaskSmallActivity.createIntent(RuntimeEnvironment.getApplication(), id, 0)).setup().get();
        waitFor(() -> "把钥匙送到岳麓山门口".equals(text(task, R.id.tvtaskcontent)));
        // The publisher viewing their own task gets neither the result field nor the audit frame.
        assertEquals(View.GONE, task.findViewById(R.id.llresult).getVisibility());
        assertEquals(View.GONE, task.findViewById(R.id.flaudit).getVisibility());
    }
}

/*
 * Checks the list of tasks the signed-in doer is working on. A publisher puts out an app task and
 * a share task, the doer sends a result for each, and only the app result is passed. The rows must
 * show each task's kind, review state, done count and remaining pay, and the do button must reopen
 * the doer's own sent result.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Places.deviceAt;
import static com.cyremex.weareouting.Tasks.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;


import androidx.recyclerview.widget.RecyclerView;

import com.cyremex.weareouting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

/** The tasks I am doing: the results I sent, their review, and what is left of each task. */
@RunWith(RobolectricTestRunner.class)
public class TaskMinedoingActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = backend();
        deviceAt();
    }

    @Test
    public void myResultsAreListedWithTheirReviewAndWhatIsLeftOfTheirTasks() throws Exception {
        String publisher = user("13800000171", "老周"), me = user("13800000172", "小王");
        String app = putOut(server, publisher, 2, "下载郊游APP并注册", "2", 5, "0");
        String share = putOut(server, publisher, 3, "转发郊游文章", "1", 10, "0");
        // passed holds the submission id, which the audit call then uses to set state 3.
        String passed = result(me, app, "已注册");
        result(me, share, "已转发");
        call("/mobile/task/audittask", publisher, "id", passed, "state", "3");

        TaskMinedoingActivity doing = fromPersonTab("13800000172", "小王", R.id.ivmytaskdoing, TaskMinedoingActivity.class);
        RecyclerView rows = doing.findViewById(R.id.rv_mytask_list);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals(List.of("内容转发", "APP下载安装"), column(rows, R.id.tvtaskType));
        // The share result was never reviewed, so it reads "已完成"; the app result reads "审核通过".
        assertEquals(List.of("已完成", "审核通过"), column(rows, R.id.tvtaskstate));
        assertEquals(List.of("完成数量：0", "完成数量：1"), column(rows, R.id.tvfinishtotal));
        // The share task keeps its full 10 × 1 = 10, while the app task shows 5 × 2 − 2 = 8 after
        // one pass.
        assertEquals(List.of("拥金收入：10", "拥金收入：8"), column(rows, R.id.tvtotalmoney));
        assertEquals(List.of("老周", "老周"), column(rows, R.id.tvuserName));
        assertTrue(column(rows, R.id.tvtaskInfo).get(1).startsWith("剩余2天"));

        rows.getChildAt(1).findViewById(R.id.tvbtndoTask).performClick();
        TaskSmallActivity mine = next(doing, TaskSmallActivity.class);
        // The result screen shows the doer's own submitted text in its audit frame.
        waitFor(() -> findText(mine.findViewById(R.id.flaudit), "已注册") != null);
    }
}

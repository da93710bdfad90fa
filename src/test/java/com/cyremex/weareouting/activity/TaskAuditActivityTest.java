/*
 * Walks a publisher through reviewing the results sent for a task, using a fresh backend that each
 * test seeds through helper calls before building the screens. The first test opens the audit list
 * from the publisher's own tasks and opens each submission with the local review helper. It passes
 * one submission and fails the other, then checks the stored states, the doer's balance and the
 * relisted rows. The second test checks that a paid task sorted below unpaid ones can still be
 * scrolled to and opened for review.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Places.deviceAt;
import static com.cyremex.weareouting.Tasks.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyremex.weareouting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

import backend.BackendServer;

/** Reviewing the results sent for my task: from my published tasks to each submission, passed or not. */
@RunWith(RobolectricTestRunner.class)
public class TaskAuditActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = backend();
        deviceAt();
    }

    /** Opens the submission of the row and passes it or not. */
    private static void review(TaskAuditActivity audit, RecyclerView rows, int row, int button, String result) throws Exception {
        // Each audit row's do button opens the submission in TaskSmallActivity, which loads
        // asynchronously, so the wait on the sent text must come before the task-info check and
        // the click.
        rows.getChildAt(row).findViewById(R.id.tvbtndoTask).performClick();
        TaskSmallActivity sent = next(audit, TaskSmallActivity.class);
        waitFor(() -> findText(sent.findViewById(R.id.flaudit), result) != null);
        // In review mode the task's own details are hidden and only the audit frame, with its pass
        // and no-pass buttons, is shown.
        assertEquals(View.GONE, sent.findViewById(R.id.svtaskinfo).getVisibility());
        sent.findViewById(button).performClick();
        // Waiting for the screen to finish makes sure the verdict call has returned before the
        // caller reads the store or reviews the next row.
        waitFor(sent::isFinishing);
    }

    @Test
    public void theResultsSentForMyTaskArePassedOrNotAndAPassPaysTheDoer() throws Exception {
        String token = user("13800000161", "老周");
        // The task is put out for 10 doers at 1.5 each, so the full pay is 10 × 1.5 = 15.0.
        String id = putOut(server, token, 3, "转发郊游文章", "1.5", 10, "0");
        String first = result(user("13800000162", "小王"), id, "已转发到朋友圈");
        String second = result(user("13800000163", "小李"), id, "已转发到微博");

        TaskMainMineActivity mine = fromPersonTab("13800000161", "老周", R.id.ivpushtask, TaskMainMineActivity.class);
        RecyclerView tasks = mine.findViewById(R.id.rv_mytask_list);
        waitFor(() -> tasks.getChildCount() == 1);
        assertEquals("审核任务", column(tasks, R.id.tvbtnReviewed).get(0));
        // Two results have been sent, yet the count stays at 0 because only a passed submission
        // counts as done.
        assertEquals("共10个 已经完成0个", column(tasks, R.id.tvtaskInfo).get(0));
        tasks.getChildAt(0).findViewById(R.id.tvbtnReviewed).performClick();
        TaskAuditActivity audit = next(mine, TaskAuditActivity.class);
        RecyclerView rows = audit.findViewById(R.id.rv_task_list);
        // The audit list has one row per submission.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("已完成", column(rows, R.id.tvtaskstate).get(0));
        // Before any review, the row shows the full pay of 15.0.
        assertEquals("拥金收入：15.0", column(rows, R.id.tvtotalmoney).get(0));
        rows.getChildAt(0).findViewById(R.id.tvbtnContact).performClick();
        Intent chat = started(audit, ChartActivity.class);
        // The chat opens with 13800000163, the later submitter, so row 0 is the newest submission.
        assertEquals("13800000163", chat.getStringExtra("account"));

        // Row 1 holds the first submission (朋友圈), which is passed; row 0 (微博) is then failed.
        review(audit, rows, 1, R.id.tvpass, "已转发到朋友圈");
        review(audit, rows, 0, R.id.tvnopass, "已转发到微博");
        // A passed submission is stored with state 3 and a failed one with state 4.
        assertEquals(3, submission(server, first).getIntValue("state"));
        assertEquals(4, submission(server, second).getIntValue("state"));
        // The pass credits one unit of pay, 1.5, to the doer; the failed doer's balance stays at
        // zero.
        assertEquals(new BigDecimal("1.5"), server.store().balance(submission(server, first).getLongValue("uid")));
        assertEquals(BigDecimal.ZERO, server.store().balance(submission(server, second).getLongValue("uid")));

        // A new activity built from the same intent fetches the submissions again, so its rows
        // reflect the stored verdicts.
        TaskAuditActivity again = Robolectric.buildActivity(TaskAuditActivity.class, audit.getIntent()).setup().get();
        RecyclerView reviewed = again.findViewById(R.id.rv_task_list);
        waitFor(() -> reviewed.getChildCount() == 2);
        assertEquals("审核不通过", column(reviewed, R.id.tvtaskstate).get(0));
        assertEquals("审核通过", column(reviewed, R.id.tvtaskstate).get(1));
        assertEquals("完成数量：1", column(reviewed, R.id.tvfinishtotal).get(1));
        // After one pass the remaining pay is 15.0 − 1.5 = 13.5, next to a done count of 1.
        assertEquals("拥金收入：13.5", column(reviewed, R.id.tvtotalmoney).get(1));
    }

    @Test
    public void aPaidTaskBelowUnpaidOnesInMyListOpensItsReviewOnARowScrolledTo() throws Exception {
        String token = user("13800000164", "老周");
        // Four paid tasks come from putOut and six unpaid ones from publish.
        for (int i = 0; i < 4; i++) putOut(server, token, 3, "转发郊游文章" + i, "1", 10, "0");
        for (int i = 0; i < 6; i++) publish(token, 1, "买菜" + i, "5", 1);
        TaskMainMineActivity mine = fromPersonTab("13800000164", "老周", R.id.ivpushtask, TaskMainMineActivity.class);
        RecyclerView tasks = mine.findViewById(R.id.rv_mytask_list);
        // The first page must finish loading before scrolling, or the scroll would have nothing to
        // move.
        waitFor(() -> tasks.getChildCount() > 0 && !callsPending());
        tasks.scrollBy(0, 100000);
        // Scrolling to the bottom can start the next page's call, so the test waits again before
        // reading the rows.
        waitFor(() -> !callsPending());
        List<String> states = column(tasks, R.id.tvtaskState), buttons = column(tasks, R.id.tvbtnReviewed);
        // The last row shown is a paid task, which means paid tasks sort after the unpaid ones.
        assertEquals("任务派发中", states.get(states.size() - 1));
        for (int i = 0; i < states.size(); i++) {
            // A task that is out ("任务派发中") offers review, and any other task offers editing on the
            // same button.
            assertEquals(states.get(i).equals("任务派发中") ? "审核任务" : "修改任务", buttons.get(i));
            assertEquals(View.VISIBLE, tasks.getChildAt(i).findViewById(R.id.tvbtnReviewed).getVisibility());
        }
        // Clicking the button on the scrolled-to last row must open the audit screen, not the edit
        // form.
        tasks.getChildAt(states.size() - 1).findViewById(R.id.tvbtnReviewed).performClick();
        next(mine, TaskAuditActivity.class);
    }
}

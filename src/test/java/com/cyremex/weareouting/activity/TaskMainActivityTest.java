/*
 * Checks the browse screen, whose tabs each hold a fragment with its own list of put-out tasks.
 * Each test first seeds a publisher with two paid tasks and one unpaid task, sends a result and
 * passes it, then opens the screen as another user. The assertions cover which tasks are listed
 * under the all, kind-2 and kind-1 tabs, the figures on each row, and that the contact button
 * opens a chat with the publisher.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Places.deviceAt;
import static com.cyremex.weareouting.Tasks.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyremex.weareouting.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

/** Browse: the put-out tasks by kind, with the chat to their publisher. */
@RunWith(RobolectricTestRunner.class)
public class TaskMainActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = backend();
        deviceAt();
    }

    /** The rows of the shown kind's list. */
    private static RecyclerView shownList(TaskMainActivity activity) {
        // Switching tabs swaps the visible fragment, so the list is looked up anew on every call,
        // and null means no fragment has a view yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f.isVisible() && f.getView() != null) return f.getView().findViewById(R.id.rv_list);
        return null;
    }

    @Test
    public void putOutTasksAreListedByKindWithWhatIsLeftAndTheChatGoesToThePublisher() throws Exception {
        String token = user("13800000141", "老周");
        // Kind 2 is listed as "APP下载安装" and kind 3 as "内容转发", as the type column below shows.
        putOut(server, token, 2, "下载郊游APP并注册", "2", 5, "0");
        String share = putOut(server, token, 3, "转发郊游文章", "1.5", 10, "0");
        // The unpaid task made with publish is never listed, so the all tab shows only the two
        // put-out tasks.
        publish(token, 1, "未付款的跑腿", "5", 1);
        result(user("13800000143", "小李"), share, "已转发");
        // The submission is passed with state 3, so the share task below reads "已经完成1个".
        call("/mobile/task/audittask", token, "id", server.store().list("mytasks").get(0).getString("id"), "state", "3");

        TaskMainActivity activity = fromPersonTab("13800000142", "小王", R.id.ivcreadcurriculumvideo, TaskMainActivity.class);
        // Waiting on the row count, not just the list, covers the fragment being created before
        // its data arrives.
        waitFor(() -> shownList(activity) != null && shownList(activity).getChildCount() == 2);
        RecyclerView all = shownList(activity);
        // The share task is listed above the app task, which was put out before it.
        assertEquals(List.of("内容转发", "APP下载安装"), column(all, R.id.tvtaskType));
        assertEquals(List.of("+1.5￥", "+2￥"), column(all, R.id.tvtaskMoney));
        assertEquals(List.of("共10个 已经完成1个", "共5个 已经完成0个"), column(all, R.id.tvtaskInfo));
        assertEquals(List.of("老周", "老周"), column(all, R.id.tvuserName));
        assertEquals(List.of("做任务", "做任务"), column(all, R.id.tvbtndoTask));
        assertTrue(column(all, R.id.tvlastTime).get(0).startsWith("剩余2天"));

        ((TabLayout) activity.findViewById(R.id.orderlayout)).getTabAt(2).select();
        // The identity check keeps the wait from finishing on the old all tab's list, which still
        // has two children.
        waitFor(() -> shownList(activity) != all && shownList(activity).getChildCount() == 1);
        RecyclerView downloads = shownList(activity);
        assertEquals(List.of("APP下载安装"), column(downloads, R.id.tvtaskType));
        ((TabLayout) activity.findViewById(R.id.orderlayout)).getTabAt(1).select();
        // An empty list has no children to wait for, so the wait instead looks for a new list with
        // an adapter and then checks that the adapter has zero items.
        waitFor(() -> shownList(activity) != downloads && shownList(activity) != all && shownList(activity).getAdapter() != null);
        assertEquals(0, shownList(activity).getAdapter().getItemCount());

        ((TabLayout) activity.findViewById(R.id.orderlayout)).getTabAt(0).select();
        waitFor(() -> shownList(activity).getChildCount() == 2);
        shownList(activity).getChildAt(0).findViewById(R.id.tvbtnContact).performClick();
        Intent chat = started(activity, ChartActivity.class);
        // The viewer is 13800000142, but the chat goes to the publisher's account 13800000141.
        assertEquals("13800000141", chat.getStringExtra("account"));
    }
}

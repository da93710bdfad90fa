/*
 * Shows a paged list of audit records for one task id taken from the launching intent, with
 * pull-to-refresh and load-more. getFirstData requests page 1 as request type 1, whose reply
 * builds a new adapter and attaches the load-more listener. That listener increments currentPage
 * and calls getMoreData, request type 2, whose reply appends to the adapter. currentPage is shared
 * between these paths and is rolled back when a type-2 request fails; a page of fewer than 10
 * records ends loading.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.TaskAuditAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.MyTask;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TaskAuditActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {

    private ImageView ivgoback;
    private RecyclerView rv_task_list;
    private String TAG = "TaskAuditActivity";
    private TaskAuditAdapter taskAuditAdapter;
    /**
     * "taskid" extra from the launching intent, null if absent; sent with every request.
     */
    private String taskid;
    private LinearLayout ltnologin;
    private LinearLayoutManager mLinearLayoutManager;
    private SwipeRefreshLayout mMainRefresh;
    /**
     * Page of the latest request; set to 1 on refresh and raised only by the load-more listener.
     */
    private int currentPage = 1;

    public static Intent createIntent(Context context, String taskid) {
        return new Intent(context, TaskAuditActivity.class).putExtra("taskid", taskid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_audit);
        TaskAuditActivity.this.taskid = super.getIntent().getStringExtra("taskid");
        InitView();
    }

    private void InitView() {
        ivgoback = findViewById(R.id.ivgoback);
        ltnologin = findViewById(R.id.ltnologin);
        mMainRefresh = findViewById(R.id.mMainRefresh);
        rv_task_list = findViewById(R.id.rv_task_list);
        // The placeholder is hidden here and never shown again by this class.
        ltnologin.setVisibility(View.GONE);
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //加载数据
                getFirstData();
                // The spinner is cleared as soon as the request is sent, not when its reply
                // arrives.
                mMainRefresh.setRefreshing(false);
            }
        });
        ivgoback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskAuditActivity.this.finish();
            }
        });

        getFirstData();
    }

    public void getFirstData() {
        // Resetting here makes the next load-more request page 2.
        currentPage = 1;
        MyTask mytask = new MyTask();
        mytask.setTaskId(taskid);
        FarmHttpRequest.mytaskauditdata(mytask, currentPage, 1, this);
    }

    /**
     * Relies on the load-more listener having already raised currentPage to the page wanted.
     */
    public void getMoreData() {
        MyTask mytask = new MyTask();
        mytask.setTaskId(taskid);
        FarmHttpRequest.mytaskauditdata(mytask, currentPage, 2, this);
    }


    /**
     * Copies each record field by field; missing string fields become null and missing
     * taskFinishTotal or taskState become 0 via getIntValue.
     */
    private List<MyTask> fromjsonArray(JSONArray jsonArray) {
        List<MyTask> tasklist = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            MyTask myTask = new MyTask();
            myTask.setId(jsonArray.getJSONObject(i).getString("id"));
            myTask.setTaskId(jsonArray.getJSONObject(i).getString("taskId"));
            myTask.setTaskContent(jsonArray.getJSONObject(i).getString("taskContent"));
            myTask.setCreatedTime(jsonArray.getJSONObject(i).getString("createdTime"));
            myTask.setPushUserId(jsonArray.getJSONObject(i).getString("pushUserId"));
            myTask.setPushUserName(jsonArray.getJSONObject(i).getString("pushUserName"));
            myTask.setTaskCreatedUname(jsonArray.getJSONObject(i).getString("taskCreatedUname"));
            myTask.setTaskEndtime(jsonArray.getJSONObject(i).getString("taskEndtime"));
            myTask.setTaskOneMoney(jsonArray.getJSONObject(i).getString("taskOneMoney"));
            myTask.setTaskType(jsonArray.getJSONObject(i).getInteger("taskType"));
            myTask.setTaskUrlImg(jsonArray.getJSONObject(i).getString("taskUrlImg"));
            myTask.setTaskSampleImage(jsonArray.getJSONObject(i).getString("taskSampleImage"));
            myTask.setTaskTotalMoney(jsonArray.getJSONObject(i).getString("taskTotalMoney"));
            myTask.setTaskFinishTotal(jsonArray.getJSONObject(i).getIntValue("taskFinishTotal"));
            myTask.setTaskState(jsonArray.getJSONObject(i).getIntValue("taskState"));
            myTask.setSurplustime(jsonArray.getJSONObject(i).getString("surplustime"));
            myTask.setCreatedTime(jsonArray.getJSONObject(i).getString("createdTime"));
            myTask.setCreatedUser(jsonArray.getJSONObject(i).getString("createdUser"));
            tasklist.add(myTask);
        }

        return tasklist;
    }


    @Override
    public void onHttpResponse(int requestType, String responseString, Exception e) {
        JSONObject jsonObject = JSON.parseObject(responseString);
        // Covers a transport error or a body that is not a JSON object. Only a load-more failure
        // rolls currentPage back and calls loadMoreFail, so the same page is asked for again; a
        // failed first load leaves the screen as it was.
        if (e != null || jsonObject == null) {
            Log.e(TAG, "onHttpResponse failed, requestType=" + requestType);
            if (requestType == 2 && taskAuditAdapter != null) {
                currentPage--;
                taskAuditAdapter.loadMoreFail();
            }
            return;
        }
        switch (requestType) {
            case 1:
                // Each type-1 reply replaces the adapter, so a refresh drops any pages loaded so
                // far and paging starts again from page 1.
                JSONArray orderarray = jsonObject.getJSONArray("data");
                Log.d(TAG, orderarray.toString());
                List<MyTask> myTasklist = fromjsonArray(orderarray);

                taskAuditAdapter = new TaskAuditAdapter(myTasklist);
                mLinearLayoutManager = new LinearLayoutManager(super.getBaseContext(), RecyclerView.VERTICAL, false);
                rv_task_list.setLayoutManager(mLinearLayoutManager);
                rv_task_list.setAdapter(taskAuditAdapter);
                taskAuditAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // Raised before the request so getMoreData sends the next page; the
                        // failure branch of onHttpResponse lowers it again.
                        currentPage++;
                        getMoreData();
                    }
                });
                break;
            case 2:
                JSONArray moredata = jsonObject.getJSONArray("data");
                List<MyTask> moreTasklist = fromjsonArray(moredata);
                taskAuditAdapter.addData(moreTasklist);
                // A page of 10 is treated as full: 7 records call loadMoreEnd and stop paging,
                // while exactly 10 call loadMoreComplete and allow one more request, which ends
                // paging if it returns empty.
                if (moreTasklist.size() < 10) {
                    taskAuditAdapter.loadMoreEnd();
                } else {
                    taskAuditAdapter.loadMoreComplete();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }
}

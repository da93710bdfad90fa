/*
 * Shows a paged list of MyTask items from the server, with pull-to-refresh and load-more. InitView
 * wires the back button and the refresh gesture, then requests page 1. onHttpResponse converts
 * each JSON reply with fromjsonArray. A first-page reply builds a fresh adapter whose load-more
 * listener raises currentPage and calls getMoreData, and a load-more reply appends rows to that
 * adapter. currentPage is the state shared by the requests, the listener and the rollback on
 * failure.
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
import com.cyremex.weareouting.adapter.TaskMyAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.MyTask;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.Log;

import java.util.ArrayList;
import java.util.List;

/*
我的做的任务
 */
public class TaskMinedoingActivity extends AppCompatActivity implements OnHttpResponseListener {
    private String TAG="TaskMinedoingActivity";

    private LinearLayout ltnologin;
    private ImageView ivgoback;
    //设置swipeRefreshLayout相关
    private SwipeRefreshLayout mMainRefresh;
    private RecyclerView rv_mytask_list;

    private TaskMyAdapter taskMyAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Page last requested: reset to 1 by getFirstData, raised before each getMoreData, and lowered
     * when a load-more fails so the same page is asked for again.
     */
    private int currentPage=1;
    public static Intent createIntent(Context context) {
        return new Intent(context, TaskMinedoingActivity.class);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_minedoing);
        InitView();
    }

    private void InitView() {
        ltnologin = findViewById(R.id.ltnologin);
        ivgoback = findViewById(R.id.ivgoback);
        mMainRefresh = findViewById(R.id.mMainRefresh);
        rv_mytask_list = findViewById(R.id.rv_mytask_list);
        //设置下拉刷新
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads from page 1; the reply replaces the adapter and drops any appended
                // pages.
                getFirstData();
                // The spinner is cleared at once rather than when the reply arrives.
                mMainRefresh.setRefreshing(false);
            }
        });
        //绑定事件
        //返回键
        ivgoback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
       // The first load starts here, after the views and listeners are set.
       getFirstData();
    }

    //获取数据
    public void getFirstData(){
        currentPage=1;
        MyTask myTask=new MyTask();
        myTask.setPushUserName("");
        // Id 1 marks a first-page request for case 1 of onHttpResponse; pushUserName is sent
        // empty.
        FarmHttpRequest.mytaskdata(myTask,currentPage,1,this);
    }
    public void getMoreData(){
        MyTask myTask=new MyTask();
        myTask.setPushUserName("");
        // Relies on currentPage having been raised by the load-more listener; id 2 makes the reply
        // append.
        FarmHttpRequest.mytaskdata(myTask,currentPage,2,this);
    }
    /**
     * Copies each element's named keys into a new MyTask; an empty array yields an empty list, and
     * getString gives null for an absent key.
     */
    private List<MyTask> fromjsonArray(JSONArray jsonArray){
        List<MyTask> myTasks=new ArrayList<>();
        for (int i=0;i<jsonArray.size();i++){
            MyTask myTask=new MyTask();
            myTask.setId(jsonArray.getJSONObject(i).getString("id"));
            myTask.setTaskId(jsonArray.getJSONObject(i).getString("taskId"));
            myTask.setTaskType(jsonArray.getJSONObject(i).getInteger("taskType"));
            myTask.setTaskContent(jsonArray.getJSONObject(i).getString("taskContent"));
            myTask.setTaskUrl(jsonArray.getJSONObject(i).getString("taskUrl"));
            myTask.setTaskOneMoney(jsonArray.getJSONObject(i).getString("taskOneMoney"));
            myTask.setTaskFinishTotal(jsonArray.getJSONObject(i).getInteger("taskFinishTotal"));
            myTask.setTaskTotalMoney(jsonArray.getJSONObject(i).getString("taskTotalMoney"));
            myTask.setTaskState(jsonArray.getJSONObject(i).getInteger("taskState"));
            myTask.setPushUserId(jsonArray.getJSONObject(i).getString("pushUserId"));
            myTask.setPushUserName(jsonArray.getJSONObject(i).getString("pushUserName"));
            myTask.setPushUserAccount(jsonArray.getJSONObject(i).getString("pushUserAccount"));
            myTask.setTaskUrlImg(jsonArray.getJSONObject(i).getString("taskUrlImg"));
            myTask.setTaskEndtime(jsonArray.getJSONObject(i).getString("taskEndtime"));
            myTask.setSurplustime(jsonArray.getJSONObject(i).getString("surplustime"));
            myTask.setTaskCreatedUname(jsonArray.getJSONObject(i).getString("taskCreatedUname"));
            myTask.setTaskSampleImage(jsonArray.getJSONObject(i).getString("taskSampleImage"));
            myTask.setTaskResultImage(jsonArray.getJSONObject(i).getString("taskResultImage"));
            // delFlag is read as a boolean, unlike the string and integer fields around it.
            myTask.setDelFlag(jsonArray.getJSONObject(i).getBoolean("delFlag"));
            myTask.setCreatedUser(jsonArray.getJSONObject(i).getString("createdUser"));
            myTask.setCreatedTime(jsonArray.getJSONObject(i).getString("createdTime"));
            myTasks.add(myTask);
        }
        return myTasks;
    }
    @Override
    public void onHttpResponse(int requestId, String result, Exception error) {
        // An error or a reply that parses to null goes to the failure path, which logs nothing.
        JSONObject resultobj=error==null?JSON.parseObject(result):null;
        if(resultobj==null){
            // Only load-more is rolled back: page 3 goes back to 2 and the adapter shows its
            // failed state; a failed first page changes nothing on screen.
            if(requestId==2&&taskMyAdapter!=null){
                currentPage=currentPage-1;
                taskMyAdapter.loadMoreFail();
            }
            return;
        }
        switch (requestId){
            case 1:
                JSONArray resultlist=resultobj.getJSONArray("data");
                Log.d(TAG,resultlist.toString());
                List<MyTask> mainTasks=fromjsonArray(resultlist);
                // The empty-state view is only hidden here, so after one non-empty load it stays
                // hidden even if a refresh returns nothing.
                if(mainTasks.size()>0){
                    ltnologin.setVisibility(View.GONE);
                }
                // Each first-page reply creates a new adapter and layout manager, discarding the
                // previous list.
                taskMyAdapter=new TaskMyAdapter(mainTasks);
                mLinearLayoutManager=new LinearLayoutManager(getBaseContext(),RecyclerView.VERTICAL,false);
                rv_mytask_list.setLayoutManager(mLinearLayoutManager);
                rv_mytask_list.setAdapter(taskMyAdapter);
                taskMyAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // The page is raised before the request so getMoreData asks for the next
                        // one; a failed reply lowers it again.
                        currentPage=currentPage+1;
                        getMoreData();
                    }
                });
                break;
            case 2:
                List<MyTask> mainTasks2=fromjsonArray(resultobj.getJSONArray("data"));
                taskMyAdapter.addData(mainTasks2);
                // A reply of fewer than 10 rows is taken as the last page: 4 rows ends loading,
                // while 10 keeps it open for another request.
                if(mainTasks2.size()<10){
                    taskMyAdapter.loadMoreEnd();
                }else {
                    taskMyAdapter.loadMoreComplete();
                }
                break;

        }
    }
}

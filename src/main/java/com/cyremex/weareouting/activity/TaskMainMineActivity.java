/*
 * Shows a paged list of MainTask items fetched from the server, tagged with the device position.
 * onCreate reads and converts the position into lon and lat, then InitView wires the views and
 * requests page 1. onHttpResponse turns each JSON reply into MainTask objects through
 * fromjsonArray. A first-page reply builds a fresh adapter with a load-more listener, while a
 * load-more reply appends to it. currentPage is the shared state tying the requests, the listener
 * and the failure rollback together.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.TaskMainmineAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.MainTask;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import com.cyremex.weareouting.util.GPSUtil;
import com.cyremex.weareouting.util.LocationUtils;

import java.util.ArrayList;
import java.util.List;

/*
我的任务列表，页面
 */
public class TaskMainMineActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private TextView tvcreadtask;
    private LinearLayout ltnologin;
    private ImageView ivgoback;
    private String TAG = "TaskMainMineActivity";
    /**
     * Longitude and latitude as strings, sent with every list request; they stay "0" unless
     * getLocalPoint reads a position, and hold converted values only when an address is also
     * found.
     */
    private String lon = "0", lat = "0";
    //设置swipeRefreshLayout相关
    private SwipeRefreshLayout mMainRefresh;
    private RecyclerView rv_mytask_list;

    private TaskMainmineAdapter taskMainmineAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Number of the last page asked for: set to 1 by getFirstData, raised by the load-more
     * listener before getMoreData, and lowered again when that request fails so that a retry asks
     * for the same page.
     */
    private int currentPage = 1;

    public static Intent createIntent(Context context) {
        return new Intent(context, TaskMainMineActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskmain_mine);
        // Must run before InitView, because InitView starts the first request using lon and lat.
        getLocalPoint();
        InitView();
    }

    private void InitView() {
        tvcreadtask = findViewById(R.id.tvcreadtask);
        ltnologin = findViewById(R.id.ltnologin);
        ivgoback = findViewById(R.id.ivgoback);
        mMainRefresh = findViewById(R.id.mMainRefresh);
        rv_mytask_list = findViewById(R.id.rv_mytask_list);
        //设置下拉刷新
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts again from page 1; its reply rebuilds the adapter, so every appended page
                // is dropped.
                getFirstData();
                // The spinner is stopped at once rather than when the reply arrives.
                mMainRefresh.setRefreshing(false);
            }
        });
        //绑定事件
        tvcreadtask.setOnClickListener(this);
        ivgoback.setOnClickListener(this);
        getFirstData();
    }

    /*
获取到当前的坐标点 如果没有就用0 0 代替
 */
    private void getLocalPoint() {
        LocationUtils locationUtils = LocationUtils.getInstance();
        String allpoint = locationUtils.getLocations(getBaseContext());
        // The location string is read as "lon,lat"; with fewer than two parts the "0" defaults are
        // kept.
        String[] point = allpoint.split(",");
        if (point.length > 1) {
            //获取到的坐标
            lon = point[0];
            lat = point[1];
            Log.d("转换前", String.format("%s:%s", lon, lat));
            locationUtils.convertAddress(getBaseContext(), Double.parseDouble(lon), Double.parseDouble(lat));
            // Double.parseDouble throws NumberFormatException if either part is not a number.
            Address address = locationUtils.getAddress(getBaseContext(), Double.parseDouble(lon), Double.parseDouble(lat));
            // With no address found, lon and lat keep the raw values from the location string and
            // are sent unconverted.
            if (address != null) {
                String strcity = address.getAdminArea();
                String strxian = address.getSubLocality();
                String strxiao = address.getFeatureName();
                //转换经纬度为百度坐标
                double[] geobaiduPoint = GPSUtil.gps84_To_bd09(Double.parseDouble(lon), Double.parseDouble(lat));
                // The converted pair is rounded by retain6 before being stored back as strings.
                lon = String.valueOf(GPSUtil.retain6(geobaiduPoint[0]));
                lat = String.valueOf(GPSUtil.retain6(geobaiduPoint[1]));
                Log.d("转换后", String.format("%s:%s", lon, lat));
            }
        }

    }

    //获取数据
    public void getFirstData() {
        currentPage = 1;
        MainTask mainTask = new MainTask();
        mainTask.setPushUser("");
        mainTask.setLat(lat);
        mainTask.setLon(lon);
        // The third argument, 1, is the id that case 1 in onHttpResponse handles; pushUser is sent
        // empty.
        FarmHttpRequest.mymaintaskdata(mainTask, currentPage, 1, this);
    }

    public void getMoreData() {
        MainTask mainTask = new MainTask();
        mainTask.setPushUser("");
        mainTask.setLat(lat);
        mainTask.setLon(lon);
        // Sends currentPage as already raised by the load-more listener, with id 2 so the reply is
        // appended.
        FarmHttpRequest.mymaintaskdata(mainTask, currentPage, 2, this);
    }

    /**
     * Builds one MainTask per array element by copying named keys; an empty array gives an empty
     * list, and getString gives null for a key the element lacks.
     */
    private List<MainTask> fromjsonArray(JSONArray jsonArray) {
        List<MainTask> mainTasks = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            MainTask mainTask = new MainTask();
            mainTask.setId(jsonArray.getJSONObject(i).getString("id"));
            mainTask.setCreatedUser(jsonArray.getJSONObject(i).getString("createdUser"));
            mainTask.setCreatedTime(jsonArray.getJSONObject(i).getString("createdTime"));
            mainTask.setDistance(jsonArray.getJSONObject(i).getString("distance"));
            mainTask.setFinishDatatime(jsonArray.getJSONObject(i).getString("finishDatatime"));
            mainTask.setIsmytask(jsonArray.getJSONObject(i).getInteger("ismytask"));
            mainTask.setOneMoney(jsonArray.getJSONObject(i).getString("oneMoney"));
            mainTask.setPushAccount(jsonArray.getJSONObject(i).getString("pushAccount"));
            mainTask.setPushUser(jsonArray.getJSONObject(i).getString("pushUser"));
            mainTask.setTaskContent(jsonArray.getJSONObject(i).getString("taskContent"));
            mainTask.setSurplustime(jsonArray.getJSONObject(i).getString("surplustime"));
            mainTask.setTaskState(jsonArray.getJSONObject(i).getInteger("taskState"));
            mainTask.setTaskfinishtotal(jsonArray.getJSONObject(i).getString("taskfinishtotal"));
            mainTask.setTaskTotal(jsonArray.getJSONObject(i).getInteger("taskTotal"));
            mainTask.setTaskUrl(jsonArray.getJSONObject(i).getString("taskUrl"));
            mainTask.setTaskType(jsonArray.getJSONObject(i).getInteger("taskType"));

            mainTask.setCreatedUser(jsonArray.getJSONObject(i).getString("createdUser"));
            mainTasks.add(mainTask);
        }
        return mainTasks;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvcreadtask:
                // Opens TaskPushActivity, passing an empty string as its second argument.
                CommonUtil.toActivity(this, TaskPushActivity.createIntent(getBaseContext(), ""));
                break;
            case R.id.ivgoback:
                finish();
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestId, String result, Exception error) {
        // A transport error and a null parse result both take the failure path below.
        JSONObject resultobj = error == null ? JSON.parseObject(result) : null;
        if (resultobj == null) {
            Log.e(TAG, "onHttpResponse failed, requestId = " + requestId, error);
            // Only a failed load-more is undone: a page raised from 2 to 3 goes back to 2 and the
            // adapter shows its failed state. A failed first page leaves the screen unchanged.
            if (requestId == 2 && taskMainmineAdapter != null) {
                currentPage -= 1;
                taskMainmineAdapter.loadMoreFail();
            }
            return;
        }
        switch (requestId) {
            case 1:
                JSONArray resultlist = resultobj.getJSONArray("data");
                zuo.biao.library.util.Log.d(TAG, resultlist.toString());
                List<MainTask> mainTasks = fromjsonArray(resultlist);
                // The empty-state view is only ever hidden here, so once a non-empty page has
                // loaded, a later empty refresh leaves it hidden.
                if (mainTasks.size() > 0) {
                    ltnologin.setVisibility(View.GONE);
                }

                // A new adapter and layout manager are created on every first-page reply.
                taskMainmineAdapter = new TaskMainmineAdapter(mainTasks);
                mLinearLayoutManager = new LinearLayoutManager(getBaseContext(),
                        RecyclerView.VERTICAL, false);

                rv_mytask_list.setLayoutManager(mLinearLayoutManager);
                rv_mytask_list.setAdapter(taskMainmineAdapter);
                taskMainmineAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // The page is raised before the request so getMoreData sends the next one;
                        // onHttpResponse lowers it again on failure.
                        currentPage += 1;
                        getMoreData();
                    }
                });
                break;
            case 2:
                List<MainTask> mainTasks2 = fromjsonArray(resultobj.getJSONArray("data"));
                taskMainmineAdapter.addData(mainTasks2);
                // A page shorter than 10 items is treated as the last: 7 rows ends loading, while
                // exactly 10 leaves it open, so a further request may return 0 rows and end it
                // then.
                if (mainTasks2.size() < 10) {
                    taskMainmineAdapter.loadMoreEnd();
                } else {
                    taskMainmineAdapter.loadMoreComplete();
                }
                break;
        }
    }
}

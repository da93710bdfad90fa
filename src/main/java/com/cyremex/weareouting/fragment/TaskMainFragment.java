/*
 * Shows a refreshable, paged list of tasks of the type passed to newInstance, together with the
 * device's coordinates. getLocalPoint runs in onCreateView and fills lon and lat, then
 * onViewCreated binds the views and calls getFirstData, so the coordinates are set before the
 * first request. getFirstData and getMoreData both send a MainTask carrying the type and
 * coordinates. onHttpResponse uses requestType 1 to rebuild the list and 2 to append to it.
 * currentPage is raised by the load-more listener before each request and lowered again by the
 * failure path.
 */
package com.cyremex.weareouting.fragment;

import android.location.Address;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.TaskMainAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.MainTask;
import com.cyremex.weareouting.util.FarmHttpRequest;
import com.cyremex.weareouting.util.GPSUtil;
import com.cyremex.weareouting.util.LocationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TaskMainFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TaskMainFragment extends Fragment  implements OnHttpResponseListener {
    /**
     * Bundle key for the task type; newInstance writes it and onCreate reads it.
     */
    private static final String ARG_PARAM1 = "param1";
    private String TAG="TaskMainFragment";
    /**
     * Default city, replaced only when the address lookup in getLocalPoint returns an address.
     */
    private String city="长沙";
    /**
     * Task type sent with every request; it is 0 when no arguments were set, because Bundle.getInt
     * returns 0 for a missing key.
     */
    private int mType;
    private SwipeRefreshLayout mMainRefresh;
    private LinearLayoutManager mLinearLayoutManager;
    private TaskMainAdapter taskMainAdapter;
    private TabLayout orderlayout;
    private RecyclerView rv_list;
    /**
     * Panel hidden once the first page contains at least one task.
     */
    private LinearLayout ltnologin;

    /**
     * Longitude and latitude kept as strings and sent as they are in each request; both stay null
     * if no location could be read.
     */
    private String lon;
    private String lat;
    private int currentPage=1;



    public TaskMainFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 the task type.
     * @return A new instance of fragment TaskMainFragment.
     */
    public static TaskMainFragment newInstance(int param1) {
        TaskMainFragment fragment = new TaskMainFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getInt(ARG_PARAM1);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Runs before the layout is inflated, so lon and lat are set before onViewCreated sends
        // the first request.
        getLocalPoint();
        return inflater.inflate(R.layout.fragment_taskmain, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ltnologin=(LinearLayout)view.findViewById(R.id.ltnologin);
        orderlayout = (TabLayout) view.findViewById(R.id.orderlayout);
        mMainRefresh = (SwipeRefreshLayout) view.findViewById(R.id.mMainRefresh);
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                getFirstData();
                mMainRefresh.setRefreshing(false);
            }
        });

        getFirstData();
    }

    private void getLocalPoint() {

        LocationUtils locationUtils = LocationUtils.getInstance();
        String locstr = locationUtils.getLocations(super.getContext());
        // The location string is split on commas, longitude first and latitude second; with fewer
        // than two parts nothing is set and requests go out without coordinates.
        String[] locations = locstr.split(",");
        if (locations.length > 1) {
            lon = locations[0];
            lat = locations[1];
            String local = String.format("%s:%s", lon, lat);
            Log.d("转换前", local);
            // Non-numeric parts make Double.parseDouble throw here.
            locationUtils.convertAddress(super.getContext(), Double.parseDouble(lon), Double.parseDouble(lat));
            Address addressmsg = locationUtils.getAddress(super.getContext(), Double.parseDouble(lon), Double.parseDouble(lat));
            // Coordinates are converted only when an address was found; otherwise the values read
            // above are sent unconverted.
            if (addressmsg != null) {
                String province = addressmsg.getAdminArea();
                city = addressmsg.getLocality();
                String section = addressmsg.getSubLocality();
                String detailaddr = addressmsg.getFeatureName();
                // convert WGS-84 coordinates to BD-09
                double[] lonlat = GPSUtil.gps84_To_bd09(Double.parseDouble(lon), Double.parseDouble(lat));

                // Each converted value goes through GPSUtil.retain6 and is stored back as a
                // string, replacing the original reading.
                lon = String.valueOf(GPSUtil.retain6(lonlat[0]));
                lat = String.valueOf(GPSUtil.retain6(lonlat[1]));
                local = String.format("%s:%s", lon, lat);
                Log.d("转换后", local);
            }
        }
    }

    public void getFirstData() {
        // Reset so that, after a refresh, the load-more listener counts up from 1 again.
        currentPage=1;
        MainTask sendtask=new MainTask();
        sendtask.setTaskType(mType);
        sendtask.setLon(lon);
        sendtask.setLat(lat);
        // requestType 1 tells onHttpResponse to rebuild the adapter; the page sent is currentPage,
        // which was just reset to 1.
        FarmHttpRequest.maintaskdata( sendtask,0 , currentPage,  1, this);
    }

    public void getMoreData() {

        MainTask sendtask=new MainTask();
        sendtask.setTaskType(mType);
        sendtask.setLon(lon);
        sendtask.setLat(lat);
        // Same request as getFirstData, but with requestType 2 and the currentPage that the
        // load-more listener has already raised.
        FarmHttpRequest.maintaskdata( sendtask,0, currentPage,  2, this);
    }
    private List<MainTask> fromjsonArray(JSONArray array) {

        List<MainTask> listimage = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            MainTask image = new MainTask();
            // Each field is copied by key from the JSON object; id is kept as a string, and
            // ismytask, taskState, taskType and taskTotal are read as Integer.
            image.setId(array.getJSONObject(i).getString("id"));

            image.setCreatedUser(array.getJSONObject(i).getString("createdUser"));
            image.setCreatedTime(array.getJSONObject(i).getString("createdTime"));
            image.setDistance(array.getJSONObject(i).getString("distance"));
            image.setFinishDatatime(array.getJSONObject(i).getString("finishDatatime"));
            image.setIsmytask(array.getJSONObject(i).getInteger("ismytask"));
            image.setOneMoney(array.getJSONObject(i).getString("oneMoney"));
            image.setPushAccount(array.getJSONObject(i).getString("pushAccount"));
            image.setPushUser(array.getJSONObject(i).getString("pushUser"));
            image.setTaskContent(array.getJSONObject(i).getString("taskContent"));
            image.setSurplustime(array.getJSONObject(i).getString("surplustime"));
            image.setTaskState(array.getJSONObject(i).getInteger("taskState"));
            image.setTaskfinishtotal(array.getJSONObject(i).getString("taskfinishtotal"));
            image.setTaskUrl(array.getJSONObject(i).getString("taskUrl"));
            image.setTaskType(array.getJSONObject(i).getInteger("taskType"));
            image.setCreatedUser(array.getJSONObject(i).getString("createdUser"));
            image.setTaskTotal(array.getJSONObject(i).getInteger("taskTotal"));


            listimage.add(image);
        }

        return listimage;
    }
    @Override
    public void onHttpResponse(int requestType, String response, Exception exception) {

        // A non-null exception, or a reply with no data array, counts as failure.
        JSONObject jsonObject = JSON.parseObject(response);
        if (exception != null || jsonObject == null || jsonObject.getJSONArray("data") == null) {
            // Only a failed load-more is undone. currentPage steps back, for example from 4 to 3,
            // so the next load-more asks for page 4 again; a failed first load leaves the current
            // list as it is.
            if (requestType == 2 && taskMainAdapter != null) {
                currentPage -= 1;
                taskMainAdapter.loadMoreFail();
            }
            return;
        }
        switch (requestType) {

            case 1:// 页面初始化
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                zuo.biao.library.util.Log.d(TAG, jsonArray.toString());
                List<MainTask> taskImages = fromjsonArray(jsonArray);
                // ltnologin is only ever hidden here and never shown again, so it stays hidden
                // even if a later refresh returns no tasks.
                if(taskImages.size()>0)
                {
                    ltnologin.setVisibility(View.GONE);
                }

                // A new adapter and layout manager replace the old ones, discarding every page
                // appended before a refresh.
                taskMainAdapter=new TaskMainAdapter(taskImages);
                mLinearLayoutManager = new LinearLayoutManager(super.getContext(), OrientationHelper.VERTICAL, false);
                rv_list.setLayoutManager(mLinearLayoutManager);
                rv_list.setAdapter(taskMainAdapter);

                taskMainAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {

                        // Raised before getMoreData so that the request carries the next page
                        // number.
                        currentPage += 1;
                        getMoreData();
                    }

                });


                break;

            case 2:
                List<MainTask> moreimage = fromjsonArray(jsonObject.getJSONArray("data"));

                taskMainAdapter.addData(moreimage);
                // Fewer than 10 tasks marks the last page and stops load-more; 10 or more lets the
                // adapter ask for another page.
                if (moreimage.size() < 10) {
                    taskMainAdapter.loadMoreEnd();
                } else {
                    taskMainAdapter.loadMoreComplete();

                }
                break;

        }
    }
}

/*
 * Lists chat groups near the device, filtered by a group name and loaded a page at a time.
 * onViewCreated first reads the device position into lon, lat and localcity, converting it with
 * GPSUtil, and reports it to the server when a token is stored. Only then does it request page 1,
 * so every group query carries the converted coordinates. Search text from the JimGroupSeachEvent
 * bus replaces the name filter and reloads. Responses reach onHttpResponse, where what 1 rebuilds
 * the list and what 2 appends a page, and currentPage is shared between the two paths.
 */
package com.cyremex.weareouting.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.ChatGroupAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import com.cyremex.weareouting.model.JimGroup;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.DeviceInfoModel;
import com.cyremex.weareouting.util.FarmHttpRequest;
import com.cyremex.weareouting.util.GPSUtil;
import zuo.biao.library.util.JSON;
import com.cyremex.weareouting.util.LocationUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendSmallthreeFragment extends Fragment implements OnHttpResponseListener {
    private String TAG = "FriendSmallthreeFragment";
    private SwipeRefreshLayout mMainRefresh;
    private String paramter = "";
    private RecyclerView rv_list;
    private LinearLayout ltnologin;

    /**
     * Longitude and latitude sent with each group query. They stay "0" until getLocationPoint
     * finds a position, and after that they hold the converted values, not the raw fix.
     */
    private String lon = "0";
    private String lat = "0";
    /**
     * City name taken from reverse geocoding; it stays empty if no position is found.
     */
    private String localcity = "";

    private LinearLayoutManager mLinearLayoutManager;

    private ChatGroupAdapter groupAdapter;

    /**
     * One-based page number. getFirstData resets it, the load-more listener raises it, and a null
     * further page lowers it again.
     */
    private int currentPage = 1;
    private TextView tvinfomsg;


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment FriendSmallthreeFragment.
     */
    public static FriendSmallthreeFragment newInstance() {
        FriendSmallthreeFragment fragment = new FriendSmallthreeFragment();
        return fragment;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Handler handler = new Handler(Looper.getMainLooper());
        // Each value posted under JimGroupSeachEvent becomes the group-name filter and reloads
        // from page 1. Observing is tied to this fragment's lifecycle and is set up from a task on
        // the main looper.
        handler.post(() ->
                LiveDataBus.getInstance("JimGroupSeachEvent").observe(this, object -> {
                    paramter = (String) object;
                    getFirstData();
                })
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_friend_smallthree, container, false);
    }

    /**
     * Reads a comma-separated position, reverse-geocodes it to a city, converts the coordinates
     * with GPSUtil and sends them to the server with request code 11. Fields are updated before
     * the token check, so the group list uses the position even when nothing is uploaded.
     */
    public void getLocationPoint(){
        LocationUtils locationUtils=new LocationUtils();
        String locationstr=locationUtils.getLocations(super.getContext());
        // The first field is read as longitude and the second as latitude; a first field of "0"
        // means no position, and lon and lat are left unchanged.
        String[] locat=locationstr.split(",");
        if(locat.length>0&!locat[0].equals("0")){
            lon=locat[0];
            lat=locat[1];

            String cityString=locationUtils.convertAddress(super.getContext(),Double.parseDouble(lon),Double.parseDouble(lat));
            String[] cityArray=cityString.split(",");
            if(cityArray.length>0){
                // The city is the last comma-separated piece of the geocoded address, so an
                // address of three pieces yields the third.
                localcity=cityArray[cityArray.length-1];
            }

            //------------------------------转换坐标--------------------------------------
            //84==>bd09
            double[] bd09gps= GPSUtil.gps84_To_bd09(Double.parseDouble(lon), Double.parseDouble(lat));
            // The converted pair is read as longitude at index 0 and latitude at index 1, matching
            // the argument order.
            double bd09_lon=bd09gps[0];
            double bd09_lat=bd09gps[1];
            bd09_lon=GPSUtil.retain6(bd09_lon);
            bd09_lat=GPSUtil.retain6(bd09_lat);

            // lon and lat now hold the converted and rounded values, and these are what both the
            // position upload and later group queries send.
            lon= String.valueOf(bd09_lon);
            lat=String.valueOf(bd09_lat);



            DeviceInfoModel deviceInfoModel=DeviceInfoModel.getInstance();
            String phonemodel=deviceInfoModel.getPhoneModel();
            // Without a stored token the method returns here, so only the upload is skipped and
            // the local fields stay set.
            if(DataKeeper.getRootSharedPreferences().getString("token","0").equals("0")){
                return ;
            }

            //请求服务器更新当前位置
            FarmHttpRequest.UpdateuserPosition(lon, lat, localcity, phonemodel, 11, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int what, String response, Exception e) {
                    // The callback only logs. It logs when the parsed response is non-null and its
                    // code is "200", and any other outcome is ignored.
                    JSONObject jsonres=JSON.parseObject(response);
                    if(jsonres!=null&&jsonres.getString("code").equals("200")){
                        Log.d("更新用户位置成功",String.format("城市：%s lon:%s lat:%s",localcity,lon,lat));
                    }
                }
            });

        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ltnologin=view.findViewById(R.id.ltnologin);
        mMainRefresh=view.findViewById(R.id.mMainRefresh);
        rv_list=view.findViewById(R.id.rv_list);
        ltnologin=view.findViewById(R.id.ltnologin);
        tvinfomsg=view.findViewById(R.id.tvinfomsg);
        // This runs before any group request so that getFirstData sends the located coordinates
        // rather than the initial "0".
        getLocationPoint();
        //下拉
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstData();
                mMainRefresh.setRefreshing(false);
            }
        });

        if(!DataKeeper.getRootSharedPreferences().getString("token","0").equals("0")){
            ltnologin.setVisibility(View.GONE);
            getFirstData();
        }
    }



    public void getFirstData() {
        currentPage = 1;
        JimGroup group=new JimGroup();
        group.setLat(lat);
        group.setLon(lon);
        // The search text goes out as the group name, together with the current coordinates.
        group.setGroupName(paramter);
        FarmHttpRequest.getGroupList(group, currentPage, 1, this);
    }

    public void getMoreData() {
        JimGroup group=new JimGroup();
        group.setLat(lat);
        group.setLon(lon);
        group.setGroupName(paramter);
        FarmHttpRequest.getGroupList(group, currentPage, 2, this);
    }

    /**
     * Builds one JimGroup per element of the data array. Each id must be a decimal string, because
     * Long.parseLong turns it into a long and throws on anything else, including a missing id.
     */
    private List<JimGroup> fromjsonArray(JSONArray jsonArray){
        List<JimGroup> groupList=new ArrayList<>();
        for(int i=0;i<jsonArray.size();i++){
            String id= jsonArray.getJSONObject(i).getString("id");
            String groupName = jsonArray.getJSONObject(i).getString("groupName");
            String createaccount = jsonArray.getJSONObject(i).getString("createaccount");
            String groupAvatar = jsonArray.getJSONObject(i).getString("groupAvatar");
            String distance=jsonArray.getJSONObject(i).getString("distance");
            String groupDescribe=jsonArray.getJSONObject(i).getString("groupDescribe");
            Boolean groupState=jsonArray.getJSONObject(i).getBoolean("groupState");
            String createdUser=jsonArray.getJSONObject(i).getString("createdUser");
            String createusername=jsonArray.getJSONObject(i).getString("createusername");
            Boolean liveState=jsonArray.getJSONObject(i).getBoolean("liveState");


            JimGroup group = new JimGroup();
            group.setId(Long.parseLong(id));
            group.setGroupName(groupName);
            group.setCreateaccount(createaccount);
            group.setGroupAvatar(groupAvatar);
            group.setDistance(distance);
            group.setGroupDescribe(groupDescribe);
            group.setGroupState(groupState);
            group.setCreatedUser(createdUser);
            group.setLiveState(liveState);
            group.setCreateusername(createusername);


            groupList.add(group);
        }
        return groupList;
    }
    
    
    

    @Override
    public void onHttpResponse(int what, String response, Exception e) {
        if(response==null){
            if(what==2&&groupAdapter!=null){
                currentPage--;
                groupAdapter.loadMoreFail();
            }
            return;
        }
        JSONObject jsonObject= JSON.parseObject(response);
        JSONArray jsonArray=jsonObject.getJSONArray("data");
        // Logs the raw data array of every non-null response.
        zuo.biao.library.util.Log.d(TAG,jsonObject.getString("data"));
        switch (what) {
            case 1:
                List<JimGroup> groupList = fromjsonArray(jsonArray);
                // An empty first page shows the ltnologin panel with a no-live-streams message; a
                // non-empty one hides it again.
                if(groupList.size()<=0){
                    ltnologin.setVisibility(View.VISIBLE);
                    tvinfomsg.setText("还没有直播哦！");
                } else {
                    ltnologin.setVisibility(View.GONE);
                }

                // A new adapter replaces the old one on every first page, so any pages added
                // through load-more are discarded.
                groupAdapter = new ChatGroupAdapter(groupList);
                mLinearLayoutManager = new LinearLayoutManager(super.getContext(), LinearLayoutManager.VERTICAL, false);
                rv_list.setLayoutManager(mLinearLayoutManager);
                rv_list.setAdapter(groupAdapter);
                groupAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // Raised before the request; a null response for that page brings it back,
                        // so retrying asks for the same page.
                        currentPage++;
                        getMoreData();
                    }
                });
                break;
            case 2:
                List<JimGroup> morelist = fromjsonArray(jsonArray);

                groupAdapter.addData(morelist);
                // Fewer than 10 groups ends load-more: 4 groups calls loadMoreEnd, while 10 calls
                // loadMoreComplete and lets another page be requested.
                if (morelist.size() < 10) {
                    groupAdapter.loadMoreEnd();
                } else {
                    groupAdapter.loadMoreComplete();
                }
                break;
        }
    }
}

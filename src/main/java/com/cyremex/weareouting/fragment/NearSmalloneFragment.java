/*
 * Shows nearby farms in a two-column grid that loads ten at a time, filtered by a search term and
 * by the device's position. getFirstData and getMoreData each read the location first, then
 * request a page. getLocationPoint converts the location and, when a user is logged in, uploads
 * it. This fragment is its own HTTP listener, and onHttpResponse tells the two requests apart by
 * request code 1 or 2. currentPage is shared state: the load-more listener raises it before asking
 * for a page, and a failed follow-up page lowers it again. A search term arrives on the
 * "FarmSeachEvent" bus channel and replaces paramter, which every later request sends as the farm
 * name filter.
 */
package com.cyremex.weareouting.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.NearFarmAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import com.cyremex.weareouting.model.Farm;
import com.cyremex.weareouting.model.Product;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.DeviceInfoModel;
import com.cyremex.weareouting.util.FarmHttpRequest;
import com.cyremex.weareouting.util.GPSUtil;
import zuo.biao.library.util.JSON;
import com.cyremex.weareouting.util.LocationUtils;

import java.util.ArrayList;
import java.util.List;

public class NearSmalloneFragment extends Fragment implements OnHttpResponseListener{
    private String TAG="NearSmalloneFragment";
    private RecyclerView rv_list;
    private NearFarmAdapter nearFarmAdapter;
    //实例化控件LinearLayoutManager
    private LinearLayoutManager mLinearLayoutManager;
    private List<Product> datas = new ArrayList<>();
    /**
     * Search term sent as the farm name filter. It stays empty until a search event sets it, and
     * refreshes and later pages keep using it.
     */
    private String paramter="";
    private SwipeRefreshLayout mMainRefresh;
    /**
     * Longitude and latitude are held as strings. They stay "0" until a fix is read; after that
     * they hold the BD09 values as returned through retain6.
     */
    private String lon="0";
    private String lat="0";
    /**
     * City sent with the position upload. It keeps this default until an address lookup yields a
     * city.
     */
    private String localcity="长沙";
    public NearSmalloneFragment() {
        // Required empty public constructor
    }
    public static NearSmalloneFragment newInstance() {
        NearSmalloneFragment fragment = new NearSmalloneFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_nearfarm_list, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is registered from a post to the main looper, so registration runs after
        // onCreate returns. It is bound to the fragment's lifecycle, not the view's, so it stays
        // registered when the view is recreated.
        final Handler uiHandler=new Handler(Looper.getMainLooper());
        uiHandler.post(() -> {
            LiveDataBus.getInstance("FarmSeachEvent").observe(this, object->{
                // The cast assumes this channel carries only String payloads. The term is stored
                // even when no reload follows, so the next refresh or page request uses it.
                paramter=(String)object;
                // A search event reloads only while searchTarget is set, and only the list on
                // screen: a list left behind by an earlier near tab must not take the search and
                // clear the flag. A successful first page clears the flag again.
                if(LiveDataBus.searchTarget==true && isVisible()){
                    Log.d(TAG, "执行搜索");
                    getFirstData();
                }
            });
        });
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView(view);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Reads the current fix as a "lon,lat" string, stores it converted to BD09 and resolves the
     * city. When a token is saved, it also uploads the position. When the first part is "0",
     * nothing changes and lon, lat and localcity keep their last values.
     */
    public void getLocationPoint(){
        LocationUtils locationUtils=new LocationUtils();
        // Each call parses the raw reading again, so lon and lat are overwritten with fresh
        // unconverted values before conversion and are never converted twice.
        String[] points= locationUtils.getLocations(super.getContext()).split(",");
        if(points.length>0 & !points[0].equals("0") ){
            lon=points[0];
            lat=points[1];
            //用经纬度获取位置
            String citys=locationUtils.convertAddress(super.getContext(),Double.parseDouble(lon),Double.parseDouble(lat));
            String[] citysa=citys.split(",");
            // The city is the last comma-separated part of the address, so "A,B,C" gives "C". An
            // empty address gives an empty city.
            if(citysa.length>0)
                localcity=citysa[citysa.length-1];
            //换算84坐标到bd09进行地图显示
            double[] points84_to_bd09=GPSUtil.gps84_To_bd09(Double.parseDouble(lon),Double.parseDouble(lat));
            lon=String.valueOf(GPSUtil.retain6(points84_to_bd09[0]));
            lat=String.valueOf(GPSUtil.retain6(points84_to_bd09[1]));
            DeviceInfoModel deviceInfoModel=DeviceInfoModel.getInstance();
            String deviceInfoStr= deviceInfoModel.getPhoneModel();
            //用户登录后上传位置(设备,城市,lon,lat)
            String tokenstr=DataKeeper.getRootSharedPreferences().getString("token", "0");
            if(tokenstr.equals("0"))
                return;
            // The upload result is only logged; a failed call or a non-200 code changes no state
            // here.
            FarmHttpRequest.UpdateuserPosition(lon, lat, localcity,
                    deviceInfoStr, 11, new OnHttpResponseListener() {
                        @Override
                        public void onHttpResponse(int result, String desc, Exception ex) {
                            JSONObject jsonObject= JSON.parseObject(desc);
                            if(jsonObject!=null && jsonObject.getString("code").equals("200") )
                                Log.d("更新用户位置成功", String.format("城市：%s lon:%s lat:%s", localcity, lon, lat));
                        }
                    });
        }
    }
    /**
     * 初始化布局
     */
    private void initView(View view){
        rv_list=view.findViewById(R.id.rv_list);
        //为刷新控件添加监听器
        mMainRefresh =  view.findViewById(R.id.mMainRefresh);
        // A refresh reloads page one and hides the spinner right after issuing the request, not
        // when the response arrives.
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 调用刷新接口
                getFirstData();
                // 调用结束后，停止加载
                mMainRefresh.setRefreshing(false);
            }
        });
        // While a search is pending, the first load is left to the search event instead of loading
        // an unfiltered list here.
        if(!LiveDataBus.searchTarget){
            getFirstData();
        }
    }
    private int currentPage=1;
    /**
     * Resets paging and requests page 1 of size 10 with request code 1, which makes onHttpResponse
     * rebuild the list. The location is read again first, so a refresh uses the latest position.
     */
    public void getFirstData(){
        getLocationPoint();
        currentPage=1;
        Farm farm=new Farm();
        farm.setFramName(paramter);
        farm.setLat(lat);
        farm.setLon(lon);
        FarmHttpRequest.getFarmList(farm,0,0,1,10,1,NearSmalloneFragment.this);
    }
    /**
     * Requests currentPage, which the load-more listener has already raised, with request code 2
     * so the result is appended. The location is read again here too.
     */
    public void getMoreData(){
        getLocationPoint();
        Farm farm=new Farm();
        farm.setFramName(paramter);
        farm.setLat(lat);
        farm.setLon(lon);
        FarmHttpRequest.getFarmList(farm,0,0,currentPage,10,2,NearSmalloneFragment.this);
    }
    /**
     * Maps each JSON object to a Farm field by field, using the server's key names as spelled, and
     * keeps the array order. An empty array gives an empty list.
     */
    private List<Farm> fromjsonArray(JSONArray array){
        List<Farm> nearfarm=new ArrayList<>();
        Farm item=null;
        for (int i = 0; i < array.size(); i++) {
            item=new Farm();
            item.setId(array.getJSONObject(i).getLong("id"));
            item.setFramName(array.getJSONObject(i).getString("framName"));
            item.setCity(array.getJSONObject(i).getString("city"));
            item.setReadTotal(array.getJSONObject(i).getString("readTotal"));
            item.setDistance(array.getJSONObject(i).getString("distance"));
            item.setFiles(array.getJSONObject(i).getString("files"));
            item.setGeneral(array.getJSONObject(i).getString("general"));
            item.setUsername(array.getJSONObject(i).getString("username"));
            item.setUserAvatar(array.getJSONObject(i).getLong("userAvatar"));
            item.setAddress(array.getJSONObject(i).getString("address"));
            item.setRecommendStatus(array.getJSONObject(i).getBoolean("recommendStatus"));
            nearfarm.add(item);
        }
        return nearfarm;
    }
    /**
     * 网络请求回调
     * @param what
     * @param response
     * @param e
     */
    @Override
    public void onHttpResponse(int what, String response, Exception e) {
        JSONObject jsonObject = JSON.parseObject(response);
        // A null parse or a destroyed view ends here. For a follow-up page the number is stepped
        // back so the next scroll retries the same page: a failed page 3 leaves currentPage at 2,
        // and the next scroll asks for 3 again. A failed first page leaves the old list as it was.
        if(jsonObject==null || getView()==null){
            if(what==2 && nearFarmAdapter!=null){
                currentPage-=1;
                nearFarmAdapter.loadMoreFail();
            }
            return;
        }
        switch (what) {
            case 1:
                List<Farm> nearfarm;
                nearfarm= fromjsonArray(jsonObject.getJSONArray("data"));
                // Each first page replaces the adapter, which drops the appended pages and the old
                // load-more listener, so paging restarts from page 1.
                nearFarmAdapter=new NearFarmAdapter(nearfarm);
                rv_list.setLayoutManager(new GridLayoutManager(super.getContext(),2));
                rv_list.setAdapter(nearFarmAdapter);
                nearFarmAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        //加载更多数据要做的工作，和表示当前页加一
                        currentPage++;
                        getMoreData();
                    }
                });
                // Clearing the flag ends the pending search, so later search events reload only
                // after something sets the flag again.
                LiveDataBus.searchTarget=false;
               break;
            case 2:
                List<Farm> nearfarminfo=fromjsonArray(jsonObject.getJSONArray("data"));
                nearFarmAdapter.addData(nearfarminfo);
                // Fewer than 10 items marks the last page and stops load-more. A full page of 10
                // lets the next scroll ask for another page.
                if(nearfarminfo.size()<10){
                    nearFarmAdapter.loadMoreEnd();
                } else {
                    nearFarmAdapter.loadMoreComplete();
                }
                break;
        }
    }

}

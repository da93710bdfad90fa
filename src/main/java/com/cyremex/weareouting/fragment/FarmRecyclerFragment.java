/*
 * Lists farms around the user's position as a paged, cached list, narrowed by filters that arrive
 * through local broadcasts. initData works out a position: device location first, then the
 * position stored in the "userinfo" preference, then a fixed default. It writes that position back
 * into "userinfo" and reports it to the server. getListAsync reads the coordinates from the same
 * stored "userinfo" and combines them with the current filter fields, so initData must run before
 * the first refresh. A FARM_TYPE_CHANAGE broadcast replaces the filters and reloads, while a
 * DELFARM broadcast only reloads; both receivers are registered in onCreateView and unregistered
 * in onDestroyView.
 */
package com.cyremex.weareouting.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyremex.weareouting.model.Farm;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.util.BaseHttpRecyclerFragment;
import com.cyremex.weareouting.util.DeviceInfoModel;
import com.cyremex.weareouting.util.GPSUtil;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.util.LocationUtils;
import com.cyremex.weareouting.util.MyLocalReceiver;
import com.cyremex.weareouting.view.FarmView;

import java.util.List;

import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.interfaces.AdapterCallBack;
import zuo.biao.library.interfaces.CacheCallBack;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

/**
 * The fragment is its own CacheCallBack and is passed to initCache in onCreateView.
 */
public class FarmRecyclerFragment extends BaseHttpRecyclerFragment<Farm , FarmView,FarmAdapter >implements CacheCallBack<Farm>{
    public static final int RANGE_ALL=0;
    public static final int RANGE_RECOMMEND=1;

    private IntentFilter intentFilter;
    private LocalBroadcastManager localBroadcastManager;
    public static final String ARGUMENT_RANGE = "ARGUMENT_RANGE";
    private MyLocalReceiver myLocalReceiver;
    /**
     * Filter state: type, farmname, searchcity, ismyfarm and farmType start as null or 0. Only a
     * FARM_TYPE_CHANAGE broadcast changes them, and getListAsync reads them.
     */
    private int type=0;
    private String farmname;
    private String searchcity;
    private int ismyfarm=0;
    private int range = 0;
    public static FarmRecyclerFragment createInstance(int range){
        FarmRecyclerFragment farmRecyclerFragment = new FarmRecyclerFragment();
        Bundle bundle=new Bundle();
        bundle.putInt(ARGUMENT_RANGE,range);
        farmRecyclerFragment.setArguments(bundle);
        return farmRecyclerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        argument = getArguments();
        if (argument != null) {

            // A missing key keeps the current range, which is 0.
            range = argument.getInt(ARGUMENT_RANGE, range);
        }
        initCache(this);
        initView();
        initData();
        initEvent();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        myLocalReceiver = new MyLocalReceiver();
        myLocalReceiver.addWinListener(new MyLocalReceiver.WinEvent() {
            @Override
            public void DoEvent(Context context, Intent intent) {
                // The type extra arrives as a string and is parsed to an int; if it is absent the
                // type becomes 0, and a non-numeric string throws NumberFormatException.
                String typestr=intent.getStringExtra("type");
                type =typestr==null?0:Integer.parseInt(typestr);
                // An absent name or city extra becomes null, and getListAsync puts that null into
                // the Farm filter as it is.
                farmname = intent.getStringExtra("farmname");
                searchcity = intent.getStringExtra("city");
                ismyfarm = intent.getIntExtra("ismy",0);
                farmType=intent.getIntExtra("farmType",0);
                // Every filter is overwritten on each broadcast, so an extra that is left out
                // resets its filter to null or 0 instead of keeping the old value.
                FarmRecyclerFragment.super.onRefresh();
            }
        });
        intentFilter = new IntentFilter();
        intentFilter.addAction("FARM_TYPE_CHANAGE");
        localBroadcastManager.registerReceiver(myLocalReceiver, intentFilter);
        srlBaseHttpRecycler.autoRefresh();
        myLocalReceiverTwo = new MyLocalReceiver();
        myLocalReceiverTwo.addWinListener(new MyLocalReceiver.WinEvent() {
            @Override
            public void DoEvent(Context context, Intent intent) {
                // A DELFARM broadcast reloads the list with the current filters unchanged.
                FarmRecyclerFragment.super.onRefresh();
            }
        });
        // A new IntentFilter object is created rather than the first one being changed, so the
        // FARM_TYPE_CHANAGE registration keeps its own filter; only the field now points at the
        // DELFARM filter.
        intentFilter = new IntentFilter();
        intentFilter.addAction("DELFARM");
        localBroadcastManager.registerReceiver(myLocalReceiverTwo, intentFilter);
        return view;
    }
    public void initView(){
        super.initView();

    }

    @Override
    public void setList(final List<Farm> list) {
        setList(new AdapterCallBack<FarmAdapter>() {
            @Override
            public FarmAdapter createAdapter() {
                return new FarmAdapter(context);
            }

            @Override
            public void refreshAdapter() {
                adapter.refresh(list);
            }
        });
    }
    /**
     * initData works out this position; as strings, the values go into the stored user record and
     * into the position update request.
     */
    private String lon="";
    private  String lat="";
    private  String city="";
    private int farmType=0;
    @Override
    public void initData() {
        super.initData();

        LocationUtils locationUtils=new LocationUtils();
        String locStr = locationUtils.getLocations(context);
        // The location string is split on commas, with the first part used as longitude and the
        // second as latitude, so "116.4,39.9" gives lon "116.4" and lat "39.9".
        String []llStr=locStr.split(",");
        if (llStr.length>0){
            lon=llStr[0];
            lat=llStr[1];
            String addrStr= locationUtils.convertAddress(context,Double.parseDouble(lon),Double.parseDouble(lat));
          // The city is the last comma-separated part of the address, so "a,b,c" gives "c".
          String [] cityStr=addrStr.split(",");
            if (cityStr.length>0) {
                city=cityStr[cityStr.length-1];

            }

            // The coordinates are replaced by the result of gps84_To_bd09 passed through retain6,
            // so the stored and sent pair is the converted one; the fallback values below are used
            // as given.
            double[] gg=  GPSUtil.gps84_To_bd09(Double.parseDouble(lon),Double.parseDouble(lat));
            lon= String.valueOf(GPSUtil.retain6(gg[0]));
            lat= String.valueOf(GPSUtil.retain6(gg[1]));
        }
        if (city==""){
            // no city from the device location: fall back to the stored user position, then to a default
            ImUser member = JSON.parseObject(DataKeeper.getRootSharedPreferences().getString("userinfo", ""), ImUser.class);
            // The stored position is used only when city, lon and lat are all non-empty; if any is
            // missing, all three take the fixed defaults together.
            if (member.getCity()!=null && !member.getCity().equals("") && !member.getLon().equals("") && !member.getLat().equals("")) {
                city = member.getCity();
                lon = member.getLon();
                lat = member.getLat();
            }else {
                city = "北京";
                lon = "116.395645038";
                lat = "39.9299857781";
            }

        }
        // The chosen position is written back into the "userinfo" JSON, the same record that
        // getListAsync and GroupFrament's onCreateView read coordinates from.
        SharedPreferences userdata = DataKeeper.getRootSharedPreferences();
        ImUser imUser = JSON.parseObject(userdata.getString("userinfo", ""), ImUser.class);
        imUser.setCity(city);
        imUser.setLon(lon);
        imUser.setLat(lat);
        String usstr= com.alibaba.fastjson.JSON.toJSONString(imUser);
        SharedPreferences.Editor editor1= userdata.edit();
        editor1.putString("userinfo",usstr);
        // commit writes the preference synchronously before initData continues.
        editor1.commit();
        String phoneModel=DeviceInfoModel.getInstance().getPhoneModel();
        // The server receives the final lon, lat and city together with the phone model. Only a
        // reply with code "200" is logged; a failed or empty reply is ignored and the request is
        // not retried.
        HttpRequest.UpdateuserPosition(lon,lat,city,phoneModel,11, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                com.alibaba.fastjson.JSONObject js= JSON.parseObject(resultJson);
                if (js != null && "200".equals(js.getString("code"))){
                    Log.d("更新用户位置成功",String.format("城市：%s lon:%s lat:%s",city,lon,lat));

                }
            }
        });
    }


    @Override
    public void getListAsync(int page) {

                // The request filter is rebuilt on every page load from the current filter fields.
                Farm farm=new Farm();
        farm.setCity(searchcity);
        farm.setFramName(farmname);
        // The coordinates come from the stored record, not from the lon and lat fields, so they
        // are whatever initData last committed.
        ImUser member = JSON.parseObject(DataKeeper.getRootSharedPreferences().getString("userinfo", ""), ImUser.class);

                farm.setLon(member.getLon());
                farm.setLat(member.getLat());
                farm.setFramType(farmType);
                // ismyfarm and type are sent along with the filter; the page index is sent plus
                // one and negated, so page 2 goes out as 3 and -2.
                HttpRequest.getFarmList(farm,ismyfarm,type,page+1, -page,this);
    }


    @Override
    public List<Farm> parseArray(String json) {
        return JSON.parseArray(json, Farm.class);
    }

    @Override
    public Class<Farm> getCacheClass() {
        return Farm.class;
    }

    @Override
    public String getCacheId(Farm data) {
        // A null farm has no cache id; otherwise the id is turned into a string, so 15 becomes
        // "15".
        return data == null ? null : "" + data.getId();
    }

    @Override
    public int getCacheCount() {
        // Reports a cache size of 10 entries to the base class, half of what the other lists here
        // use.
        return 10;
    }

    @Override
    public String getCacheGroup() {
        // The group depends only on range, so lists loaded with different broadcast filters share
        // one group, "range=0" by default.
        return "range=" + range;
    }


    @Override
    public void initEvent() {
        super.initEvent();


    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onDestroyView() {
        // Each receiver is checked on its own, so one that was never created is skipped while the
        // other is still unregistered.
        if (localBroadcastManager != null) {
            if (myLocalReceiver != null) {
                localBroadcastManager.unregisterReceiver(myLocalReceiver);
            }
            if (myLocalReceiverTwo != null) {
                localBroadcastManager.unregisterReceiver(myLocalReceiverTwo);
            }
        }
        super.onDestroyView();
    }

    /**
     * The second receiver handles DELFARM broadcasts; it is assigned in onCreateView and removed
     * in onDestroyView.
     */
    private MyLocalReceiver myLocalReceiverTwo;
}

/** FarmRecyclerFragment's adapter: a FarmView a place (adapter.FarmAdapter is the program's list of one's own places). */
class FarmAdapter extends BaseAdapter<Farm, FarmView> {
    /**
     * The constructor is package-private, so only code in this package, such as setList above, can
     * build the adapter.
     */
    FarmAdapter(Activity context) {
        super(context);
    }

    @Override
    public FarmView createView(int viewType, ViewGroup parent) {
        return new FarmView(context, parent);
    }
}

/*
 * Shows the user's current city and coordinates and lets them switch to a recommended city.
 * initData reads a comma-separated location from LocationUtils and reverse-geocodes it to a city
 * name. It converts the coordinates with GPSUtil, or, when no city is found, falls back to the
 * location stored in the "userinfo" preference JSON or to a fixed default. The chosen values are
 * displayed, uploaded through HttpRequest.UpdateuserPosition and written back into "userinfo". A
 * second request fills citylist and the flow layout with city tags; tapping a tag stores that city
 * in "userinfo", sends the local broadcast "DELFARM" and closes the screen.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.City;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.util.ClickUtil;
import com.cyremex.weareouting.util.DeviceInfoModel;
import com.cyremex.weareouting.util.GPSUtil;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.util.LocationUtils;
import com.cyremex.weareouting.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

/**
 * 定位
 */
public class MyLocationActivity extends BaseActivity {
    /**
     * Builds the explicit intent that opens this screen; it carries no extras.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MyLocationActivity.class);
        return intent;
    }

    /**
     * Obtained in onCreate after initData; it is only used from tag clicks, which can happen only
     * after the recommendation response arrives.
     */
    private LocalBroadcastManager localBroadcastManager;

    private FlowLayout specificationsChoiceFlowlayout;

    private TextView tvcity;
    private EditText tvlon;
    private EditText tvlat;

    /**
     * Filled by the recommended-city response; tag click handlers search it by name to get the
     * coordinates for the tapped city.
     */
    List<City> citylist = new ArrayList<>();

    /**
     * city, lon and lat are fields rather than locals because the upload callback reads them after
     * initData has returned.
     */
    private String city = "";
    private String lon = "";
    private String lat = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        // initView must run first because initData writes into the text views it looks up.
        initView();
        initData();

        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void initView() {
        tvcity = findView(R.id.tvcity);
        tvlon = findView(R.id.tvlon);
        tvlat = findView(R.id.tvlat);
        specificationsChoiceFlowlayout = (FlowLayout)findViewById(R.id.flowlayout_specifications_choice);
    }

    @Override
    public void initData() {

        LocationUtils SpinUtil = new LocationUtils();
        String location = SpinUtil.getLocations(context);

        // The location string is read as "lon,lat", e.g. "116.4,39.9" gives lon "116.4" and lat
        // "39.9".
        String[] arr = location.split(",");
        if(arr.length>0){
            lon = arr[0];
            lat = arr[1];
            String address = SpinUtil.convertAddress(context,Double.parseDouble(lon),Double.parseDouble(lat));
            String[] addressArry = address.split(",");
            if(addressArry.length>0)
            {
                // The city is taken as the last comma-separated part of the address string from
                // convertAddress.
                city = addressArry[addressArry.length - 1];
            }
            // 转为百度经纬度
            double[] latlon =  GPSUtil.gps84_To_bd09(Double.parseDouble(lon),Double.parseDouble(lat));
            // Only this branch converts and rounds coordinates; values from the stored user or the
            // default below are shown and uploaded unchanged.
            lon = String.valueOf(GPSUtil.retain6(latlon[0]));
            lat = String.valueOf(GPSUtil.retain6(latlon[1]));
        }
        // Reached when reverse geocoding produced no city name.
        if("".equals(city))
        {
            SharedPreferences sp = DataKeeper.getRootSharedPreferences();
            String user = sp.getString("userinfo", "");
            ImUser imUser =  JSON.parseObject(user, ImUser.class);
            // If any one of the stored city, lon or lat is empty, all three are replaced by the
            // default, so stored and default values are never mixed.
            if(imUser.getCity().equals("")||imUser.getLon().equals("")||imUser.getLat().equals("") )
            {
                city = "北京";
                lon = "116.395645038";
                lat = "39.9299857781";
            }
            else{
                city = imUser.getCity();
                lon = imUser.getLon();
                lat = imUser.getLat();
            }

        }
        tvcity.setText(city);
        tvlon.setText(lon);
        tvlat.setText(lat);
        String deviceModel = DeviceInfoModel.getInstance().getPhoneModel();
        // 上传用户城市、经纬度
        HttpRequest.UpdateuserPosition(lon, lat, city,deviceModel,1,
                new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {

                        // Only code "200" is treated as success, and then only for the log line.
                        JSONObject jsonObject = JSON.parseObject(resultJson);
                        String code = jsonObject == null ? null : jsonObject.getString("code");
                        if("200".equals(code))
                        {
                            Log.d("更新用户位置成功",String.format("城市：%s lon:%s lat:%s",city,lon,lat));

                        }
                        // 更新本地 用户 城市、经纬度
                        SharedPreferences sp = DataKeeper.getRootSharedPreferences();
                        String user = sp.getString("userinfo", "");
                        ImUser imUser =  JSON.parseObject(user, ImUser.class);
                        imUser.setCity(city);
                        imUser.setLon(lon);
                        imUser.setLat(lat);
                        String userinfo = com.alibaba.fastjson.JSON.toJSONString(imUser);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("userinfo", userinfo);
                        // commit writes synchronously, so the updated JSON is readable as soon as
                        // the callback returns.
                        editor.commit();
                    }
                });

        // 推荐城市
        HttpRequest.recommendcity(12, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                JSONObject jsonObject = JSON.parseObject(resultJson);
                // An unparseable or empty response leaves the flow layout untouched.
                if(jsonObject == null)
                {
                    return;
                }
                String code = jsonObject.getString("code");
                if(code.equals("200"))
                {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    ArrayList<String> arrayList = new ArrayList<String>();
                    // Each entry must have cityCnname, lon and lat; the name is shown as a tag and
                    // the full City goes into citylist for lookup on click.
                    for(int i=0;i<jsonArray.size();i++)
                    {
                        JSONObject object = (JSONObject)jsonArray.getJSONObject(i);

                        Log.d("城市名称",object.getString("cityCnname"));
                        String cityname = object.getString("cityCnname");
                        String cityLon = object.getString("lon");
                        String cityLat = object.getString("lat");
                        arrayList.add(cityname);
                        City ct = new City();
                        ct.setLat(cityLat);
                        ct.setLon(cityLon);
                        ct.setCityname(cityname);
                        citylist.add(ct);
                    }
                    setSpecificationsChoiceFlowlayoutData(arrayList);
                }
            }
        });
    }


    /**
     * 动态的给流式布局添加标签
     * @param labelStr 城市名称列表
     */
    private void setSpecificationsChoiceFlowlayoutData(ArrayList<String> labelStr) {
        // A null or empty list hides the layout instead of showing it empty.
        if (labelStr != null && labelStr.size() > 0) {
            LayoutInflater layoutInflater = LayoutInflater.from(MyLocationActivity.this);
            // Old tags are cleared so a repeated call replaces the tags instead of appending to
            // them.
            specificationsChoiceFlowlayout.removeAllViews();
            for (final String str:labelStr) {
                final TextView textView = (TextView)layoutInflater.inflate(R.layout.tag_gray_circular_textview,
                        specificationsChoiceFlowlayout,false);
                // The tag stores the city name, which the click handler reads back to find the
                // matching City.
                textView.setTag(str);
                textView.setText(str);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ClickUtil.isFastClick suppresses repeated taps.
                        if (ClickUtil.isFastClick()) {
                            return;
                        }
                        String cityname = (String)textView.getTag();
                        for(City ct:citylist)
                        {
                            // Matching is by exact city name, so the tag text and the citylist
                            // name must agree.
                            if(ct.getCityname().equals(cityname)){
                                SharedPreferences sp = DataKeeper.getRootSharedPreferences();
                                String user = sp.getString("userinfo", "");
                                ImUser imUser =  JSON.parseObject(user, ImUser.class);
                                imUser.setCity(ct.getCityname());
                                imUser.setLon(ct.getLon());
                                imUser.setLat(ct.getLat());
                                String userinfo = com.alibaba.fastjson.JSON.toJSONString(imUser);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("userinfo", userinfo);
                                editor.commit();
                                Intent fintent = new Intent();
                                Bundle fbundle = new Bundle();
                                // The bundle is empty; the newly chosen city reaches other
                                // components only through "userinfo", which is committed just
                                // before.
                                fintent.putExtras(fbundle);
                                fintent.setAction("DELFARM");
                                localBroadcastManager.sendBroadcast(fintent);
                                MyLocationActivity.this.finish();
                            }
                        }


                    }
                });
                specificationsChoiceFlowlayout.addView(textView);
            }
            specificationsChoiceFlowlayout.setVisibility(View.VISIBLE);

        } else {
            specificationsChoiceFlowlayout.setVisibility(View.GONE);
        }
    }

    /**
     * Left empty; all listeners are attached in initView and initData.
     */
    @Override
    public void initEvent() {

    }

}

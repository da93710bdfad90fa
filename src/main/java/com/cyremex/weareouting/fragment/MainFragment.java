/*
 * Drives the home screen: once the layout is inflated it binds the views, resolves a location,
 * sends several requests through FarmHttpRequest and fills the screen as each reply reaches
 * onHttpResponse, which branches on the request code. Two farm ViewPagers are each split into at
 * most two pages of six. A top banner ViewPager is advanced by a Timer whose ticks are posted
 * through a Handler, and one advert image is loaded with Glide. The banner state (sList,
 * realPosition, realPositionCount, mShufflingAdapte and the dot row) is shared by banner(), its
 * page listener and the timer runnable; the timer is cancelled in onStop and rebuilt in onStart
 * once a banner exists. A motto picked by weekday fills tvsenders unless the version reply
 * replaces it.
 */
package com.cyremex.weareouting.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.FarmfortypeActivity;
import com.cyremex.weareouting.activity.SeachActivity;
import com.cyremex.weareouting.activity.ShopingActivity;
import com.cyremex.weareouting.adapter.NearFarmAdapter;
import com.cyremex.weareouting.adapter.ShufflingAdapter;
import com.cyremex.weareouting.adapter.TjFarmPagerAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import com.cyremex.weareouting.model.Farm;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.DeviceInfoModel;
import com.cyremex.weareouting.util.FarmHttpRequest;
import com.cyremex.weareouting.util.GPSUtil;
import zuo.biao.library.util.JSON;
import com.cyremex.weareouting.util.LocationUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the listener both for every request it sends and for taps on the menu images, the
 * search box and the cart icon.
 */
public class MainFragment extends Fragment  implements OnHttpResponseListener, View.OnClickListener {
    private String TAG="MainFragment";
    private LinearLayout mLinearLayout;
    private ViewPager vptjlist;
    private ViewPager vptjtwolist;
    private NearFarmAdapter farmFirstAdapter;
    private NearFarmAdapter farmSecondAdater;
    private ViewPager mShuffling;
    private ShufflingAdapter mShufflingAdapte;
    private ImageView msidle;
    private ImageView menutwoimg;
    private ImageView menufourimg;
    private ImageView menuthreeimg;
    private ImageView menuoneimg;
    private ImageView secondmenutwoimg;
    private ImageView secondmenufourimg;
    private ImageView secondmenuthreeimg;
    private ImageView secondmenuoneimg;
    private TextView actionsearch;
    private ImageView chatmessage;
    private ScrollView svcontent;
    private TextView tvsenders;
    /**
     * 创建一个Fragment
     */
    public static MainFragment newInstance() {
        // The arguments are an empty Bundle, and nothing in this class reads them.
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before any request is sent, since replies write to vptjlist,
        // vptjtwolist, msidle, tvsenders and the dot rows.
        vptjlist=view.findViewById(R.id.vptjlist);
        vptjtwolist=view.findViewById(R.id.vptjtwolist);
        msidle=view.findViewById(R.id.msidle);
        menutwoimg=view.findViewById(R.id.menutwoimg);
        svcontent=view.findViewById(R.id.svcontent);
        menuthreeimg=view.findViewById(R.id.menuthreeimg);
        menufourimg=view.findViewById(R.id.menufourimg);
        menuoneimg=view.findViewById(R.id.menuoneimg);
        tvsenders=view.findViewById(R.id.tvsenders);
        secondmenutwoimg=view.findViewById(R.id.secondmenutwoimg);
        secondmenuthreeimg=view.findViewById(R.id.secondmenuthreeimg);
        secondmenufourimg=view.findViewById(R.id.secondmenufourimg);
        secondmenuoneimg=view.findViewById(R.id.secondmenuoneimg);
        actionsearch=view.findViewById(R.id.actionsearch);
        chatmessage=view.findViewById(R.id.chatmessage);
        tjonepoints=view.findViewById(R.id.tjonepoints);
        tjtwopoints=view.findViewById(R.id.tjtwopoints);
        vptjtwolist=view.findViewById(R.id.vptjtwolist);
        menutwoimg.setOnClickListener(this);
        menuthreeimg.setOnClickListener(this);
        menufourimg.setOnClickListener(this);
        menuoneimg.setOnClickListener(this);
        secondmenutwoimg.setOnClickListener(this);
        secondmenuthreeimg.setOnClickListener(this);
        secondmenufourimg.setOnClickListener(this);
        secondmenuoneimg.setOnClickListener(this);
        actionsearch.setOnClickListener(this);
        chatmessage.setOnClickListener(this);
         //定位
        getLocationPoint();
        //获取推荐农庄
        Farm farm=new Farm();
        // getLocationPoint runs first, so lon and lat already hold the converted coordinates, or
        // the "0" defaults, when they are copied into this Farm; the same Farm is reused for both
        // list requests.
        farm.setFramName("");
        farm.setLon(lon);
        farm.setLat(lat);
        // The numbers 1, 2, 3, 4 and 6 passed just before the listener in these calls line up with
        // the cases handled in onHttpResponse.
        FarmHttpRequest.getRecommendFarmList(farm,0,1,12,1,this);
         //获取近期访问农庄
        FarmHttpRequest.getRecommendFarmList(farm,2,1,12,2,this);
        //获取顶置轮播图
        FarmHttpRequest.getBannerImgByCode("1",3,this);
        //获取首页轮播图
        FarmHttpRequest.getBannerImgByCode("2",4,this);
        //获取最新版本信息
        FarmHttpRequest.getAndroidVersion(6,this);

        // Eight mottos are added in a fixed order, and the weekday lookup below indexes into this
        // list.
        mottos.add("\u65c5\u6e38\uff0c\u662f\u4e00\u79cd\u5fc3\u610f\u76f8\u901a\u7684\u6267\u624b\u3002\u5982\u6b64\uff0c\u624d\u53ef\u6709\u539a\u7e41\u7684\u4eab\u53d7\u4e0e\u6536\u83b7\u3002");
        mottos.add("\u6ca1\u6709\u65c5\u884c\u7684\u751f\u6d3b\uff0c\u53ea\u80fd\u79f0\u4e4b\u4e3a\u751f\u5b58\u3002\u4e00\u751f\u4e2d\u81f3\u5c11\u8981\u6709\u4e24\u6b21\u51b2\u52a8\uff0c\u4e00\u6b21\u4e3a\u594b\u4e0d\u987e\u8eab\u7684\u7231\u60c5\uff0c\u4e00\u6b21\u4e3a\u8bf4\u8d70\u5c31\u8d70\u7684\u65c5\u884c\u3002");
        mottos.add("\u4e00\u4e2a\u4eba\u5728\u65c5\u884c\u65f6\u5fc5\u987b\u5e26\u4e0a\u77e5\u8bc6\uff0c\u5982\u679c\u4ed6\u60f3\u5e26\u56de\u77e5\u8bc6\u7684\u8bdd\u3002");
        mottos.add("\u5982\u679c\u95ee\u6211\u65c5\u884c\u7684\u610f\u4e49\u662f\u4ec0\u4e48\uff0c\u6211\u4e5f\u4e0d\u77e5\u9053\uff0c\u5047\u5982\u4f60\u8fd8\u6ca1\u6709\u51fa\u53d1\uff0c\u4e0d\u5982\u4e00\u8d77\u8d70\u8d70\u3002");
        mottos.add("\u4f5c\u4e3a\u65c5\u4eba\uff0c\u4ed6\u5f97\u6709\u9a74\u4e00\u6837\u7684\u80cc\uff0c\u4ee5\u8d1f\u5168\u90e8\u884c\u88c5\u3002\u72d7\u4e00\u6837\u7684\u820c\u5934\uff0c\u4ee5\u732e\u6bb7\u52e4\uff1b\u732a\u4e00\u6837\u7684\u8033\u6735\uff0c\u95fb\u767e\u800c\u4e0d\u8bf4\u4e00\u3002");
        mottos.add("\u65c5\u6e38\u53ea\u662f\u4e00\u79cd\u5145\u7535\u65b9\u5f0f\uff0c\u4e0d\u80fd\u5e2e\u4f60\u5fd8\u8bb0\u6240\u6709\u7684\u70e6\u607c\uff0c\u53ea\u662f\u5f53\u4f60\u518d\u56de\u5230\u539f\u5730\u65f6\uff0c\u53ef\u4ee5\u66f4\u597d\u7684\u524d\u884c\u3002");
        mottos.add("\u65c5\u6e38\u4e0d\u5728\u4e4e\u7ec8\u70b9\uff0c\u800c\u662f\u5728\u610f\u9014\u4e2d\u7684\u4eba\u548c\u4e8b\u8fd8\u6709\u90a3\u4e9b\u7f8e\u597d\u7684\u8bb0\u5fc6\u548c\u666f\u8272\u3002");
        mottos.add("\u4e5f\u8bb8\u6709\u90a3\u4e48\u4e00\u5929\uff0c\u6211\u4f1a\u7559\u4e00\u5934\u9f50\u8170\u7684\u957f\u53d1\u62d6\u7740\u884c\u674e\u7bb1\uff0c\u4e00\u4e2a\u4eba\u65c5\u884c\uff0c\u4e00\u4e2a\u4eba\uff0c\u4ec0\u4e48\u4e5f\u65e0\u6240\u8c13\u3002");
        //获得显示每日经典星期
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so only indexes 1 to 7
        // are reached here; a Wednesday gives 4 and shows the fifth motto added above.
        int day_week = calendar.get(Calendar.DAY_OF_WEEK);
        tvsenders.setText(mottos.get(day_week));
    }



    @Override
    public void onStart() {
        super.onStart();
        // timer is non-null only after banner() has run, so the restart waits until the first
        // banner reply has built mShuffling and its adapter.
        if (timer != null) {
            startBannerTimer();
        }
    }



    @Override
    public void onStop() {
        super.onStop();
        // Cancelling stops ticks while the fragment is not visible, and the Timer reference is
        // kept so that onStart can tell a banner exists and restart it.
        if( timer!=null){
            timer.cancel();
        }

    }
   //获取当前定位位置
    String lon="0";
    String lat="0";
    /**
     * This is the fallback city name, replaced when a fix is found by the last comma-separated
     * field of the reverse lookup.
     */
    String localcity="\u957f\u6c99";
    /**
     * Reads a "lon,lat" string from LocationUtils and, when the first field is not "0", resolves a
     * city, converts the coordinates with GPSUtil.gps84_To_bd09 and retain6, and uploads them with
     * the phone model if a token is stored. With no fix, lon, lat and localcity keep their
     * defaults and nothing is sent.
     */
    public void getLocationPoint(){
        LocationUtils locationUtils=new LocationUtils();
        String  result=locationUtils.getLocations(super.getContext());
        String[] loggps = result.split(",");
        // A result such as "0,0" fails this test and leaves every default in place.
        if(loggps.length>0&!loggps[0].equals("0")){
            lon=loggps[0];
            lat=loggps[1];
            // The reverse lookup uses the raw coordinates, before the conversion below replaces
            // lon and lat.
            String locationResult=locationUtils.convertAddress(super.getContext(),Double.parseDouble(lon),Double.parseDouble(lat));
            String[] locationsResult = locationResult.split(",");
            if(locationsResult.length>0){
                // The last field is taken as the city; for example, a lookup result of "A,B,C"
                // gives "C".
                localcity=locationsResult[locationsResult.length-1];
            }
            // retain6 is applied to each converted value before it is stored back as a string.
            double[] julocation=GPSUtil.gps84_To_bd09(Double.parseDouble(lon),Double.parseDouble(lat));
            lon=String.valueOf(GPSUtil.retain6(julocation[0]));
            lat=String.valueOf(GPSUtil.retain6(julocation[1]));
            String phonemodel = DeviceInfoModel.getInstance().getPhoneModel();
            SharedPreferences preferences= DataKeeper.getRootSharedPreferences();
            // A missing token reads as "0" and ends the method here, so coordinates are still
            // updated locally but no upload is made.
            String token= preferences.getString("token","0");
            if(token.equals("0")){
                return;
            }
            // This call has its own listener instead of the fragment, so its reply never goes
            // through onHttpResponse.
            FarmHttpRequest.UpdateuserPosition(lon,lat,localcity,phonemodel,11,new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestCode, String result, Exception exception) {
                    // A reply that does not parse to an object is ignored, and a code of "200"
                    // only writes a debug log with the city and converted coordinates.
                    com.alibaba.fastjson.JSONObject json= zuo.biao.library.util.JSON.parseObject(result);
                    if(json!=null){
                        String resultCode=json.getString("code");
                        if(resultCode.equals("200")){
                            Log.d("\u66f4\u65b0\u7528\u6237\u4f4d\u7f6e\u6210\u529f",String.format("\u57ce\u5e02\uff1a%s lon:%s lat:%s",localcity,lon,lat));
                        }
                    }
                }
            });
        }
    }


    /**
     * Filled in onViewCreated and read by weekday index.
     */
    private List<String> mottos=new ArrayList< String>();
    /**
     * menutwoimg opens no screen itself: it posts "1" on the LiveDataBus channel
     * "MainActivityEvent" for whatever observes it. The other menu images open FarmfortypeActivity
     * with a fixed category label, the search box opens SeachActivity and the cart icon opens
     * ShopingActivity. Each branch casts getContext() to Activity, so the fragment must be hosted
     * by an Activity.
     */
    public void onClick(View paramView) {
        switch(paramView.getId()){
            case R.id.menutwoimg://旅游贴士
                LiveDataBus.getInstance("MainActivityEvent").postValue("1");
                break;
            case R.id.menuthreeimg://酒店民宿
                CommonUtil.toActivity((Activity) super.getContext(),
                        FarmfortypeActivity.createIntent(super.getContext(),"\u9152\u5e97\u6c11\u5bbf"));
                break;
            case R.id.menufourimg://餐饮美食
                CommonUtil.toActivity((Activity) super.getContext(),
                        FarmfortypeActivity.createIntent(super.getContext(),"\u9910\u996e\u7f8e\u98df"));
                break;
            case R.id.menuoneimg://电影娱乐
                CommonUtil.toActivity((Activity) super.getContext(),
                        FarmfortypeActivity.createIntent(super.getContext(),"\u7535\u5f71\u5a31\u4e50"));
                break;
            case R.id.secondmenutwoimg://超市便利店
                CommonUtil.toActivity((Activity) super.getContext(),
                        FarmfortypeActivity.createIntent(super.getContext(),"\u8d85\u5e02\u4fbf\u5229\u5e97"));
                break;
            case R.id.secondmenuthreeimg://专卖店
                CommonUtil.toActivity((Activity) super.getContext(),
                        FarmfortypeActivity.createIntent(super.getContext(),"\u4e13\u5356\u5e97"));
                break;
            case R.id.secondmenufourimg://美容美发
                CommonUtil.toActivity((Activity) super.getContext(),
                        FarmfortypeActivity.createIntent(super.getContext(),"\u7f8e\u5bb9\u7f8e\u53d1"));
                break;
            case R.id.secondmenuoneimg://修理维护
                CommonUtil.toActivity((Activity) super.getContext(),
                        FarmfortypeActivity.createIntent(super.getContext(),"\u4fee\u7406\u7ef4\u62a4"));
                break;
            case R.id.actionsearch://搜索框
                CommonUtil.toActivity((Activity) super.getContext(),
                        SeachActivity.createIntent(super.getContext(),1),-1, false);
                break;
            case R.id.chatmessage://跳转购物车
                CommonUtil.toActivity((Activity) super.getContext(),
                        ShopingActivity.createIntent(super.getContext(),"0"));
                break;
        }
    }
    /**
     * Copies the listed keys of each JSON object into a new Farm, keeping array order; an empty
     * array yields an empty list.
     */
    private List<Farm> fromjsonArray( JSONArray jsonArray){
        List<Farm> tempFarmArr=new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            Farm tempfarm=new Farm();
            tempfarm.setId(jsonArray.getJSONObject(i).getLong("id"));
            tempfarm.setFramName(jsonArray.getJSONObject(i).getString("framName"));
            tempfarm.setCity(jsonArray.getJSONObject(i).getString("city"));
            tempfarm.setReadTotal(jsonArray.getJSONObject(i).getString("readTotal"));
            tempfarm.setDistance(jsonArray.getJSONObject(i).getString("distance"));
            tempfarm.setFiles(jsonArray.getJSONObject(i).getString("files"));
            tempfarm.setGeneral(jsonArray.getJSONObject(i).getString("general"));
            tempfarm.setUsername(jsonArray.getJSONObject(i).getString("username"));
            tempfarm.setUserAvatar(jsonArray.getJSONObject(i).getLong("userAvatar"));
            tempFarmArr.add(tempfarm);
        }
        return  tempFarmArr;
    }

    //处理网络请求结果
    @Override
    public void onHttpResponse(int requestCode, String responseText, Exception e) {
        // A null body is treated as a network failure for every request code, so a toast is shown
        // and nothing on screen changes.
        if(responseText==null){
            CommonUtil.showShortToast(super.getContext(), "\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u6b63\u5e38");
            return;
        }
        // One parse serves all cases, and each case then looks up its own "data" field.
        JSONObject json = JSON.parseObject(responseText);
        switch (requestCode){
            case 1://请求推荐农庄
                JSONArray jsonarr=json.getJSONArray("data");
                // A reply with no "data" array leaves the pager as it was.
                if(jsonarr==null){
                    break;
                }
                //拆分为两页，每页最多6个农庄
                List<Farm> farmArr=fromjsonArray(jsonarr);
                List<Farm> farmfirst=new ArrayList<Farm>();
                List<Farm> farmsecond=new ArrayList<Farm>();
                int index =0;
                // Items 0 to 5 fill page one, items 6 to 11 fill page two, and anything past the
                // twelfth is dropped; 9 farms give pages of 6 and 3.
                for(Farm farm:farmArr) {
                    if(index<6) {
                        farmfirst.add(farm);
                    }
                    if(index>=6&&index<12){
                        farmsecond.add(farm);
                    }
                    index++;
                }
                //数据转换
                List<TjfarmPage> tjfarmPagearr=new ArrayList<>();
                TjfarmPage tjfarmPage=new TjfarmPage();
                tjfarmPage.setPagedata(farmfirst);
                tjfarmPagearr.add(tjfarmPage);
                // The second page is added only when there are more than six farms, so 4 farms
                // give one page and 13 farms give two pages of six.
                if(farmArr.size()>6){
                    TjfarmPage tjfarmPage1=new TjfarmPage();
                    tjfarmPage1.setPagedata(farmsecond);
                    tjfarmPagearr.add(tjfarmPage1);
                }
                TjFarmPagerAdapter TjFarmPagerAdapter2 = new TjFarmPagerAdapter(this.getContext(),tjfarmPagearr);

                // Each reply sets a new adapter built from the page list, replacing any earlier
                // pages in vptjlist.
                vptjlist.setAdapter(TjFarmPagerAdapter2);
                ViewPager.OnPageChangeListener onPageChangeListener2 = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }
                    // The selected index is not passed on; selectedOnePoint only flips between the
                    // two dots.
                    @Override
                    public void onPageSelected(int i) {
                        //设置底部原点的显示
                        selectedOnePoint();
                    }
                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }

                };
                vptjlist.addOnPageChangeListener(onPageChangeListener2);
                // Two dots are added to tjonepoints, the first one highlighted, whatever the page
                // count.
                inittjonePoints();
                // Returns the outer ScrollView to the top once the first list is filled.
                svcontent.scrollTo(0,0);
                break;
            case 2://请求猜您喜欢的农庄
                // The paging here matches case 1, but it targets vptjtwolist with its own dot row
                // and toggle state, and it does not reset the scroll position.
                JSONArray jsonarr2=json.getJSONArray("data");
                if(jsonarr2==null){
                    break;
                }
                //拆分为两页，每页最多6个农庄
                List<Farm> farmArr2=fromjsonArray(jsonarr2);
                List<Farm> farmtjfirst=new ArrayList<Farm>();
                List<Farm> farmtjsecond=new ArrayList<Farm>();

                int index2 =0;
                for(Farm farm:farmArr2) {
                    if(index2<6) {
                        farmtjfirst.add(farm);
                    }
                    if(index2>=6&&index2<12){
                        farmtjsecond.add(farm);
                    }
                    index2++;
                }
                //数据转换
                List<TjfarmPage> tjfarmPagearr2=new ArrayList<>();
                TjfarmPage farmPage1=new TjfarmPage();
                farmPage1.setPagedata(farmtjfirst);
                tjfarmPagearr2.add(farmPage1);
                if(farmArr2.size()>6){
                    TjfarmPage farmPage2=new TjfarmPage();
                    farmPage2.setPagedata(farmtjsecond);
                    tjfarmPagearr2.add(farmPage2);
                }
                TjFarmPagerAdapter TjFarmPagerAdapter = new TjFarmPagerAdapter(this.getContext(),tjfarmPagearr2);

                vptjtwolist.setAdapter(TjFarmPagerAdapter);
                ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }
                    @Override
                    public void onPageSelected(int i) {
                        //设置底部原点的显示
                        selectedTwoPoint();
                    }
                    @Override
                    public void onPageScrollStateChanged(int i) {
                    }
                };
                vptjtwolist.addOnPageChangeListener(onPageChangeListener);
                inittjtwoPoints();
                break;
            case 3://请求顶置轮播图
                JSONArray jsonarrimglist=json.getJSONArray("data");
                if(jsonarrimglist==null){
                    break;
                }
                // Clearing first makes a repeated reply replace the image paths instead of
                // appending to them, because banner() reads sList as it stands.
                sList.clear();
                for (int i = 0; i < jsonarrimglist.size(); i++) {
                    String imgpath=jsonarrimglist.getJSONObject(i).getString("imgpath");
                    sList.add(imgpath);
                }
                // getView() can be null if the view is gone; banner() then catches the resulting
                // exception and only logs it.
                banner(super.getView());
                break;
            case 4://轮播广告
                JSONArray jsonarrimglist2=json.getJSONArray("data");
                // Only the first entry is used: its imgpath is appended to a fixed download base
                // URL.
                if(jsonarrimglist2!=null&&jsonarrimglist2.size()>0){
                    String neededimage=String.format("%s/%s", "https://www.travelsite.example/downloadImage", jsonarrimglist2.getJSONObject(0).getString("imgpath"));
                    // Without a context Glide cannot be started, so the whole handler returns
                    // here.
                    if (super.getContext() == null) return;
                    // thumbnail(0.05f) has Glide load a copy at 5% of full size alongside the full
                    // image, and msidle receives whichever bitmap is ready.
                    Glide.with(super.getContext()).asBitmap().load(neededimage).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            //设置广告图片
                            msidle.setImageBitmap(bitmap);
                        }
                    });
                }
                break;
            case 6://获取最新版本信息
                // Server and installed versions are compared part by part as whole numbers; for
                // example, "1.10" against an installed "1.2" shows the notice. Any exception, including a
                // non-numeric versionName or a missing context, is swallowed and leaves the motto
                // in place.
                PackageManager manager = null;
                try {
                    String version = json.getString("data");
                    manager = super.getContext().getPackageManager();
                    PackageInfo info = manager.getPackageInfo(super.getContext().getPackageName(), 0);
                    if(CommonUtil.compareVersions(version, info.versionName)>0){
                        tvsenders.setText(String.format("\u5c0a\u656c\u7684\u7528\u6237\uff0c\u53d1\u73b0\u65b0\u7248\u672c%s,\u4e3a\u4e86\u4fdd\u8bc1\u60a8\u7684\u6b63\u5e38\u4f7f\u7528\uff0c\u8bf7\u524d\u5f80\u5e94\u7528\u5e02\u573a\u4e0b\u8f7d\u6700\u65b0\u7248\u672c\u5b89\u88c5!",version));
                    }
                }catch(Exception ex){

                }
                break;
        }
    }
    //轮播图片添加数字
    private Bitmap setTextToImg(Bitmap bitmap, int shopcarnum) {
        //获得传入位图的宽度，即原始宽度
        int w = bitmap.getWidth();
        int ViewWidth = w / 5;
        //得到一个新的BitmapDrawable，传参为包含原始位图的Resource 和 传入的位图
        BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
        //复制得到可修改的位图
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap newbit = bd.getBitmap().copy(config , true);
        //创建一个新画布
        Canvas canvas = new Canvas(newbit);
        //创建画笔
        Paint paint = new Paint();

        Paint paintTxt = new Paint();
        //设置画笔的抗锯齿和防抖动
        paint.setAntiAlias(true);
        paint.setDither(true);
        //设置抗锯齿
        paint.setAntiAlias(true);
        //设置颜色
        paint.setColor(getResources().getColor(R.color.red));
        //设置填充式
        paint.setStyle(Paint.Style.FILL);
        //画一个半径为ViewWidth的圆
        canvas.drawCircle(w-ViewWidth - 10, ViewWidth + 6, ViewWidth, paint);
        paint.setColor(Color.WHITE);


        paint.setTextSize((shopcarnum < 10)? ViewWidth + 5 : ViewWidth);

        canvas.drawText(((shopcarnum < 99)? shopcarnum : 99) + "",
                w-ViewWidth - (shopcarnum < 10 ? paint.getTextSize() / 4f : paint.getTextSize() / 2f)-10, ViewWidth + (paint.getTextSize() / 3.0f) + 6,
                paint);
        return newbit;
    }
    /**
     * Stays null until startBannerTimer first runs; onStart and onStop rely on that to know
     * whether a banner has been built.
     */
    Timer timer;
    /**
     * Timer callbacks run on the Timer's own thread, so each tick is posted through this Handler
     * to reach the ViewPager on the Handler's thread.
     */
    Handler myHandler = new Handler();
    /**
     * 功能：创建TimerTask，在TimerTask中通过myHandler投递runnable对象
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            myHandler.post(runnable);
        }
    };

    /**
     * 功能：实现轮播
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Cycles realPosition from 0 to realPositionCount-1, so three images go 0, 1, 2, 0.
            // The jump is unanimated (false), and the page change it causes runs onPageSelected,
            // which updates the dots.
            if(realPosition == realPositionCount-1 ) {
                realPosition = 0;
            } else {
                realPosition = realPosition + 1;
            }
            Log.d(TAG, "============="+"banner"+realPosition);
            mShuffling.setCurrentItem(realPosition, false);
        }
    };

    /**
     * Cancels any earlier Timer, then schedules a new task on a new Timer that ticks at once and
     * every 5000 ms after. Both objects are recreated because neither a cancelled Timer nor an
     * already scheduled TimerTask can be scheduled again.
     */
    private void startBannerTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                myHandler.post(runnable);
            }
        };
        timer.schedule(task, 0, 5000);
    }
    /**
     * 创建轮播图片和底部圆点要使用的集合
     */
    private List<String> sList = new ArrayList<>();
    /**
     * sList holds the image paths from the top-banner reply; its size sets realPositionCount and
     * it becomes the adapter's data.
     */
    private Handler mHandler = new Handler();
    /**
     * 当前是否该线程正在触摸
     */
    private boolean mIsTouch = false;
    /**
     * This is the number of banner images, set in banner(); the timer wraps realPosition back to 0
     * after index realPositionCount-1.
     */
    int realPositionCount=0;
    /**
     * 真实的当前item下标
     */
    int realPosition = 0;
    /**
     * 创建顶置轮播图效果
     */
 private void banner(View view){
     // Builds the top banner from sList by attaching a page listener, a ShufflingAdapter holding
     // sList and one dot per image in the points row, then starting the timer. Any exception, such
     // as one from a null view, is logged and ends the setup at that point.
     try {
         //获取ViewPager
         mShuffling = (ViewPager)view.findViewById(R.id.shuffling);
         /*
          * 给ViewPager设置监听事件
          */
         ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
             @Override
             public void onPageScrolled(int i, float v, int i1) {

             }
             @Override
             public void onPageSelected(int i) {
                 // Maps the pager index back to an image index; for example, page 7 with 3 images
                 // gives 1. The zero check avoids a division by zero, and in that case
                 // realPosition keeps its value.
                 if(mShufflingAdapte.getDataRealSize() != 0)
                     realPosition = i % mShufflingAdapte.getDataRealSize();
                 //设置底部原点的显示
                 selectedPoint(realPosition);
             }
             @Override
             public void onPageScrollStateChanged(int i) {

             }

         };
         // Taken from the same sList that the adapter receives below.
         realPositionCount=sList.size();
         mShuffling.addOnPageChangeListener(onPageChangeListener);
         mShufflingAdapte = new ShufflingAdapter();
         //设置适配器
         mShufflingAdapte.setData(sList);
         mShuffling.setAdapter(mShufflingAdapte);

         mLinearLayout =(LinearLayout)view.findViewById(R.id.points);//存放图片的原点
         // Must follow setData, because initPoints asks the adapter for its real data size.
         initPoints();
         //创建一个时间线程
         startBannerTimer();
         } catch (Exception e) {
             Log.e(TAG, "\u8f6e\u64ad\u56fe\u9519\u8bef");
         }

     }
    /**
     * 改变原点图片的颜色
     *
     * @param position 当前处在的图片
     */
    private void selectedPoint(int position) {
        // Highlights only the child whose index equals position; a position outside the row leaves
        // every dot plain.
        for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
            View view = mLinearLayout.getChildAt(i);
            if (i == position) {
                //高亮显示
                view.setBackgroundResource(R.drawable.carousel_point_select);
            } else {
                //默认显示
                view.setBackgroundResource(R.drawable.carousel_point);
            }
        }
    }
    /**
     * 添加底部原点
     */
    private void initPoints() {
        //添加原点到LineaLayout
        for (int i = 0; i < mShufflingAdapte.getDataRealSize(); i++) {
            //新建一个视图原点
            View view = new View(getContext());
            //设置默认颜色
            view.setBackgroundResource(R.drawable.carousel_point);
            //设置原点的长度和宽高；单位是px
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(40, 40);
            //给每个点添加左边距
            layoutParams.leftMargin = 20;
            view.setLayoutParams(layoutParams);//设置排列顺序
            // One 40 by 40 px dot with a 20 px left margin is added per image, and all stay plain
            // until the first page selection.
            mLinearLayout.addView(view);
        }
    }
    /**
     * These are the dot rows under vptjlist and vptjtwolist, bound in onViewCreated.
     */
    private LinearLayout tjonepoints;
    private LinearLayout tjtwopoints;
    private void inittjonePoints() {
        // Adds two dots with index 0 highlighted, to match the first page shown; any exception is
        // only logged.
        try{
            for(int i=0;i<2;i++) {
                View view = new View(getContext());
                if(i==1){
                    view.setBackgroundResource(R.drawable.carousel_point);
                }else{
                    view.setBackgroundResource(R.drawable.carousel_point_select);
                }
                //设置原点的长度和宽高；单位是px
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(40, 40);
                //给每个点添加左边距
                layoutParams.leftMargin = 20;
                view.setLayoutParams(layoutParams);//设置排列顺序
                tjonepoints.addView(view);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }
    private void inittjtwoPoints() {
        // Works like inittjonePoints, but for tjtwopoints, which selectedTwoPoint toggles.
        try{
            for(int i=0;i<2;i++) {
                View view = new View(getContext());
                if(i==1){
                    view.setBackgroundResource(R.drawable.carousel_point);
                }else{
                    view.setBackgroundResource(R.drawable.carousel_point_select);
                }
                //设置原点的长度和宽高；单位是px
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(40, 40);
                //给每个点添加左边距
                layoutParams.leftMargin = 20;
                view.setLayoutParams(layoutParams);//设置排列顺序
                tjtwopoints.addView(view);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }
    //推荐农庄原点控制
    private int onestate=1;
    /**
     * Highlights the dot at onestate, then flips onestate between 0 and 1 without looking at the
     * page index. Because onestate starts at 1, the first swipe to page two lights dot 1 and sets
     * onestate to 0, so a swipe back lights dot 0. The dots match the pager only while each
     * selection alternates between the two pages.
     */
    private void selectedOnePoint() {
        for (int i = 0; i < tjonepoints.getChildCount(); i++) {
            View view = tjonepoints.getChildAt(i);
            if (i == onestate) {
                //高亮显示
                view.setBackgroundResource(R.drawable.carousel_point_select);
            } else {
                //默认显示
                view.setBackgroundResource(R.drawable.carousel_point);
            }
        }
        if(onestate==0){
            onestate=1;
        }else{
            onestate=0;
        }
    }

    //猜您喜欢原点切换
    private int twostate=1;
    /**
     * Uses the same toggling as selectedOnePoint, but with twostate and tjtwopoints for the second
     * pager.
     */
    private void selectedTwoPoint() {
        for (int i = 0; i < tjtwopoints.getChildCount(); i++) {
            View view = tjtwopoints.getChildAt(i);
            if (i == twostate) {
                //高亮显示
                view.setBackgroundResource(R.drawable.carousel_point_select);
            } else {
                //默认显示
                view.setBackgroundResource(R.drawable.carousel_point);
            }
        }
        if(twostate==0){
            twostate=1;
        }else{
            twostate=0;
        }
    }
}

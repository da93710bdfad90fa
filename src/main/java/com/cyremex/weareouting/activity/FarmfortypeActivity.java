/*
 * Lists farms in a two-column grid, filtered by a keyword from the launching intent or later from
 * the search screen, and sends the device's position with each request. onCreate first resolves
 * the position into lat and lon, and may report it to the server for a signed-in user, before
 * InitView issues the first-page request, so that request carries the coordinates. Paging works in
 * steps: request code 1 rebuilds the adapter, code 2 appends, and currentPage is raised before
 * each load-more and lowered when one fails. The bus observer swaps in a new keyword and reloads
 * page 1.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.DeviceInfoModel;
import com.cyremex.weareouting.util.FarmHttpRequest;
import com.cyremex.weareouting.util.GPSUtil;
import zuo.biao.library.util.JSON;
import com.cyremex.weareouting.util.LocationUtils;
import zuo.biao.library.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/*
*
* 附近农场展示
*
* */
public class FarmfortypeActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private ImageView ivgoback;
    private LinearLayout ltnologin;
    private TextView actionsearch;


    private RecyclerView rv_mine_list; //列表
    private NearFarmAdapter nearFarmAdapter;
    private SwipeRefreshLayout mMainRefresh; //下拉刷新
    private String TAG="FarmfortypeActivity";
    /**
     * Keyword sent as the farm name; read from the "paramter" extra in onCreate, then replaced by
     * each keyword the bus delivers once searching is set.
     */
    private String paramter="";
    /**
     * Position sent with each list request; stays "0" when getLocationPoint finds no position,
     * otherwise holds the converted coordinates as strings.
     */
    private String lat="0";
    private String lon="0";
    /**
     * City taken from the address lookup, sent only with the position update.
     */
    private String localcity="";
    /**
     * One-based number of the last page asked for; reset by getFirstData, raised before each
     * load-more and lowered when one fails.
     */
    private int currentPage=1;
    /** Set when this screen opens the search; the bus's earlier keyword belongs to another screen. */
    private boolean searching=false;
    public static Intent createIntent(Context context,String paramter){
        Intent intent=new Intent(context,FarmfortypeActivity.class);
        intent.putExtra("paramter",paramter);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmtype);
        // Runs before InitView so that the first request made there already uses the resolved lat
        // and lon.
        getLocationPoint(); //获取位置
        paramter=getIntent().getStringExtra("paramter");
        Handler handler=new Handler(Looper.getMainLooper());
        // Posted so the observer attaches after InitView has set actionsearch. The bus hands a new
        // observer the last keyword, which an earlier screen searched; only once this screen has
        // opened the search does each keyword replace paramter and reload page 1.
        handler.post(()->{
            LiveDataBus.getInstance("ProductSeachEventFour").observe(this, o -> {
                if(!searching) return;
                paramter= (String) o;
                actionsearch.setText(paramter);
                getFirstData();
            });
        });
        InitView(); //初始化组件
    }

    private void InitView() {
        ivgoback=findViewById(R.id.ivgoback);
        ltnologin=findViewById(R.id.ltnologin);
        mMainRefresh = (SwipeRefreshLayout) findViewById(R.id.mMainRefresh);
        rv_mine_list=findViewById(R.id.rv_mine_list);
        actionsearch=findViewById(R.id.actionsearch);
        ivgoback.setOnClickListener(this);
        actionsearch.setOnClickListener(this);
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstData();
                mMainRefresh.setRefreshing(false);
            }
        });
        // Shows the starting keyword in the search box before the first load.
        actionsearch.setText(paramter);
        getFirstData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivgoback:
                this.finish();
                break;
            case R.id.actionsearch:
                // Turned on before SeachActivity opens, so any keyword the bus delivers after this
                // tap replaces the current one and reloads the grid.
                searching=true;
                CommonUtil.toActivity(FarmfortypeActivity.this,SeachActivity.createIntent(getBaseContext(),12),-1,false);
                break;
        }

    }

    /**
     * Resets paging and asks for page 1 under request code 1 with the current keyword and
     * position; the 10 passed here matches the full-page size the load-more branch checks.
     */
    public void getFirstData(){
        currentPage=1;
        Farm farm=new Farm();
        farm.setFramName(paramter);
        farm.setLat(lat);
        farm.setLon(lon);
        FarmHttpRequest.getFarmList(farm,0,-1,1,10,1,this);
    }

    /**
     * Same query for currentPage under request code 2; the load-more listener raises currentPage
     * before calling this.
     */
    public void getMoreData(){
        Farm farm=new Farm();
        farm.setFramName(paramter);
        farm.setLat(lat);
        farm.setLon(lon);
        FarmHttpRequest.getFarmList(farm,0,-1,currentPage,10,2,this);
    }

    /**
     * Maps each array element to a Farm with only the fields this grid sets; readTotal and the
     * other strings stay null when missing, and an empty array gives an empty list.
     */
    private List<Farm> fromjsonArray(JSONArray jsonArray){
        Log.d(TAG, jsonArray.toString());
        List<Farm> farmList=new ArrayList<>();
        for (int i=0;i<jsonArray.size();i++){
            Farm farm=new Farm();
            farm.setId(jsonArray.getJSONObject(i).getLong("id"));
            farm.setFramName(jsonArray.getJSONObject(i).getString("framName"));
            farm.setCity(jsonArray.getJSONObject(i).getString("city"));
            farm.setReadTotal(jsonArray.getJSONObject(i).getString("readTotal"));
            farm.setDistance(jsonArray.getJSONObject(i).getString("distance"));
            farm.setFiles(jsonArray.getJSONObject(i).getString("files"));
            farm.setGeneral(jsonArray.getJSONObject(i).getString("general"));
            farm.setUsername(jsonArray.getJSONObject(i).getString("username"));
            farm.setUserAvatar(jsonArray.getJSONObject(i).getLong("userAvatar"));
            farm.setAddress(jsonArray.getJSONObject(i).getString("address"));
            farmList.add(farm);
        }
        return farmList;
    }

    /**
     * Expects getLocations to return "lon,lat", with "0" as the first part when there is no
     * position; in that case lat, lon and localcity keep their defaults and no update is sent.
     */
    public void getLocationPoint(){
        LocationUtils locationUtils=new LocationUtils();
        String locationstr=locationUtils.getLocations(getBaseContext());
        String []localstr=locationstr.split(",");
        if(localstr.length>0&localstr[0].equals("0")==false) {
            lon= localstr[0];
            lat=localstr[1];

            // The address lookup uses the position as read, before the conversion below.
            String locationcitystr=locationUtils.convertAddress(getBaseContext(),Double.parseDouble(lon),Double.parseDouble(lat));
            String []cityJsonArray=locationcitystr.split(",");
            if(cityJsonArray.length>0){
                // The city is the last comma-separated part, e.g. "a,b,c" gives "c"; a string
                // without commas is used whole.
                localcity=cityJsonArray[cityJsonArray.length-1];
            }
            //转换为百度坐标
            double[] BDPoints=GPSUtil.gps84_To_bd09(Double.parseDouble(lon),Double.parseDouble(lat));
            // Index 0 of the converted pair becomes lon and index 1 lat, each passed through
            // GPSUtil.retain6 before being stored as strings; both the list requests and the
            // position update use these values.
            lon=String.valueOf(GPSUtil.retain6(BDPoints[0]));
            lat=String.valueOf(GPSUtil.retain6(BDPoints[1]));
            //更新经纬度 没登陆不需要更新
            DeviceInfoModel deviceInfoModel=DeviceInfoModel.getInstance();
            String phonemodel=deviceInfoModel.getPhoneModel();
            //是否登陆
            String Token = DataKeeper.getRootSharedPreferences().getString("token", "0");
            // Signed-out users, whose stored token falls back to "0", keep the converted position
            // locally but send no update.
            if(Token.equals("0")){
                return;
            }
            //更新用户的位置
            FarmHttpRequest.UpdateuserPosition(lon,lat,localcity,phonemodel,11, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int which, String response, Exception e) {
                    JSONObject jsonObject=JSON.parseObject(response);
                    if(jsonObject==null){
                        return;
                    }
                    if(jsonObject.getString("code").equals("200")){
                        android.util.Log.d("更新用户位置成功",String.format("城市：%s lon:%s lat:%s",localcity,lon,lat));
                    }
                }
            });
        }
    }


    /**
     * Shows a one-button dialog with the given message, then grays the message and button text.
     */
    public void alertmsg(String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = alertDialog.show();
        // Reaches the dialog's private message view by reflection; if a field is absent the
        // exceptions are only printed and the default color stays.
        try {
            //通过反射修改消息文字颜色
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextColor(Color.GRAY);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // Done after show(), since the button exists only once the dialog has been shown.
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setTextColor(Color.GRAY);
    }


    @Override
    public void onHttpResponse(int which, String response, Exception e) {
        JSONObject jsonObject= JSON.parseObject(response);
        // When parsing gives null, only a load-more reply is undone: currentPage steps back and
        // the adapter shows a failed load; a failed first page keeps the current grid.
        if(jsonObject==null){
            if(which==2 && nearFarmAdapter!=null){
                currentPage-=1;
                nearFarmAdapter.loadMoreFail();
            }
            return;
        }
        switch (which){
            case 1://第一页
                JSONArray jsonArray=jsonObject.getJSONArray("data");
                // A first page without a data array leaves the grid and adapter as they were.
                if(jsonArray==null){
                    break;
                }
                Log.d(TAG, jsonArray.toString());
                List<Farm> infolist=fromjsonArray(jsonArray);
                // The empty-state layout is only ever hidden here; an empty first page leaves it
                // as it was.
                if(infolist.size()>0){
                    ltnologin.setVisibility(View.GONE);
                }
                // Each first page replaces the adapter, so a refresh or a new keyword starts the
                // grid over from page 1.
                nearFarmAdapter = new NearFarmAdapter(infolist);
                rv_mine_list.setLayoutManager(new GridLayoutManager(getBaseContext(),2)); //两列的网格布局
                rv_mine_list.setAdapter(nearFarmAdapter);
                nearFarmAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // Raised before the request, e.g. 1 to 2 after the first page, so
                        // getMoreData asks for the next page.
                        currentPage+=1;
                        getMoreData();
                    }
                });
                break;
            case 2:
                JSONArray jsonArray1=jsonObject.getJSONArray("data");
                if(jsonArray1==null){
                    // Back to the last page that loaded, so a retry, which raises it again, asks
                    // for the same page.
                    currentPage-=1;
                    nearFarmAdapter.loadMoreFail();
                    break;
                }
                List<Farm> infolist1=fromjsonArray(jsonArray1);
                nearFarmAdapter.addData(infolist1);

                // A page under 10 items, e.g. 4, ends load-more; a full page of 10 keeps it open.
                if (infolist1.size() < 10) {
                    nearFarmAdapter.loadMoreEnd();
                }else{
                    nearFarmAdapter.loadMoreComplete();
                }
                break;
            case 3: //判断是否实名
                // Code "200" with data.status 1 opens ProductCreadActivity with "0"; a "200" reply
                // with any other status and a non-"200" code each show their own dialog message.
                if(jsonObject.getString("code").equals("200")){
                    if(jsonObject.getJSONObject("data").getInteger("status")==1){
                        CommonUtil.toActivity(FarmfortypeActivity.this,ProductCreadActivity.createIntent(getBaseContext(),"0"));
                    }else{
                        alertmsg("您实名认证还没通过!您可以等待认证通过，或者联系平台管理人员督办!");
                    }
                }else{
                    alertmsg("您还没完成实名认证!");
                }
                break;
        }
    }
}

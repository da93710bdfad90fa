/*
 * Shows the signed-in user's own farms in a vertical list with pull-to-refresh and paged
 * load-more, and checks real-name verification before the add-farm button opens the create screen.
 * Requests go out through FarmHttpRequest with a request code (1 first page, 2 next page, 3
 * identification), and each reply is handled by the matching case of the switch in onHttpResponse.
 * currentPage is shared by the load-more listener, getMoreFarmData and the failure paths, which
 * step it back so a failed page is asked for again. A first-page reply also posts "0" or "1" on
 * the FarmListActivityEvent bus, and this screen's own observer reads that to hide the empty-state
 * layout.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.FarmAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import com.cyremex.weareouting.model.Farm;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/*
*
* 农场展示列表
*
* */
public class FarmListActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private ImageView ivgoback;
    private TextView tvaddfarm;
    /**
     * Empty-state layout; it stays visible until the FarmListActivityEvent bus carries "0", which
     * happens when a first page holds at least one farm.
     */
    private LinearLayout ltnologin;
    private TextView tvmsginfo;

    private RecyclerView rv_mine_list; //列表
    private FarmAdapter farmAdapter;
    private SwipeRefreshLayout mMainRefresh; //下拉刷新
    private LinearLayoutManager mLinearLayoutManager;
    private String TAG="FarmListActivity";
    /**
     * One-based number of the last page asked for; reset to 1 by getFirstFarmData, raised before
     * each load-more request and lowered again when that request fails.
     */
    private int currentPage=1;
    public static Intent createIntent(Context context){
        Intent intent=new Intent(context,FarmListActivity.class);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farm_list);

        // The observer is attached from a posted runnable, so it runs after onCreate, and InitView
        // with it, has returned and ltnologin is already assigned. Any value other than "0" leaves
        // the layout as it is.
        Handler handler=new Handler(Looper.getMainLooper());
        handler.post(()->{
            LiveDataBus.getInstance("FarmListActivityEvent").observe(FarmListActivity.this, o -> {
                String status= (String) o;
                if(status.equals("0")){
                    ltnologin.setVisibility(View.GONE);
                }
            });
        });
        InitView(); //初始化组件
    }

    private void InitView() {
        ivgoback=findViewById(R.id.ivgoback);
        tvaddfarm=findViewById(R.id.tvaddfarm);
        ltnologin=findViewById(R.id.ltnologin);
        tvmsginfo=findViewById(R.id.tvmsginfo);
        mMainRefresh = (SwipeRefreshLayout) findViewById(R.id.mMainRefresh);
        rv_mine_list=findViewById(R.id.rv_mine_list);
        ivgoback.setOnClickListener(this);
        tvaddfarm.setOnClickListener(this);

        //确保已经登陆
        String  Token = DataKeeper.getRootSharedPreferences().getString("token", "0");
        // "0" is the default when no token is stored, so a signed-out user gets no request on
        // opening and the list stays empty; pulling to refresh still sends one.
        if(!Token.equals("0")){
            //加载我的农场
            getFirstFarmData();
        }

        //刷新
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstFarmData();
                // Clears the spinner as soon as the request is issued instead of waiting for
                // onHttpResponse.
                mMainRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivgoback:
                this.finish();
                break;
            case R.id.tvaddfarm: //验证是否实名
                // Request code 3; its reply is handled by case 3 in onHttpResponse, which opens
                // the create screen or shows a dialog.
                FarmHttpRequest.getLoginIdentification(3,FarmListActivity.this);
                break;
        }

    }

    /**
     * Resets paging and asks for page 1 with an empty farm name under request code 1; that reply
     * rebuilds the adapter.
     */
    public void getFirstFarmData(){
        currentPage=1;
        Farm farm=new Farm();
        farm.setFramName("");
        FarmHttpRequest.getMyFarmList(farm,currentPage,1,this);
    }

    /**
     * Asks for currentPage under request code 2; the load-more listener has already raised
     * currentPage before calling this.
     */
    public void getMoreFarmData(){
        Farm farm=new Farm();
        farm.setFramName("");
        FarmHttpRequest.getMyFarmList(farm,currentPage,2,this);
    }

    /**
     * Builds a Farm field by field from each element of the data array; an empty array gives an
     * empty list.
     */
    private List<Farm> fromjsonArray(JSONArray jsonArray){
        List<Farm> farmList=new ArrayList<>();
        Log.d(TAG, jsonArray.toString());
        for (int i=0;i<jsonArray.size();i++){
            String id=jsonArray.getJSONObject(i).getString("id");
            String framName=jsonArray.getJSONObject(i).getString("framName");
            String general=jsonArray.getJSONObject(i).getString("general");
            Boolean isaudited=jsonArray.getJSONObject(i).getBoolean("isaudited");
            String mobile=jsonArray.getJSONObject(i).getString("mobile");
            String farmImg=jsonArray.getJSONObject(i).getString("farmImg");
            // A missing readTotal becomes "0"; every other missing string stays null, and
            // isaudited may be null.
            String readTotal=jsonArray.getJSONObject(i).getString("readTotal")==null?"0":jsonArray.getJSONObject(i).getString("readTotal");
            String username=jsonArray.getJSONObject(i).getString("username");
            String address=jsonArray.getJSONObject(i).getString("address");
            String city=jsonArray.getJSONObject(i).getString("city");
            String lon=jsonArray.getJSONObject(i).getString("lon");
            String lat=jsonArray.getJSONObject(i).getString("lat");
            String framTypename=jsonArray.getJSONObject(i).getString("framTypename");
            String framSmalltypename=jsonArray.getJSONObject(i).getString("framSmalltypename");
            Farm farm=new Farm();
            // Long.parseLong throws NumberFormatException when id is missing or not numeric, which
            // aborts the whole conversion.
            farm.setId(Long.parseLong(id));
            farm.setFramName(framName);
            farm.setFramTypename(framTypename);
            farm.setFramSmalltypename(framSmalltypename);
            farm.setGeneral(general);
            farm.setIsaudited(isaudited);
            farm.setMobile(mobile);
            farm.setFarmImg(farmImg);
            farm.setReadTotal(readTotal);
            farm.setUsername(username);
            farm.setAddress(address);
            farm.setCity(city);
            farm.setLat(lat);
            farm.setLon(lon);
            farmList.add(farm);
        }
        return farmList;
    }

    @Override
    public void onHttpResponse(int which, String response, Exception e) {
        JSONObject jsonObject= JSON.parseObject(response);
        if(jsonObject==null){
            // When parsing gives null, only a load-more reply has state to undo: currentPage steps
            // back so the next attempt asks for the same page, and the adapter marks the load as
            // failed. A failed first page leaves the current list untouched.
            if(which==2 && farmAdapter!=null){
                currentPage-=1;
                farmAdapter.loadMoreFail();
            }
            return;
        }
        switch (which){
            case 1://第一页
                JSONArray jsonArray=jsonObject.getJSONArray("data");
                // A first page without a data array changes nothing: no bus value is posted and
                // the adapter is kept.
                if(jsonArray==null){
                    break;
                }
                List<Farm> infolist=fromjsonArray(jsonArray);
                //通知是否有数据，"1"表示没数据
                if(infolist.size()<=0){
                    LiveDataBus.getInstance("FarmListActivityEvent").postValue("1");
                }else{
                    LiveDataBus.getInstance("FarmListActivityEvent").postValue("0");
                }

                // Each first page replaces the adapter and layout manager, dropping earlier pages,
                // so a refresh starts the list over from page 1.
                farmAdapter = new FarmAdapter(infolist);
                mLinearLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
                rv_mine_list.setLayoutManager(mLinearLayoutManager);
                rv_mine_list.setAdapter(farmAdapter);

                farmAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // Raised before the request so getMoreFarmData asks for the next page,
                        // e.g. from 1 to 2 after the first page.
                        currentPage+=1;
                        getMoreFarmData();
                    }
                });
                break;
            case 2:
                JSONArray jsonArray1=jsonObject.getJSONArray("data");
                if(jsonArray1==null){
                    // Same undo as a failed parse: back to the last page that loaded, so a retry
                    // raises it to the same page again.
                    currentPage-=1;
                    farmAdapter.loadMoreFail();
                    break;
                }
                List<Farm> infolist1=fromjsonArray(jsonArray1);
                farmAdapter.addData(infolist1);

                // A short page, e.g. 7 items, ends load-more; a full page of 10 leaves it open for
                // the next request.
                if (infolist1.size() < 10) {
                    farmAdapter.loadMoreEnd();
                }else{
                    farmAdapter.loadMoreComplete();
                }
                break;
            case 3: //发布农场前判断是否实名
                // Only code "200" with data.status 1 opens FarmCreadActivity with "0"; a "200"
                // reply with any other status and a non-"200" code each show their own dialog
                // message.
                if(jsonObject.getString("code").equals("200")){
                    if(jsonObject.getJSONObject("data").getInteger("status")==1){
                        CommonUtil.toActivity(FarmListActivity.this,FarmCreadActivity.createIntent(getBaseContext(),"0"));
                    }else{
                        alertmsg("您实名认证还没通过!您可以等待认证通过，或者联系平台管理人员督办!");
                    }
                }else{
                    alertmsg("您还没完成实名认证!");
                }
                break;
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
        // Reads the dialog's private controller and its message view by reflection; if either
        // field is absent the exceptions are only printed and the message keeps its default color.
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

        // Done after show(), since the dialog's buttons exist only once it has been shown.
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setTextColor(Color.GRAY);
    }
}

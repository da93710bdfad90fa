/*
 * Shows the current user's own live groups in a list with pull-to-refresh and paged load-more, and
 * offers a button that opens LiveCreadActivity in create mode. Loading starts only when the stored
 * token is not "0". Request code 1 fetches page 1 and rebuilds the adapter; code 2 appends the
 * page held in currentPage. After page 1 arrives, "0" or "1" is posted on "LivemineActivityEvent",
 * and the observer set up in onCreate hides or shows the empty-state panel; a "2" on that bus
 * triggers a reload.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.ChatGroupmineAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import com.cyremex.weareouting.model.JimGroup;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LiveMineActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private RecyclerView rv_mine_list;
    private String TAG = "LivemineActivity";
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Incremented by the load-more listener before a request and decremented on a failed
     * load-more, so a retry asks for the same page; reset to 1 by getFirstGroupData.
     */
    private int currentPage = 1;
    /**
     * Stays null until the first page reply arrives, and is replaced on every refresh.
     */
    private ChatGroupmineAdapter groupAdapter;
    private ImageView ivgoback;
    private SwipeRefreshLayout mMainRefresh;
    private LinearLayout ltnologin;
    private TextView tvmsginfo;
    private ImageView ivcreadlive;

    public static Intent createIntent(Context context) {
        return new Intent(context, LiveMineActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livemine);

            Handler handler = new Handler(Looper.getMainLooper());
            // Values are cast to String: "1" shows the empty panel with its message, "0" hides it,
            // "2" refetches page 1. Other values do nothing.
            handler.post(() -> LiveDataBus.getInstance("LivemineActivityEvent").observe(this, o -> {
               String state=(String)o;
              if (state.equals("1"))
              {
                  ltnologin.setVisibility(View.VISIBLE);
                  tvmsginfo.setText("您还没有开通直播哦......");


              }
                if (state.equals("0"))
                {
                    ltnologin.setVisibility(View.GONE);
                }
                if (state.equals("2"))
                {
                    getFirstGroupData();
                }

           }));



        InitView();
    }

    private void InitView() {

        rv_mine_list = findViewById(R.id.rv_mine_list);
        ivgoback = findViewById(R.id.ivgoback);
        mMainRefresh = findViewById(R.id.mMainRefresh);
        ltnologin = findViewById(R.id.ltnologin);
        tvmsginfo = findViewById(R.id.tvmsginfo);
        ivcreadlive=findViewById(R.id.ivcreadlive);

        ivgoback.setOnClickListener(this);
        ivcreadlive.setOnClickListener(this);
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstGroupData();
                // The spinner is stopped right after the request is sent, not when the reply
                // arrives.
                mMainRefresh.setRefreshing(false);
            }
        });

        // A missing token reads as "0", which means not logged in; the panel stays as the layout
        // defines it and nothing is fetched.
        String usertoken = DataKeeper.getRootSharedPreferences().getString("token", "0");
        if (!usertoken.equals("0")) {

            ltnologin.setVisibility(View.GONE);
            // 获取群组列表
            getFirstGroupData();
        }


    }

    /**
     * 获取第一页群组数据
     */
    public void getFirstGroupData() {

        // Resets paging and sends placeholder lat/lon "0" and an empty name with request code 1.
        currentPage = 1;
        JimGroup jimGroup = new JimGroup();
        jimGroup.setLat("0");
        jimGroup.setLon("0");
        jimGroup.setGroupName("");
        FarmHttpRequest.getMyGroupList(jimGroup, currentPage, 1, this);
    }

    /**
     * 获取更多群组
     */
    public void getMoreGroupData() {

        // Uses currentPage as the load-more listener already advanced it, with request code 2.
        JimGroup jimGroup = new JimGroup();
        jimGroup.setLat("0");
        jimGroup.setLon("0");
        jimGroup.setGroupName("");

        FarmHttpRequest.getMyGroupList(jimGroup, currentPage, 2, this);
    }

    /**
     * Maps each array element to a JimGroup field by field; an empty array gives an empty list.
     * The id goes through Long.parseLong, so a missing or non-numeric id throws.
     */
    private List<JimGroup> fromjsonArray(JSONArray jsonArray) {
        List<JimGroup> jlist = new ArrayList<>();

        for (int i = 0; i < jsonArray.size(); i++) {
            String id;
            String groupuser;
            String groupname;
            String createaccount;
            String groupavatar;
            String distance;
            String groupdescribe;
            Boolean groupstate;
            String createduser;
            String createusername;
            String city;
            String litetotal;

            id = jsonArray.getJSONObject(i).getString("id");
            groupuser = jsonArray.getJSONObject(i).getString("groupUser");
            groupname = jsonArray.getJSONObject(i).getString("groupName");
            createaccount = jsonArray.getJSONObject(i).getString("createaccount");
            groupavatar = jsonArray.getJSONObject(i).getString("groupAvatar");
            distance = jsonArray.getJSONObject(i).getString("distance");
            groupdescribe = jsonArray.getJSONObject(i).getString("groupDescribe");
            groupstate = jsonArray.getJSONObject(i).getBoolean("groupState");
            createduser = jsonArray.getJSONObject(i).getString("createdUser");
            createusername = jsonArray.getJSONObject(i).getString("createusername");
            city = jsonArray.getJSONObject(i).getString("city");
            litetotal = jsonArray.getJSONObject(i).getString("likeTotal");

            JimGroup jg = new JimGroup();
            jg.setGroupUser(groupuser);
            jg.setId(Long.parseLong(id));
            jg.setGroupName(groupname);
            jg.setCreateaccount(createaccount);
            jg.setGroupAvatar(groupavatar);
            jg.setDistance(distance);
            jg.setGroupDescribe(groupdescribe);

            jg.setGroupState(groupstate);
            jg.setCreatedUser(createduser);
            jg.setCreateusername(createusername);
            jg.setLikeTotal(litetotal);
            jg.setCity(city);
            jlist.add(jg);

        }

        return jlist;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivgoback:
                this.finish();
                break;
            case R.id.ivcreadlive:
                // Passing "0" puts LiveCreadActivity in create mode.
                CommonUtil.toActivity(this, LiveCreadActivity.createIntent(super.getBaseContext(),"0"));
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String json, Exception error) {

        JSONObject jsonobj = JSON.parseObject(json);
        // A failed or unparsed load-more rolls currentPage back and marks load-more as failed;
        // failures on page 1 are dropped.
        if (error != null || jsonobj == null) {
            if (requestCode == 2 && groupAdapter != null) {
                currentPage--;
                groupAdapter.loadMoreFail();
            }
            return;
        }
        JSONArray jsonchat = jsonobj.getJSONArray("data");
        Log.d(TAG, jsonobj.getString("data"));
        List<JimGroup> jimGrouplist;
        switch (requestCode) {
            case 1:
                // 获取第一次的群组数据
                jimGrouplist = fromjsonArray(jsonchat);
                // An empty first page posts "1" so the observer shows the "no live room" panel.
                if(jimGrouplist.size()>0){
                    LiveDataBus.getInstance("LivemineActivityEvent").postValue("0");
                }
                else {
                    LiveDataBus.getInstance("LivemineActivityEvent").postValue("1");
                }
                // A new adapter and layout manager are built on each refresh, which discards pages
                // appended earlier.
                groupAdapter = new ChatGroupmineAdapter(jimGrouplist);
                mLinearLayoutManager = new LinearLayoutManager(super.getBaseContext(), LinearLayoutManager.VERTICAL, false);

                rv_mine_list.setLayoutManager(mLinearLayoutManager);
                rv_mine_list.setAdapter(groupAdapter);
                groupAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentPage++;
                        getMoreGroupData();

                    }

                });
                break;
            case 2:
                // 获取更多的数据
                jimGrouplist = fromjsonArray(jsonchat);
                groupAdapter.addData(jimGrouplist);
                // A page with fewer than 10 items is treated as the last one, e.g. 7 items calls
                // loadMoreEnd, while exactly 10 calls loadMoreComplete and allows another request.
                if (jimGrouplist.size() < 10)
                    groupAdapter.loadMoreEnd();
                else
                    groupAdapter.loadMoreComplete();
                break;
        }






    }
}

/*
 * Lists items from a paged server request, lets the user pick one and returns its id and name over
 * LiveDataBus. When the saved token is not "0", the not-logged-in panel is hidden and the first
 * page is requested; pull-to-refresh repeats that request. Both request kinds answer in
 * onHttpResponse, told apart by request code: code 1 rebuilds the adapter and wires load-more and
 * item clicks, code 2 appends a page. currentPage is advanced before each load-more and rolled
 * back when one fails, so a retry asks for the same page.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.cyremex.weareouting.adapter.SelectTempAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import com.cyremex.weareouting.model.TempItem;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.FarmHttpRequest;

import java.util.ArrayList;
import java.util.List;

public class SelectTempActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private String TAG = "SelectTempActivity";

    private ImageView ivgoback;
    private ImageView ivsearch;
    private LinearLayout ltnologin;

    private SwipeRefreshLayout mMainRefresh;
    private RecyclerView rv_list;
    private LinearLayoutManager mLinearLayoutManager;

    private SelectTempAdapter selectTempAdapter;
    private int type = 0;
    /**
     * Last page requested; getFirstData resets it to 1 and the load-more listener advances it.
     */
    private int currentPage = 1;

    public static Intent createIntent(Context context, int type) {
        return new Intent(context, SelectTempActivity.class)
                .putExtra("type", type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_temp);

        type = super.getIntent().getIntExtra("type", 0);

        InitView();
    }

    private void InitView() {
        ltnologin = this.findViewById(R.id.ltnologin);

        mMainRefresh = this.findViewById(R.id.mMainRefresh);
        rv_list = this.findViewById(R.id.rv_list);

        ivgoback = this.findViewById(R.id.ivgoback);
        ivsearch = this.findViewById(R.id.ivsearch);

        ivgoback.setOnClickListener(this);
        ivsearch.setOnClickListener(this);
        // A missing token defaults to "0", treated as logged out: the panel stays visible and no
        // request is sent.
        String token = DataKeeper.getRootSharedPreferences().getString("token", "0");
        if (!token.equals("0"))
            {
                ltnologin.setVisibility(View.GONE);
                getFirstData();
            }

        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstData();
                // Stops the spinner at once instead of waiting for the response.
                mMainRefresh.setRefreshing(false);
            }
        });

    }

    //教案
    public void getFirstData() {
        currentPage = 1;
        // The second argument is the request code returned to onHttpResponse; 1 means a fresh
        // list.
        FarmHttpRequest.getTeachingPlanList(1, 1,this);
    }

    public void getMoreData() {
         // Code 2 marks an appended page; the listener has already incremented currentPage.
         FarmHttpRequest.getTeachingPlanList(currentPage, 2, this);
    }

    /**
     * Maps each element's id, teachingPlanName and teachingPlanLable fields onto a TempItem; an
     * empty array gives an empty list.
     */
    private List<TempItem> fromjsonArray(JSONArray array)
    {
        List<TempItem> values = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            String id = array.getJSONObject(i).getString("id");
            String name = array.getJSONObject(i).getString("teachingPlanName");
            String displaylable = array.getJSONObject(i).getString("teachingPlanLable");
            TempItem item = new TempItem();
            item.setId(id);
            item.setName(name);
            item.setDisplaylable(displaylable);
            values.add(item);
        }
        return values;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivsearch:
                // The search icon has no action here.
                break;
            case R.id.ivgoback:
                finish();
                break;
        }
    }


    @Override
    public void onHttpResponse(int requestcode, String respanse, Exception e) {

        // A request exception skips parsing and leads to the failure branch below.
        JSONObject jsonObject = e == null ? JSON.parseObject(respanse) : null;
        if (jsonObject == null) {
            // A failed load-more undoes the increment, e.g. 3 back to 2, so the next attempt asks
            // for page 3 again; a failed first load leaves the screen as it is.
            if (requestcode == 2 && selectTempAdapter != null) {
                currentPage = currentPage - 1;
                selectTempAdapter.loadMoreFail();
            }
            return;
        }
        switch (requestcode) {
            case 1:
                List<TempItem> values = fromjsonArray(jsonObject.getJSONArray("data"));
                if (values.size() <= 0) {
                    // "1" signals an empty list and "0" a non-empty one on this channel.
                    LiveDataBus.getInstance("LivemineActivityEvent").postValue("1");
                } else {
                    LiveDataBus.getInstance("LivemineActivityEvent").postValue("0");
                }
                // A new adapter is built on every first-page response, so a refresh replaces the
                // list instead of appending to it.
                selectTempAdapter = new SelectTempAdapter(values);
                mLinearLayoutManager = new LinearLayoutManager(super.getBaseContext(), RecyclerView.VERTICAL, false);
                rv_list.setLayoutManager(mLinearLayoutManager);
                rv_list.setAdapter(selectTempAdapter);
                selectTempAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                            currentPage = currentPage + 1;
                            getMoreData();
                    }
                });
                selectTempAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // Reads id and name from the row's text views and posts them as "id,name",
                        // e.g. "12,Plan", then closes.
                        TextView itemtempid = view.findViewById(R.id.itemtempid);
                        TextView itemtempname = view.findViewById(R.id.itemtempname);
                        String sendid = itemtempid.getText().toString();
                        String sendname = itemtempname.getText().toString();
                        LiveDataBus.getInstance("LiveEducreadActivitySelectEvent").postValue(sendid + "," + sendname);
                        finish();
                    }
                });
                break;
            case 2:
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                List<TempItem> values2 = fromjsonArray(jsonArray);
                // Requires that a first-page response has already created the adapter.
                selectTempAdapter.addData(values2);
                // Fewer than 10 items counts as the last page and stops further load-more; exactly
                // 10 keeps it enabled.
                if (values2.size() < 10) {
                    selectTempAdapter.loadMoreEnd();
                } else {
                    selectTempAdapter.loadMoreComplete();
                }
                break;
        }
    }
}

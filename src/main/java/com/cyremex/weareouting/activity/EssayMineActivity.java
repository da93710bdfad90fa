/*
 * Shows the signed-in user's profile, four counters and a three-column grid of the user's own
 * essays, with pull-to-refresh and paged loading. With no stored token, only placeholder text is
 * shown. Otherwise it requests user info (code 3), counters (code 5) and the first essay page
 * (code 1), and all replies land in onHttpResponse. currentPage is shared by the first-page load,
 * the load-more listener and the failure path, which rolls it back. A DelEssayEvent on LiveDataBus
 * reloads from the first page.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.EssaymineAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import com.cyremex.weareouting.model.Essay;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;

import java.util.ArrayList;
import java.util.List;

public class EssayMineActivity extends AppCompatActivity implements OnHttpResponseListener, View.OnClickListener {
    private String TAG = "EssaymineActivity";
    public static Intent createIntent(Context context) {
        return new Intent(context, EssayMineActivity.class);
    }

    private RecyclerView rv_list;
    private ImageView ivgoback;
    private TextView tvuname;
    private TextView tvaccount;
    private ImageView ivadv;
    private Essay essay;
    private List<Essay> essays = new ArrayList<>();
    private EssaymineAdapter essaymineAdapter;
    private SwipeRefreshLayout mMainRefresh;
    /**
     * 1-based page number. getFirstEssayData resets it to 1, the load-more listener raises it
     * before each request, and a failed load-more lowers it again.
     */
    private int currentPage = 1;
    private LinearLayout ltnologin;
    private TextView button_1;
    private TextView button_2;
    private TextView button_3;
    private TextView button_4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_essaymine);
        // observe must be called on the main thread, so it is posted to the main looper.
        // Each DelEssayEvent reloads from page 1.
        new Handler(Looper.getMainLooper()).post(() -> LiveDataBus.getInstance("DelEssayEvent").observe(EssayMineActivity.this, object -> {
            getFirstEssayData();
        }));
        InitView();
        InitData();
    }

    private void InitView() {
        rv_list = findViewById(R.id.rv_list);
        ivgoback = findViewById(R.id.ivgoback);
        tvuname = findViewById(R.id.tvuname);
        tvaccount = findViewById(R.id.tvaccount);
        ivadv = findViewById(R.id.ivadv);
        ltnologin = findViewById(R.id.ltnologin);
        mMainRefresh = findViewById(R.id.mMainRefresh);
        button_1 = findViewById(R.id.button_1);
        button_2 = findViewById(R.id.button_2);
        button_3 = findViewById(R.id.button_3);
        button_4 = findViewById(R.id.button_4);
        ivgoback.setOnClickListener(this);
    }

    private void InitData() {
        // A missing token reads as the default "0" and counts as signed out. The no-login layout
        // stays visible and no requests are made.
        if (DataKeeper.getRootSharedPreferences().getString("token", "0").equals("0")) {
            tvuname.setText("还没有登录哦");
            tvaccount.setText("------");
        }else {
            ltnologin.setVisibility(View.GONE);
            FarmHttpRequest.getUserinfobyUid("0", 3, this);
            FarmHttpRequest.baseEssayInfo(5,this);
            getFirstEssayData();
            mMainRefresh = findViewById(R.id.mMainRefresh);
            mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getFirstEssayData();
                    // The spinner is stopped right after the request is sent, not when its reply
                    // arrives.
                    mMainRefresh.setRefreshing(false);
                }
            });

        }
    }

    /**
     * Requests page 1 with zero coordinates and empty content as the filter; request code 1 makes
     * the reply rebuild the adapter.
     */
    public void getFirstEssayData() {
        currentPage = 1;
        Essay essay = new Essay();
        essay.setLat("0");
        essay.setLon("0");
        essay.setContent("");
        FarmHttpRequest.getMyEssayList(essay, currentPage, 1, this);
    }

    /**
     * Uses the page number the load-more listener has already raised. Request code 2 makes the
     * reply append to the current adapter.
     */
    public void getMoreEssayData() {
        Essay essay = new Essay();
        essay.setLat("0");
        essay.setLon("0");
        essay.setContent("");
        FarmHttpRequest.getMyEssayList(essay, currentPage, 2, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivgoback){
            finish();
        }
    }


    /**
     * Copies only id, readCount, files, likeCount and contentType from each element; an empty
     * array gives an empty list.
     */
    private List<Essay> fromjsonArray(JSONArray data) {
        List<Essay> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            Essay essay = new Essay();
            essay.setId(data.getJSONObject(i).getLong("id"));
            essay.setReadCount(data.getJSONObject(i).getString("readCount"));
            essay.setFiles(data.getJSONObject(i).getString("files"));
            essay.setLikeCount(data.getJSONObject(i).getString("likeCount"));
            essay.setContentType(data.getJSONObject(i).getInteger("contentType"));
            list.add(essay);
        }
        return list;
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
        JSONObject jsonObject = JSON.parseObject(resultJson);
        if (exception != null || jsonObject == null) {
            // Only a failed load-more is rolled back, so the next load-more asks for the same page
            // again. Other failed requests are dropped without a message.
            if (requestCode == 2 && essaymineAdapter != null) {
                currentPage--;
                essaymineAdapter.loadMoreFail();
            }
            return;
        }
        List<Essay> essayList;
        switch (requestCode) {
            // Each first-page reply builds a new adapter and registers the load-more listener
            // again, which drops any pages loaded before.
            case 1:
                //解析方法
                essayList = fromjsonArray(jsonObject.getJSONArray("data"));
                essaymineAdapter = new EssaymineAdapter(essayList);
                rv_list.setLayoutManager(new GridLayoutManager(EssayMineActivity.this, 3));
                rv_list.setAdapter(essaymineAdapter);
                essaymineAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentPage = currentPage + 1;
                        getMoreEssayData();
                    }
                });
                break;
            case 2:
                //拼接方法
                essayList = fromjsonArray(jsonObject.getJSONArray("data"));
                essaymineAdapter.addData(essayList);
                // A page of fewer than 10 items is treated as the last. For example, 7 items ends
                // paging, while exactly 10 lets another page be requested.
                if (essayList.size() < 10) {
                    essaymineAdapter.loadMoreEnd();
                } else {
                    essaymineAdapter.loadMoreComplete();
                }
                break;
            case 3:
                //封装个人信息
                JSONObject data = jsonObject.getJSONObject("data");
                ImUser user = new ImUser();
                user.setId(data.getLong("id"));
                user.setAvatar(data.getLong("avatar"));
                user.setName(data.getString("name"));
                user.setPassword(data.getString("password"));
                user.setAccount(data.getString("account"));
                tvuname.setText(user.getName());
                tvaccount.setText(user.getAccount());
                // The avatar id is appended as a path segment of the thumbnail download address.
                // Glide shows a preview at 5% of full size while the full image loads.
                String str = String.format("%s/%s", "https://app.example/downloadthumbImage", user.getAvatar());
                Glide.with(super.getBaseContext())
                        .asBitmap()
                        .load(str)
                        .thumbnail(0.05f)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                ivadv.setImageBitmap(bitmap);

                            }
                        });
                break;

            case 5:
                String data_1 = jsonObject.getString("data");
                // The counters arrive as one comma-separated string, and the first four pieces go
                // to buttons 1, 3, 2 and 4 in that order.
                String[] s = data_1.split(",");
                button_1.setText(s[0]);
                button_3.setText(s[1]);
                button_2.setText(s[2]);
                button_4.setText(s[3]);
                break;

        }
    }

}

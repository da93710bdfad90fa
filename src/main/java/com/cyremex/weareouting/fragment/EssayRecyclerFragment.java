/*
 * Loads and shows a paged essay list, keeping the filter in type and createdUser and the page in
 * currentPage. getFirstData and getMoreData both call getEssayList with this fragment as listener
 * and pass 1 or 2 as the request code. onHttpResponse branches on that code: 1 builds a fresh
 * EssayAdapter and wires load-more, and 2 appends. Broadcasts, LiveDataBus search events and
 * pull-to-refresh all end in getFirstData after changing the filter, and the receiver registered
 * in onCreate is removed in onDestroy.
 */
package com.cyremex.weareouting.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.EssayPublishActivity;
import com.cyremex.weareouting.activity.SeachActivity;
import com.cyremex.weareouting.adapter.EssayAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.Essay;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import com.cyremex.weareouting.util.MyLocalReceiver;
import zuo.biao.library.util.JSON;

import java.util.List;

/**
 * Essay feed in pages of 20 (getEssayList, what=1 first page, 2 further pages). type is 0
 * friends, 1 mine, 2 latest; createdUser limits the feed to an author. The old screens switch
 * both with the "ESSAY_TYPE_CHANAGE" broadcast, the search screen with "PEssaySeachEvent" (the
 * shown feed) and "MyEssaySeachEvent" (my essays). Its publish button opens EssayPublishActivity.
 */
public class EssayRecyclerFragment extends Fragment implements View.OnClickListener, OnHttpResponseListener {
    /**
     * createInstance stores type under this key, and onCreate reads it back.
     */
    private static final String ARG_TYPE = "type";
    private TextView etsearch;
    private SwipeRefreshLayout mMainRefresh;
    private RecyclerView rv_list;
    private EssayAdapter essayAdapter;
    private LocalBroadcastManager localBroadcastManager;
    private MyLocalReceiver myLocalReceiver;
    /**
     * Defaults to 2, the latest feed, when no arguments are given.
     */
    private int type = 2;
    /**
     * Empty means no author filter, and the broadcast and search paths overwrite it.
     */
    private String createdUser = "";
    /**
     * A 1-based page index that is incremented before each load-more and rolled back when that
     * load fails.
     */
    private int currentPage = 1;

    public static EssayRecyclerFragment newInstance() {
        // newInstance always opens the latest feed, with range 0.
        return createInstance(0, 2);
    }

    /**
     * range is not used: getEssayList has no filter for it. type as above.
     */
    public static EssayRecyclerFragment createInstance(int range, int type) {
        EssayRecyclerFragment fragment = new EssayRecyclerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing type key also falls back to 2.
            type = getArguments().getInt(ARG_TYPE, 2);
        }
        // Only a search just made (searchTarget) reloads; a value kept from earlier is ignored.
        LiveDataBus.getInstance("PEssaySeachEvent").observe(this, o -> search(type, (String) o));
        // A search of my essays forces type 1 whatever the current feed, and the searched value
        // becomes createdUser.
        LiveDataBus.getInstance("MyEssaySeachEvent").observe(this, o -> search(1, (String) o));
        // The LiveData observers stop with this fragment as their lifecycle owner, but the
        // broadcast receiver has no owner and relies on the unregister in onDestroy.
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        myLocalReceiver = new MyLocalReceiver();
        myLocalReceiver.addWinListener(new MyLocalReceiver.WinEvent() {
            @Override
            public void DoEvent(Context context, Intent intent) {
                // A broadcast without the type extra selects 0, friends, unlike the default of 2
                // used elsewhere, and a missing uid extra makes createdUser null.
                type = intent.getIntExtra("type", 0);
                createdUser = intent.getStringExtra("uid");
                getFirstData();
            }
        });
        localBroadcastManager.registerReceiver(myLocalReceiver, new IntentFilter("ESSAY_TYPE_CHANAGE"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_essay_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        etsearch = view.findViewById(R.id.etsearch);
        mMainRefresh = view.findViewById(R.id.mMainRefresh);
        rv_list = view.findViewById(R.id.rv_list);
        super.onViewCreated(view, savedInstanceState);
        etsearch.setOnClickListener(this);
        view.findViewById(R.id.tvaddessay).setOnClickListener(this);
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstData();
                // The spinner stops right after the request starts, not when the response arrives.
                mMainRefresh.setRefreshing(false);
            }
        });
        // The first load runs as soon as the view exists.
        getFirstData();
    }

    @Override
    public void onDestroy() {
        localBroadcastManager.unregisterReceiver(myLocalReceiver);
        super.onDestroy();
    }

    private void search(int searchType, String value) {
        // searchTarget is a shared static flag that is cleared after each first-page response, so
        // a value replayed to a new observer does nothing until the flag is set true again.
        if (!LiveDataBus.searchTarget) return;
        type = searchType;
        createdUser = value;
        // This writes etsearch, which is safe because LiveData delivers only to started owners,
        // and a fragment starts after onViewCreated.
        etsearch.setText(value);
        getFirstData();
    }

    public void getFirstData() {
        // Resetting the page makes a new filter start from page 1.
        currentPage = 1;
        FarmHttpRequest.getEssayList(type, createdUser, currentPage, 1, this);
    }

    public void getMoreData() {
        // The load-more listener has already advanced currentPage.
        FarmHttpRequest.getEssayList(type, createdUser, currentPage, 2, this);
    }

    @Override
    public void onClick(View v) {
        // Search type 4 posts to "MyEssaySeachEvent", 3 to "PEssaySeachEvent".
        if (v.getId() == R.id.etsearch) {
            CommonUtil.toActivity((Activity) super.getContext(),
                    SeachActivity.createIntent(super.getContext(), type == 1 ? 4 : 3), -1, false);
        }
        if (v.getId() == R.id.tvaddessay) {
            CommonUtil.toActivity((Activity) super.getContext(), EssayPublishActivity.createIntent(super.getContext()));
        }
    }

    @Override
    public void onHttpResponse(int what, String response, Exception e) {
        // A null response means the request failed. A failed page-2 load undoes the increment so
        // that a retry asks for the same page, while a failed first load leaves whatever is shown.
        if (response == null) {
            if (what == 2 && essayAdapter != null) {
                currentPage--;
                essayAdapter.loadMoreFail();
            }
            return;
        }
        JSONArray jsonArray = JSON.parseObject(response).getJSONArray("data");
        // No "data" (e.g. the friends feed while logged out) leaves the list as it is.
        if (jsonArray == null) return;
        switch (what) {
            case 1:
                // A first-page response replaces the adapter and layout manager outright, which
                // drops the scroll position and any earlier pages.
                essayAdapter = new EssayAdapter(jsonArray.toJavaList(Essay.class));
                rv_list.setLayoutManager(new LinearLayoutManager(super.getContext(), LinearLayoutManager.VERTICAL, false));
                rv_list.setAdapter(essayAdapter);
                essayAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentPage++;
                        getMoreData();
                    }
                });
                // The flag is cleared only once a first page arrives, so a search whose response
                // fails keeps it set.
                LiveDataBus.searchTarget = false;
                break;
            case 2:
                List<Essay> more = jsonArray.toJavaList(Essay.class);
                // addData appends after the existing rows, in server order.
                essayAdapter.addData(more);
                // A page shorter than 20 is the last one. With 7 items load-more ends, while
                // exactly 20 asks for another page, which may come back empty and then end it.
                if (more.size() < 20) {
                    essayAdapter.loadMoreEnd();
                } else {
                    essayAdapter.loadMoreComplete();
                }
                break;
        }
    }
}

/*
 * Shows one type of the user's orders as a paged list with pull-to-refresh and load-more. The type
 * comes from the fragment arguments in onCreate, and every call to FarmHttpRequest.getOrderList
 * carries it along with a page number and a request code: 1 for the first page, 2 for later pages.
 * onHttpResponse branches on that code. A first-page reply builds a new adapter and wires its
 * load-more listener, which raises currentPage and asks for the next page. A later-page reply
 * appends rows and tells the adapter whether more pages remain.
 */
package com.cyremex.weareouting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.OrderMineAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.MemberOrder;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.Log;

import java.util.ArrayList;
import java.util.List;

public class OrderMineFragment extends Fragment implements OnHttpResponseListener {
    private static final String ARG_PARAM1 = "type";

    private String TAG ="OrderMineFragment";

    /**
     * Order type read from the arguments; it stays 0 when the fragment was created without an
     * arguments bundle.
     */
    private int mtype;
    private RecyclerView rv_order_list;
    private LinearLayoutManager mLinearLayoutManager;
    private SwipeRefreshLayout mMainRefresh;
    private OrderMineAdapter orderMineAdapter;

    /**
     * Page number for the next load-more request. getFirstData resets it to 1, and the load-more
     * listener raises it before each request, so the first load-more asks for page 2.
     */
    private int currentPage = 1;

    public OrderMineFragment() {
    }

    /**
     * Use this factory rather than the empty constructor, so the type is kept in the arguments
     * bundle and is read again when the system re-creates the fragment.
     */
    public static OrderMineFragment newInstance(int type) {
        OrderMineFragment fragment = new OrderMineFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mtype = (int) getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rv_order_list  =(RecyclerView) view.findViewById(R.id.rv_order_list);

        // 设置监听器
        mMainRefresh = (SwipeRefreshLayout) view.findViewById(R.id.mMainRefresh);
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstData();
                // The spinner is cleared as soon as the request is sent, not when the reply
                // arrives.
                mMainRefresh.setRefreshing(false);
            }
        });
        //首次进入时触发一次请求
        getFirstData();
    }

    /**
     * Asks for page 1 with request code 1, so the reply replaces the adapter and the whole list.
     * Resetting currentPage here keeps later load-more pages counting from 2 again.
     */
    public void getFirstData() {
        currentPage = 1;
        FarmHttpRequest.getOrderList(mtype,1,1, this);
    }

    public void getMoreData() {
        FarmHttpRequest.getOrderList(mtype,currentPage,2, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_myorder_list, container, false);
        return view;
    }

    /**
     * Copies seven fields from each JSON object into a new MemberOrder, keeping array order; an
     * empty array yields an empty list.
     */
    private java.util.List<MemberOrder> fromjsonArray(JSONArray jsonArray) {
        java.util.List<MemberOrder> list = new java.util.ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            MemberOrder memberOrder = new MemberOrder();
            memberOrder.setId(jsonArray.getJSONObject(i).getLong("id"));
            memberOrder.setUserName(jsonArray.getJSONObject(i).getString("userName"));
            memberOrder.setPayState(jsonArray.getJSONObject(i).getInteger("payState"));
            memberOrder.setRemark(jsonArray.getJSONObject(i).getString("remark"));
            memberOrder.setOrderMoney(jsonArray.getJSONObject(i).getString("orderMoney"));
            memberOrder.setOrderNum(jsonArray.getJSONObject(i).getString("orderNum"));
            memberOrder.setCreatedTime(jsonArray.getJSONObject(i).getString("createdTime"));
            list.add(memberOrder);
        }
        return list;
    }

    @Override
    public void onHttpResponse(int what, String response, Exception e) {
        JSONObject jsonObject = JSON.parseObject(response);
        if (jsonObject == null) {
            Log.e(TAG, "onHttpResponse failed: " + e);
            // A failed later-page request undoes the increment made by the load-more listener, so
            // the next attempt asks for the same page again, and the adapter is told to show its
            // failed state. A failed first-page request is only logged.
            if (what == 2 && orderMineAdapter != null) {
                currentPage--;
                orderMineAdapter.loadMoreFail();
            }
            return;
        }
        switch (what) {
            case 1:
                JSONArray arrays = jsonObject.getJSONArray("data");
                Log.d(TAG, arrays.toString());

                List<MemberOrder> jsonarrays = fromjsonArray(arrays);


                // Each first-page reply builds a fresh adapter and listener, so a refresh drops
                // any pages that were appended before it.
                orderMineAdapter = new OrderMineAdapter(jsonarrays);
                mLinearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
                rv_order_list.setLayoutManager(mLinearLayoutManager);
                rv_order_list.setAdapter(orderMineAdapter);
                //设置加载更多监听器
                orderMineAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentPage++;
                        getMoreData();
                    }
                });
                break;
            case 2:
                List<MemberOrder> jsonarraymore = fromjsonArray(jsonObject.getJSONArray("data"));
                orderMineAdapter.addData(jsonarraymore);
                //list条数小于pagesize时提示没有更多数据
                if (jsonarraymore.size() < 10) {
                    orderMineAdapter.loadMoreEnd();
                } else {
                    orderMineAdapter.loadMoreComplete();
                }
                break;
        }
    }
}

/*
 * Lists orders of one type, given at creation, in a vertical list with paging. The type travels
 * through the fragment arguments into mtype, and every request sends it. The view loads page 1 at
 * once, and pull-to-refresh reloads it. getFirstData and getMoreData call getFarmOrderList with
 * request codes 1 and 2 and this fragment as the listener. onHttpResponse rebuilds the list for
 * code 1 and appends for code 2, sharing currentPage with the load-more listener.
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
import com.cyremex.weareouting.adapter.OrderFarmAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.MemberOrder;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.Log;

import java.util.ArrayList;
import java.util.List;

public class OrderFarmFragment extends Fragment implements OnHttpResponseListener {
    private String TAG="OrderFarmFragment";
    /**
     * Argument key under which newInstance stores the order type.
     */
    private static final String ARG_PARAM1 = "type";
    private RecyclerView rv_order_list;
    private OrderFarmAdapter orderFarmAdapter;
    /**
     * Order type sent with each request; it stays 0 if the fragment was built without arguments.
     */
    private int mtype;
    private SwipeRefreshLayout mMainRefresh;
    private LinearLayoutManager mLinearLayoutManager;
    public OrderFarmFragment() {
        // Required empty public constructor
    }
    /**
     * The type is stored in the arguments rather than a field, so onCreate can read it back after
     * the fragment is recreated.
     */
    public static OrderFarmFragment newInstance(int type) {
        OrderFarmFragment fragment = new OrderFarmFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mtype=getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_orderfarm_list, container, false);
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rv_order_list=view.findViewById(R.id.rv_order_list);
        mMainRefresh =  view.findViewById(R.id.mMainRefresh);
        // A refresh reloads page one and hides the spinner right after issuing the request.
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 调用刷新接口
                getFirstData();
                // 调用结束后，停止加载
                mMainRefresh.setRefreshing(false);
            }
        });
        // The first page loads as soon as the view exists, with no search flag to wait for.
        getFirstData();

    }
    private int currentPage=1;
    /**
     * Resets paging and requests page 1 with request code 1. Unlike the farm lists, no page size
     * or filter is passed.
     */
    public void getFirstData(){
        currentPage=1;
        FarmHttpRequest.getFarmOrderList(mtype, 1, 1, this);
    }
    /**
     * Sends the page that the load-more listener has already raised, with code 2 so it is
     * appended.
     */
    public void getMoreData(){
        FarmHttpRequest.getFarmOrderList(mtype, currentPage, 2, this);
    }
    /**
     * Maps each JSON object to a MemberOrder by key name, in array order. An empty array gives an
     * empty list.
     */
    private List<MemberOrder> fromjsonArray(JSONArray array){
        List<MemberOrder> orderList=new ArrayList<>();
        MemberOrder item=null;
        for (int i = 0; i < array.size(); i++) {
            item=new MemberOrder();
            item.setId(array.getJSONObject(i).getLong("id"));
            item.setUserName(array.getJSONObject(i).getString("userName"));
            item.setPayState(array.getJSONObject(i).getInteger("payState"));
            item.setRemark(array.getJSONObject(i).getString("remark"));
            item.setOrderMoney(array.getJSONObject(i).getString("orderMoney"));
            item.setOrderNum(array.getJSONObject(i).getString("orderNum"));
            item.setCreatedTime(array.getJSONObject(i).getString("createdTime"));
            item.setDistributionAddress(array.getJSONObject(i).getString("distributionAddress"));
            item.setDistributionMobile(array.getJSONObject(i).getString("distributionMobile"));
            item.setCreatedUser(array.getJSONObject(i).getString("createdUser"));
            orderList.add(item);
        }
        return orderList;
    }
    @Override
    public void onHttpResponse(int what, String response, Exception e) {
        // The body is parsed only when no exception came back, so a failed call takes the same
        // path as an unparseable response.
        JSONObject jsonObject = e == null ? com.alibaba.fastjson.JSON.parseObject(response) : null;
        if (jsonObject == null) {
            // A failed follow-up page steps currentPage back, for example from 3 to 2, so the next
            // scroll retries page 3.
            if (what == 2 && orderFarmAdapter != null) {
                currentPage--;
                orderFarmAdapter.loadMoreFail();
            }
            return;
        }
        switch (what) {
            case 1:
                JSONArray nearfarm= jsonObject.getJSONArray("data");
                Log.d(TAG,nearfarm.toString());
                List<MemberOrder> orderList;
                orderList= fromjsonArray(nearfarm);
                // Each first page replaces the adapter and its load-more listener, discarding
                // previously appended orders.
                orderFarmAdapter=new OrderFarmAdapter(orderList);
                mLinearLayoutManager = new LinearLayoutManager(super.getContext(), RecyclerView.VERTICAL, false);
                rv_order_list.setLayoutManager(mLinearLayoutManager);
                rv_order_list.setAdapter(orderFarmAdapter);
                orderFarmAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        //加载更多数据要做的工作，和表示当前页加一
                        currentPage++;
                        getMoreData();
                    }
                });
                break;
            case 2:
                List<MemberOrder> nearfarminfo=fromjsonArray(jsonObject.getJSONArray("data"));
                orderFarmAdapter.addData(nearfarminfo);
                // Fewer than 10 orders is taken as the last page. That count is fixed here and is
                // not sent with the request.
                if(nearfarminfo.size()<10){
                    orderFarmAdapter.loadMoreEnd();
                } else {
                    orderFarmAdapter.loadMoreComplete();
                }
                break;
        }
    }
}

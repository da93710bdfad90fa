/*
 * Lists MemberOrder records from HttpRequest.getFarmOrderList for one order type as a paged,
 * cached list. createInstance stores range and ordertype in the arguments. onCreateView reads them
 * back, runs the base setup, registers a receiver for the local FARM_ORDER_RESH broadcast and then
 * starts the first refresh. getListAsync requests a page filtered by ordertype, parseArray turns
 * the reply into MemberOrder objects, and setList shows them. The receiver is removed again in
 * onDestroyView.
 */
package com.cyremex.weareouting.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyremex.weareouting.adapter.FarmOrderAdapter;
import com.cyremex.weareouting.model.MemberOrder;
import com.cyremex.weareouting.util.BaseHttpRecyclerFragment;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.util.MyLocalReceiver;
import com.cyremex.weareouting.view.FramOrderView;

import java.util.List;

import zuo.biao.library.interfaces.AdapterCallBack;
import zuo.biao.library.interfaces.CacheCallBack;
import zuo.biao.library.util.JSON;

/**
 * 农场订单列表
 */
public class FarmOrderFragment extends BaseHttpRecyclerFragment<MemberOrder , FramOrderView,FarmOrderAdapter >implements CacheCallBack<MemberOrder>{
    public static final String MYORDER_RANGE="MYORDER_RANGE";
    public static final String ORDER_TYPE="ORDER_TYPE";
    private int range = 2;
    private int ordertype=1;
    private MyLocalReceiver myLocalReceiver;
    private IntentFilter intentFilter;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Both values go into the arguments bundle so they are restored when the system re-creates the
     * fragment.
     */
    public static FarmOrderFragment createInstance(int range,int ordertype){
        FarmOrderFragment fragment = new FarmOrderFragment();
        Bundle bundle=new Bundle();
        bundle.putInt(FarmOrderFragment.MYORDER_RANGE,range);

         bundle.putInt(FarmOrderFragment.ORDER_TYPE,ordertype);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        argument = getArguments();
        if (argument != null) {
            // If a bundle exists but lacks a key, that value becomes 0 instead of its field
            // default (2 for range, 1 for ordertype); with no bundle both defaults stay.
            range = argument.getInt(MYORDER_RANGE, 0);
            ordertype = argument.getInt(ORDER_TYPE, 0);
        }
        initCache(this);
        initView();
        initData();
        initEvent();
        // The manager is fetched right before it is used to register, and it is kept so
        // onDestroyView can unregister.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        myLocalReceiver = new MyLocalReceiver();
        myLocalReceiver.addWinListener(new MyLocalReceiver.WinEvent() {
            @Override
            public void DoEvent(Context context, Intent intent) {
                // Calls the base class's onRefresh directly, so each FARM_ORDER_RESH broadcast
                // reloads the list.
                FarmOrderFragment.super.onRefresh();
            }
        });
        intentFilter = new IntentFilter();
        intentFilter.addAction("FARM_ORDER_RESH");
        localBroadcastManager.registerReceiver(myLocalReceiver, intentFilter);
        // The first refresh starts only after the receiver is registered, so a broadcast that
        // arrives during the first load also causes a reload.
        srlBaseHttpRecycler.autoRefresh();
        return view;
    }
    public void initView(){
        super.initView();

    }

    @Override
    public void onDestroyView() {
        // The null checks skip unregistering when onCreateView never got as far as registering.
        if (localBroadcastManager != null && myLocalReceiver != null) {
            localBroadcastManager.unregisterReceiver(myLocalReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void setList(final List<MemberOrder> list) {
        // createAdapter makes a FarmOrderAdapter for this fragment's context, and refreshAdapter
        // gives it each loaded list.
        setList(new AdapterCallBack<FarmOrderAdapter>() {
            @Override
            public FarmOrderAdapter createAdapter() {
                return new FarmOrderAdapter(context);
            }

            @Override
            public void refreshAdapter() {
                adapter.refresh(list);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }



    @Override
    public void getListAsync(int page) {

                    // ordertype goes first, then the page index plus one and the page index
                    // negated, so page 0 is sent as 1 and -0, and page 1 as 2 and -1.
                    HttpRequest.getFarmOrderList(ordertype,page+1, -page,this);


    }



    @Override
    public List<MemberOrder> parseArray(String json) {
        return JSON.parseArray(json, MemberOrder.class);
    }

    @Override
    public Class<MemberOrder> getCacheClass() {
        return MemberOrder.class;
    }

    @Override
    public String getCacheId(MemberOrder data) {
        // A null order has no cache id; otherwise the id is turned into a string, so 7 becomes
        // "7".
        return data == null ? null : "" + data.getId();
    }

    @Override
    public int getCacheCount() {
        // Reports a cache size of 20 entries to the base class.
        return 20;
    }

    @Override
    public String getCacheGroup() {
        // The group depends on range and ordertype, for example "range=2&ordertype=1".
        return "range=" + range + "&ordertype=" + ordertype;
    }


    @Override
    public void initEvent() {
        super.initEvent();


    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }



}

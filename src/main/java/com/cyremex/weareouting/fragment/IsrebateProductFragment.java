/*
 * Shows a pull-to-refresh list of Product records fetched over HTTP, filtered by a product name
 * and a type number, and caches them under a group built from range. Arguments set at creation fix
 * range and type. The base recycler fragment asks this class for pages through getListAsync, turns
 * the JSON into Products with parseArray and feeds them to the adapter through setList. A local
 * broadcast with action PRODUCT_ISREBATE_PRODUCT replaces the name filter and triggers a reload,
 * and its receiver lives from onCreateView to onDestroyView.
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

import com.cyremex.weareouting.adapter.IsrebateProductAdapter;
import com.cyremex.weareouting.model.Product;
import com.cyremex.weareouting.util.BaseHttpRecyclerFragment;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.util.MyLocalReceiver;
import com.cyremex.weareouting.view.IsrebateProductView;

import java.util.List;

import zuo.biao.library.interfaces.AdapterCallBack;
import zuo.biao.library.interfaces.CacheCallBack;
import zuo.biao.library.util.JSON;

public class IsrebateProductFragment
        extends BaseHttpRecyclerFragment<Product, IsrebateProductView, IsrebateProductAdapter>
        implements CacheCallBack<Product> {
    /**
     * Type number sent with each list request; it keeps 1 only when there are no arguments,
     * because a bundle without FARM_TYPE yields 0.
     */
    private int ftype = 1;
    /**
     * Name filter copied into each request; it starts empty and takes the 'proname' extra of each
     * matching broadcast, becoming null if that extra is absent.
     */
    private String proname = "";
    /**
     * Used only to name the cache group; if there is a bundle but no MYORDER_RANGE key, it becomes
     * 0 and the group is 'range=0'.
     */
    private int range = 2;
    private LocalBroadcastManager localBroadcastManager;
    private MyLocalReceiver myLocalReceiver;
    private IntentFilter intentFilter;

    public static final String MYORDER_RANGE = "MYORDER_RANGE";

    public static final String FARM_TYPE = "FARM_TYPE";

    /**
     * Stores range and farm type in the arguments bundle, which survives fragment recreation and
     * is read back in onCreateView.
     */
    public static IsrebateProductFragment createInstance(int range,int farmType) {
        IsrebateProductFragment fragment = new IsrebateProductFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(MYORDER_RANGE, range);
        bundle.putInt(FARM_TYPE, farmType);
        fragment.setArguments(bundle);
        return fragment;
    }

    public IsrebateProductFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        argument = getArguments();
        if (argument != null) {
            range = argument.getInt(MYORDER_RANGE, 0);
            ftype = argument.getInt(FARM_TYPE, 0);
        }
        // Registers this fragment as its own cache callback, so the class, group, ids and count
        // defined below apply to this list.
        initCache(this);
        initView();
        initData();
        initEvent();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        myLocalReceiver = new MyLocalReceiver();
        myLocalReceiver.addWinListener(new MyLocalReceiver.WinEvent() {
            @Override
            public void DoEvent(Context context, Intent intent) {
                proname = intent.getStringExtra("proname");
                // Calls the base class refresh directly, so the reload goes through getListAsync
                // with the new name.
                IsrebateProductFragment.super.onRefresh();

            }
        });
        intentFilter = new IntentFilter();
        intentFilter.addAction("PRODUCT_ISREBATE_PRODUCT");
        // Registered on every view creation; onDestroyView unregisters it, so a recreated view
        // does not leave a second receiver behind.
        localBroadcastManager.registerReceiver(myLocalReceiver, intentFilter);
        // Starts a refresh at once, so the first page loads without a pull.
        srlBaseHttpRecycler.autoRefresh();
        return view;
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void setList(List<Product> list) {
        // Hands the base class a callback that builds an IsrebateProductAdapter and refreshes it
        // with the list passed in.
        setList(new AdapterCallBack<IsrebateProductAdapter>() {

            @Override
            public IsrebateProductAdapter createAdapter() {
                return new IsrebateProductAdapter(context);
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
        Product product = new Product();
        product.setProName(proname);
        // The page from the base class is sent shifted by one, e.g. page 0 goes out as 1 with -0
        // as the next argument, and this fragment receives the response.
        HttpRequest.getIsrebateProductList(product,ftype,page+1, -page, this);
    }

    @Override
    public List<Product> parseArray(String json) {
        return JSON.parseArray(json, Product.class);
    }

    @Override
    public Class<Product> getCacheClass() {
        return Product.class;
    }

    @Override
    public String getCacheGroup() {
        // Only range forms the group, e.g. 'range=2'; ftype and the name filter are not part of
        // it.
        return "range=" + range;
    }

    @Override
    public String getCacheId(Product orderdata) {
        // The product id as a string is the cache key, and a null item gets none.
        return orderdata == null ? null : orderdata.getId() + "";
    }

    @Override
    public void initEvent() {
        super.initEvent();
    }

    @Override
    public int getCacheCount() {
        return 20;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onDestroyView() {
        if (localBroadcastManager != null && myLocalReceiver != null) {
            localBroadcastManager.unregisterReceiver(myLocalReceiver);
        }
        super.onDestroyView();
    }

}

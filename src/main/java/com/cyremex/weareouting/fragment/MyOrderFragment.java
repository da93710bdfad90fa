/*
 * Shows a pull-to-refresh list of MemberOrder records for one order state, fetched over HTTP and
 * cached under a group that combines range and that state. createInstance stores range and order
 * state as arguments, and onCreateView reads them back before it sets up the cache and views. The
 * base recycler fragment requests pages through getListAsync, parses the JSON with parseArray and
 * hands the result to setList. Any local broadcast with action ORDER_RESH reloads the list, and
 * its receiver lives from onCreateView to onDestroyView.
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

import com.cyremex.weareouting.adapter.MyOrderAdapter;
import com.cyremex.weareouting.model.MemberOrder;
import com.cyremex.weareouting.util.BaseHttpRecyclerFragment;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.util.MyLocalReceiver;
import com.cyremex.weareouting.view.MyOrderView;

import java.util.List;

import zuo.biao.library.interfaces.AdapterCallBack;
import zuo.biao.library.interfaces.CacheCallBack;
import zuo.biao.library.util.JSON;

public class MyOrderFragment
		extends BaseHttpRecyclerFragment<MemberOrder, MyOrderView, MyOrderAdapter>
		implements CacheCallBack<MemberOrder> {
	/**
	 * Order state sent with each request and used in the cache group; it is 0 when the argument is
	 * missing.
	 */
	private int type = 0;
	/**
	 * Used only in the cache group name.
	 */
	private int range = RANGE_ALL;
	private LocalBroadcastManager localBroadcastManager;
	private MyLocalReceiver myLocalReceiver;
	private IntentFilter intentFilter;

	public static final int RANGE_ALL = 0;
	public static final int RANGE_RECOMMEND = 1;
	public static final String ARGUMENT_RANGE = "ARGUMENT_RANGE";
	public static final String ORDER_STATE = "ORDER_STATE";

	public static MyOrderFragment createInstance(int range, int orderState) {
		MyOrderFragment fragment = new MyOrderFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ARGUMENT_RANGE, range);
		bundle.putInt(ORDER_STATE, orderState);
		fragment.setArguments(bundle);
		return fragment;
	}

	public MyOrderFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		argument = getArguments();
		if (argument != null) {
			// Falls back to the field's current value, so a missing key keeps RANGE_ALL, while the
			// state falls back to 0 instead.
			range = argument.getInt(ARGUMENT_RANGE, range);
			type = argument.getInt(ORDER_STATE, 0);
		}

		// getCacheGroup reads range and type, so both are taken from the arguments before the
		// cache is set up here.
		initCache(this);
		initView();
		initData();
		initEvent();
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		myLocalReceiver = new MyLocalReceiver();
		myLocalReceiver.addWinListener(new MyLocalReceiver.WinEvent() {
			@Override
			public void DoEvent(Context context, Intent intent) {
				// No data from the broadcast is used here; it only makes the base class reload.
				MyOrderFragment.super.onRefresh();
			}
		});
		intentFilter = new IntentFilter();
		intentFilter.addAction("ORDER_RESH");
		// Paired with the unregister in onDestroyView, so each view holds one receiver.
		localBroadcastManager.registerReceiver(myLocalReceiver, intentFilter);
		// Loads the first page without waiting for a pull.
		srlBaseHttpRecycler.autoRefresh();
		return view;
	}

	@Override
	public void onDestroyView() {
		if (localBroadcastManager != null && myLocalReceiver != null) {
			localBroadcastManager.unregisterReceiver(myLocalReceiver);
		}
		super.onDestroyView();
	}


	@Override
	public void initView() {
		super.initView();
	}

	@Override
	public void setList(List<MemberOrder> list) {
		// Hands the base class a callback that builds a MyOrderAdapter and refreshes it with the
		// list passed in.
		setList(new AdapterCallBack<MyOrderAdapter>() {

			@Override
			public MyOrderAdapter createAdapter() {
				return new MyOrderAdapter(context);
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
		// Page 0 is requested as 1, with -0 as the following argument, and the response comes back
		// to this fragment.
		HttpRequest.getOrderList(type, page + 1, -page, this);
	}

	@Override
	public List<MemberOrder> parseArray(String json) {
		return JSON.parseArray(json, MemberOrder.class);
	}

	@Override
	public Class<MemberOrder> getCacheClass() {
		return MemberOrder.class;
	}

	/**
	 * For example, range 0 and state 2 give the group 'range=0&orderState=2'.
	 */
	@Override
	public String getCacheGroup() {
		// The group depends on range and order state, so each order state has its own cache group.
		return "range=" + range + "&orderState=" + type;
	}

	@Override
	public String getCacheId(MemberOrder orderdata) {
		// The order id as a string is the cache key, and a null item gets none.
		return orderdata == null ? null : orderdata.getId() + "";
	}

	@Override
	public void initEvent() {
		super.initEvent();
	}

	@Override
	public int getCacheCount() {
		// Count given to the cache for this list: 10 here, against 20 in the product list.
		return 10;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

	}

}

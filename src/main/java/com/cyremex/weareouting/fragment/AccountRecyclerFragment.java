/*
 * Shows MemberAccount records fetched with HttpRequest.getUserAccountHistory as a paged, cached
 * list. onCreateView reads the range argument, sets up the cache and the base view, and then
 * starts a refresh. getListAsync requests a page, parseArray turns the reply into MemberAccount
 * objects, and setList shows them. A local CASHOUT_ACTION broadcast starts another refresh; the
 * receiver registered in onCreateView is unregistered in onDestroyView. The cache group is built
 * from range, so instances made with different ranges keep separate caches.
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

import com.cyremex.weareouting.adapter.MemberAccountAdapter;
import com.cyremex.weareouting.model.MemberAccount;
import com.cyremex.weareouting.util.BaseHttpRecyclerFragment;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.util.MyLocalReceiver;
import com.cyremex.weareouting.view.MemberAccountView;

import java.util.List;

import zuo.biao.library.interfaces.AdapterCallBack;
import zuo.biao.library.interfaces.CacheCallBack;
import zuo.biao.library.util.JSON;

public class AccountRecyclerFragment extends BaseHttpRecyclerFragment<MemberAccount , MemberAccountView,MemberAccountAdapter >implements CacheCallBack<MemberAccount>{
    public static final int RANGE_RECOMMEND=1;
    public static final String MYORDER_RANGE="MYORDER_RANGE";
    private int ordertype=3;
    private int range = 2;
    private LocalBroadcastManager localBroadcastManager;
    private IntentFilter intentFilter;
    private MyLocalReceiver myLocalReceiver;
    /**
     * Passes range through the arguments bundle so it survives when the system re-creates the
     * fragment; onCreateView reads it back under MYORDER_RANGE.
     */
    public static AccountRecyclerFragment createInstance(int range){
        AccountRecyclerFragment fragment = new AccountRecyclerFragment();
        Bundle bundle=new Bundle();
        bundle.putInt(AccountRecyclerFragment.MYORDER_RANGE,range);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Lets outside code start the same refresh that onCreateView starts, reloading the list.
     */
    public void InitTest(){
     srlBaseHttpRecycler.autoRefresh();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        argument = getArguments();
        if (argument != null) {
            // With a bundle but no MYORDER_RANGE key, range becomes 0 instead of keeping its
            // default of 2; with no bundle at all it stays 2.
            range = argument.getInt(MYORDER_RANGE, 0);
        }
        initCache(this);
        // initView has to run before the registerReceiver call below, because initView is where
        // localBroadcastManager is obtained; swapping the order would register through a null
        // manager.
        initView();
        initData();
        initEvent();

        srlBaseHttpRecycler.autoRefresh();
        myLocalReceiver = new MyLocalReceiver();
        // Each CASHOUT_ACTION broadcast reloads the list, so the user does not have to pull down
        // to refresh it.
        myLocalReceiver.addWinListener(new MyLocalReceiver.WinEvent() {
            @Override
            public void DoEvent(Context context, Intent intent) {

                srlBaseHttpRecycler.autoRefresh();
            }
        });
        intentFilter = new IntentFilter();
        intentFilter.addAction("CASHOUT_ACTION");
        localBroadcastManager.registerReceiver(myLocalReceiver, intentFilter);

        return view;
    }
    public void initView(){
        super.initView();
        // Sets the manager used both for registering in onCreateView and for unregistering in
        // onDestroyView.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void setList(final List<MemberAccount> list) {
        // createAdapter builds the MemberAccountAdapter, and refreshAdapter hands each newly
        // loaded list to it.
        setList(new AdapterCallBack<MemberAccountAdapter>() {
            @Override
            public MemberAccountAdapter createAdapter() {
                return new MemberAccountAdapter(context);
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
                    // The page index is sent plus one and also negated, so page 0 goes out as 1
                    // and -0, and page 2 as 3 and -2.
                    HttpRequest.getUserAccountHistory(page+1, -page,this );
    }


    @Override
    public List<MemberAccount> parseArray(String json) {
        return JSON.parseArray(json, MemberAccount.class);
    }

    @Override
    public Class<MemberAccount> getCacheClass() {
        return MemberAccount.class;
    }

    @Override
    public String getCacheId(MemberAccount data) {
        // A null record has no cache id; otherwise the numeric id becomes the key, so id 42 gives
        // "42".
        return data == null ? null : "" + data.getId();
    }

    @Override
    public int getCacheCount() {
        // Reports a cache size of 20 entries to the base class.
        return 20;
    }

    @Override
    public String getCacheGroup() {
        // The default range of 2 gives the group "range=2", and createInstance(1) gives "range=1".
        return "range=" + range;
    }


    @Override
    public void initEvent() {
        super.initEvent();


    }
    @Override
    public void onDestroyView() {
        // The null checks cover a view destroyed before onCreateView created these objects, so
        // unregisterReceiver is only called with a receiver this fragment made.
        if (localBroadcastManager != null && myLocalReceiver != null) {
            localBroadcastManager.unregisterReceiver(myLocalReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }



}

/*
 * Fetches a paged list of Friend rows, shows each in a FriendView, and deletes a friend when a
 * local "DELL_FRIEND" broadcast asks. onCreateView reads the arguments, starts the first load and
 * registers the receiver, which onDestroyView removes. getListAsync requests a page, parseArray
 * turns the reply into Friend objects, and setList hands them to the adapter below.
 */
package com.cyremex.weareouting.fragment;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyremex.weareouting.model.Friend;
import com.cyremex.weareouting.util.BaseHttpRecyclerFragment;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.util.MyLocalReceiver;
import com.cyremex.weareouting.view.FriendView;

import java.util.List;

import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.interfaces.AdapterCallBack;
import zuo.biao.library.util.JSON;

/**
 * A page of the older friends tab (FriendFragment.createInstance, in MainFriendFragment): range 11
 * my friends, 12 the strangers who wrote to me, a FriendView a row. A row's menu answers to the host
 * screen, which hands 删除好友 on as "DELL_FRIEND" with the row's id in "fid": the page shown removes
 * that friend and reloads.
 */
public class FriendRecyclerFragment extends BaseHttpRecyclerFragment<Friend, FriendView, FriendViewAdapter> {
    /**
     * range picks the list getListAsync loads: 12 loads strangers and anything else loads friends.
     * A missing argument reads as 0 from the Bundle, so it loads friends. type is only passed on
     * to the delete request.
     */
    private int range;
    private int type;
    private MyLocalReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        range = argument.getInt("range");
        type = argument.getInt("type");
        initView();
        initData();
        initEvent();
        srlBaseHttpRecycler.autoRefresh();
        receiver = new MyLocalReceiver();
        // Every page registers for the same action, so a hidden one returns early and only the
        // shown page sends the delete.
        receiver.addWinListener((context, intent) -> {
            if (isHidden()) {
                return;
            }
            // A missing or non-numeric "fid" makes parseLong throw; the list reloads on every
            // reply, whether or not e is set.
            HttpRequest.DelFreind(Long.parseLong(intent.getStringExtra("fid")), type, 0,
                    (requestCode, resultJson, e) -> srlBaseHttpRecycler.autoRefresh());
        });
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("DELL_FRIEND"));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so a recreated view never leaves an older
        // receiver firing; the null check turns a second call into a no-op.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void setList(final List<Friend> list) {
        setList(new AdapterCallBack<FriendViewAdapter>() {
            @Override
            public FriendViewAdapter createAdapter() {
                return new FriendViewAdapter(context);
            }

            @Override
            public void refreshAdapter() {
                adapter.refresh(list);
            }
        });
    }

    @Override
    public void getListAsync(int page) {
        // Page p sends p + 1 and -p: page 0 sends 1 and 0, and page 2 sends 3 and -2. The reply
        // comes back to this fragment.
        if (range == 12) {
            HttpRequest.getStrangerList(page + 1, -page, this);
        } else {
            HttpRequest.getFriendsList(page + 1, -page, this);
        }
    }

    @Override
    public List<Friend> parseArray(String json) {
        return JSON.parseArray(json, Friend.class);
    }
}

/** FriendRecyclerFragment's adapter: a FriendView a friend. */
class FriendViewAdapter extends BaseAdapter<Friend, FriendView> {
    FriendViewAdapter(Activity context) {
        super(context);
    }

    @Override
    public FriendView createView(int viewType, ViewGroup parent) {
        // viewType is ignored: every row is the same FriendView.
        return new FriendView(context, parent);
    }
}

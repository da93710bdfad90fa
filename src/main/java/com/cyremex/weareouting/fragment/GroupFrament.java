/*
 * Lists JimGroup records near a stored position as a paged, cached list. onCreateView reads lon
 * and lat once from the "userinfo" preference, runs the base setup and starts the first refresh.
 * getListAsync sends those coordinates with each page request, and parseArray turns the reply into
 * JimGroup objects. A local DELL_GROUP broadcast carrying a group id sends a delete request for
 * that group, and a successful reply reloads the list. The receiver is unregistered in
 * onDestroyView, and every instance uses the same cache group.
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

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.adapter.GroupAdapter;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.model.JimGroup;
import com.cyremex.weareouting.util.BaseHttpRecyclerFragment;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.util.MyLocalReceiver;
import com.cyremex.weareouting.view.GroupView;

import java.util.List;

import zuo.biao.library.interfaces.AdapterCallBack;
import zuo.biao.library.interfaces.CacheCallBack;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;

public class GroupFrament  extends BaseHttpRecyclerFragment<JimGroup , GroupView,GroupAdapter >implements  CacheCallBack<JimGroup> {
    public static final int GROUP_LIST_RANGE_ALL = 3;
    private MyLocalReceiver myLocalReceiver;
    private LocalBroadcastManager localBroadcastManager;private IntentFilter intentFilter;
    public static GroupFrament createInstance(int range, int type){
        GroupFrament fragment = new GroupFrament();
        Bundle bundle =new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * The "0" defaults hold only until onCreateView replaces them with the stored values, which
     * can be null if the stored record has none.
     */
    private String lon="0",lat="0";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        initCache(this);
        // The coordinates are read before initData and the first refresh, so the first page
        // already uses them. Later changes to "userinfo" are not picked up until the view is
        // created again.
        ImUser imUser = JSON.parseObject(
                DataKeeper.getRootSharedPreferences().getString("userinfo", ""),
                ImUser.class);
        lon=imUser.getLon();
        lat=imUser.getLat();
        initView();
        initData();
        initEvent();
        srlBaseHttpRecycler.autoRefresh();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        myLocalReceiver = new MyLocalReceiver();
        myLocalReceiver.addWinListener(new MyLocalReceiver.WinEvent() {
            @Override
            public void DoEvent(Context context, Intent intent) {
                // The gid extra must be a numeric string; an absent or non-numeric value makes
                // Long.parseLong throw NumberFormatException before any request is sent.
                String groupid=intent.getStringExtra("gid");

              HttpRequest.DelGroup(Long.parseLong(groupid), 0, new OnHttpResponseListener() {
                  @Override
                  public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                      // Runs for every response. On an error or a code other than "200" only the
                      // failure toast is shown; otherwise both the success toast and the reload happen.
                      JSONObject json = JSON.parseObject(resultJson);
                      if (json == null || !"200".equals(json.getString("code"))) {
                          showShortToast("删除聊天室失败");
                          return;
                      }
                      showShortToast("删除聊天室成功");
                      srlBaseHttpRecycler.autoRefresh();
                  }
              });

            }
        });
        intentFilter = new IntentFilter();
        intentFilter.addAction("DELL_GROUP");
        localBroadcastManager.registerReceiver(myLocalReceiver, intentFilter);
        return view;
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
    public void setList(final List<JimGroup> list) {
        // createAdapter makes the GroupAdapter, and refreshAdapter hands it each loaded list.
        setList(new AdapterCallBack<GroupAdapter >() {
            @Override
            public GroupAdapter createAdapter() {
                return new GroupAdapter(context);
            }

            @Override
            public void refreshAdapter() {
                ((GroupAdapter) adapter).refresh(list);
            }
        });
    }

    @Override
    public void getListAsync(int page) {
        JimGroup group=new JimGroup();
        group.setLon(lon);
        group.setLat(lat);
        // The page index is sent plus one and negated, so page 0 goes out as 1 and -0, and page 1
        // as 2 and -1.
        HttpRequest.getGroupList(group,page+1,-page,this);
    }


    @Override
    public List<JimGroup> parseArray(String json) {
        return JSON.parseArray(json, JimGroup.class);
    }

    @Override
    public Class<JimGroup> getCacheClass() {
        return JimGroup.class;
    }

    @Override
    public String getCacheId(JimGroup with) {
        // A null group has no cache id; otherwise its id is turned into a string, so 9 becomes
        // "9".
        return with == null ? null : "" + with.getId();
    }

    @Override
    public int getCacheCount() {
        // Reports a cache size of 20 entries to the base class.
        return 20;
    }

    @Override
    public String getCacheGroup() {
        // The group is fixed at "range=3", the value of GROUP_LIST_RANGE_ALL, so every instance
        // shares one cache group whatever arguments it was created with.
        return "range=" + GROUP_LIST_RANGE_ALL;
    }



}

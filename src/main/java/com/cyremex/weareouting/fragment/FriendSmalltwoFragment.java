/*
 * Shows a paged list of strangers, built from the same Friend rows and FriendAdapter as the friend
 * list. It loads only when the root shared preferences hold a token other than "0", and then it
 * sets up pull-to-refresh and asks FarmHttpRequest.getStrangerList for page 1. Text posted on the
 * StrangerSeachEvent bus becomes the search parameter and restarts the list. In onHttpResponse,
 * what 1 installs a fresh adapter with a load-more listener, and what 2 appends rows to it.
 * currentPage ties the two paths together.
 */
package com.cyremex.weareouting.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.FriendAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import com.cyremex.weareouting.model.Friend;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;

import java.util.ArrayList;
import java.util.List;

public class FriendSmalltwoFragment extends Fragment implements OnHttpResponseListener, View.OnClickListener {
    private String TAG = "FriendSmalloneFragment";
    private SwipeRefreshLayout mMainRefresh;
    private Context context;
    /**
     * Search text for every stranger request; it starts empty, so the first load sends no filter.
     */
    private String paramter = "";
    private RecyclerView rv_list;
    private FriendAdapter friendAdapter;

    private LinearLayout ltnologin;

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Page number starting at 1; load-more raises it before requesting, and a null further page
     * lowers it.
     */
    private int currentPage = 1;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment FriendSmalltwoFragment.
     */
    public static FriendSmalltwoFragment newInstance() {
        FriendSmalltwoFragment fragment = new FriendSmalltwoFragment();
        return fragment;
    }
    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Handler handler = new Handler(Looper.getMainLooper());
        // Registration is posted to the main looper, because observe must run on the main
        // thread. Each posted value replaces the search text and reloads from page 1.
        handler.post(() ->
                LiveDataBus.getInstance("StrangerSeachEvent").observe(this, object -> {
                    paramter = (String) object;
                    getFirstData();
                })
        );
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_friend_smalltwo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ltnologin=view.findViewById(R.id.ltnologin);
        mMainRefresh=view.findViewById(R.id.mMainRefresh);
        rv_list=view.findViewById(R.id.rv_list);
        // Kept for the layout manager created when the first page arrives.
        context=super.getContext();
        super.onViewCreated(view, savedInstanceState);
        // A missing token reads as "0", and in that case nothing below runs: no refresh handler
        // and no request.
        if(!DataKeeper.getRootSharedPreferences().getString("token","0").equals("0")){
            ltnologin.setVisibility(View.GONE);
            //下拉
            mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getFirstData();
                    // The refresh indicator is hidden immediately after the request starts, not
                    // when it completes.
                    mMainRefresh.setRefreshing(false);
                }
            });

            getFirstData();
        }


    }



    public void getFirstData() {
        // Going back to page 1 makes refreshes and new searches start the list over.
        currentPage = 1;
        FarmHttpRequest.getStrangerList(paramter, currentPage, 1, this);
    }

    public void getMoreData() {
        // Uses the page already raised by the load-more listener.
        FarmHttpRequest.getStrangerList(paramter, currentPage, 2, this);
    }

    @Override
    public void onHttpResponse(int what, String response, Exception e) {
        // A null response ends here, and e is not examined. A failed further page rolls back the
        // page number and marks load-more as failed.
        if(response==null) {
            if (what == 2 && friendAdapter != null) {
                currentPage--;
                friendAdapter.loadMoreFail();
            }
            return;
        }
        JSONObject jsonObject= JSON.parseObject(response);
        JSONArray jsonArray=jsonObject.getJSONArray("data");
        switch (what) {
            case 1:
                List<Friend> friendList = fromjsonArray(jsonArray);
                // Every first page replaces the adapter and layout manager, discarding rows
                // appended by earlier load-more calls.
                friendAdapter = new FriendAdapter(friendList);
                mLinearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                rv_list.setLayoutManager(mLinearLayoutManager);
                rv_list.setAdapter(friendAdapter);
                friendAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // If this request returns null the page steps back, so page 4 failing
                        // leaves currentPage at 3 and the next load-more asks for 4 again.
                        currentPage++;
                        getMoreData();
                    }
                });
                break;
            case 2:
                List<Friend> morelist = fromjsonArray(jsonArray);

                friendAdapter.addData(morelist);
                // A page shorter than 10 rows is taken as the end: 9 rows stops load-more, while
                // 10 rows leaves it open for one more request.
                if (morelist.size() < 10) {
                    friendAdapter.loadMoreEnd();
                } else {
                    friendAdapter.loadMoreComplete();
                }
                break;
        }
    }
    /**
     * Builds one Friend per element of the data array by key, with absent keys giving null fields.
     * An empty array yields an empty list, and an empty first page then shows an empty adapter.
     */
    private List<Friend> fromjsonArray(JSONArray jsonArray){
        List<Friend> chlist=new ArrayList<>();
        for(int i=0;i<jsonArray.size();i++){
            Long friendId= jsonArray.getJSONObject(i).getLong("friendId");
            Long friendAvatar = jsonArray.getJSONObject(i).getLong("friendAvatar");
            String friendName = jsonArray.getJSONObject(i).getString("friendName");
            Integer offlinemsgtotal = jsonArray.getJSONObject(i).getInteger("offlinemsgtotal");
            String timeDes=jsonArray.getJSONObject(i).getString("timeDes");
            String sex=jsonArray.getJSONObject(i).getString("sex");
            String friendAccount = jsonArray.getJSONObject(i).getString("friendAccount");

            Friend friend = new Friend();
            friend.setFriendId(friendId);
            friend.setFriendAvatar(friendAvatar);
            friend.setFriendName(friendName);
            friend.setOfflinemsgtotal(offlinemsgtotal);
            friend.setTimeDes(timeDes);
            friend.setSex(sex);

            friend.setFriendAccount(friendAccount);

            chlist.add(friend);
        }
        return chlist;
    }

    @Override
    public void onClick(View v) {

    }
}

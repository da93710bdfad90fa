/*
 * Shows a refreshable, paged list of comments for the oid passed in through newInstance. Once the
 * view exists, getFirstData asks for page 1 and onHttpResponse builds a new CommentAdapter from
 * the reply's data array. The adapter's load-more callback raises currentPage and calls
 * getMoreData, and that reply is appended to the list. Both requests report back to this fragment,
 * and onHttpResponse tells them apart by requestType 1 or 2.
 */
package com.cyremex.weareouting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.CommentAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.Comment;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TaskAuditFragment extends Fragment  implements OnHttpResponseListener {
    /**
     * Bundle key under which newInstance stores the oid and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "oid";

    private String moid;

    private SwipeRefreshLayout mMainRefresh;
    private LinearLayoutManager mLinearLayoutManager;
    private CommentAdapter commentAdapter;
    private RecyclerView comment_list;
    private String TAG = "CommentFragment";
    private List<Comment> listimgs=new ArrayList<Comment>();
    /**
     * Page most recently requested; getFirstData resets it to 1, only the load-more listener
     * raises it, and a failed load-more lowers it again.
     */
    private int currentPage =1;



    public TaskAuditFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 the oid argument.
     * @return A new instance of fragment TaskAuditFragment.
     */
    public static TaskAuditFragment newInstance(String param1) {
        TaskAuditFragment fragment = new TaskAuditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null if no arguments were set, in which case every request is sent with a null
            // oid.
            moid = getArguments().getString(ARG_PARAM1);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_taskaudit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        comment_list = (RecyclerView) view.findViewById(R.id.comment_list);
        mMainRefresh = (SwipeRefreshLayout) view.findViewById(R.id.mMainRefresh);
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                getFirstData();
                // The spinner is stopped as soon as the request is sent, not when the reply
                // arrives.
                mMainRefresh.setRefreshing(false);
            }
        });

        // The first load happens here, after the views are bound, because the response handler
        // writes to comment_list.
        getFirstData();
    }

    public void getFirstData() {
        currentPage = 1;
        // The page is sent as a literal 1 after currentPage is reset, and requestType 1 makes
        // onHttpResponse rebuild the adapter rather than append to it.
        FarmHttpRequest.getCommentList(moid, 1,  1, this);
    }

    public void getMoreData() {
        // The load-more listener has already raised currentPage before this runs, so after the
        // first load this asks for page 2.
        FarmHttpRequest.getCommentList(moid, currentPage,  2, this);
    }

    private List<Comment> fromjsonArray(JSONArray array) {

        List<Comment> listimage = new ArrayList<>();
        // An empty array yields an empty list.
        for (int i = 0; i < array.size(); i++) {
            Comment image = new Comment();
            image.setId(array.getJSONObject(i).getLong("id"));
            image.setUserName(array.getJSONObject(i).getString("userName"));
            image.setUserAvatar(array.getJSONObject(i).getString("userAvatar"));
            image.setCommentsContent(array.getJSONObject(i).getString("commentsContent"));
            image.setCreatedTime(array.getJSONObject(i).getString("createdTime"));
            listimage.add(image);
        }

        return listimage;
    }
    @Override
    public void onHttpResponse(int requestType, String response, Exception exception) {

        // A failed request is never parsed; its null object takes the failure branch below, as
        // does a reply without a data array.
        JSONObject jsonObject = exception == null ? JSON.parseObject(response) : null;
        if (jsonObject == null || jsonObject.getJSONArray("data") == null) {
            Log.d(TAG, "comment list request failed");
            // Only a load-more failure is rolled back. currentPage drops back, for example from 3
            // to 2, so the next load-more raises it to 3 again, and the adapter is told the load
            // failed.
            if (requestType == 2 && commentAdapter != null) {
                currentPage -= 1;
                commentAdapter.loadMoreFail();
            }
            return;
        }
        switch (requestType) {

            case 1:// 页面初始化
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                Log.d(TAG, jsonArray.toString());
                List<Comment> taskImages = fromjsonArray(jsonArray);

                // A new adapter and layout manager replace any earlier ones, so a refresh drops
                // every page appended so far.
                commentAdapter=new CommentAdapter(taskImages);
                mLinearLayoutManager = new LinearLayoutManager(super.getContext(), OrientationHelper.VERTICAL, false);
                comment_list.setLayoutManager(mLinearLayoutManager);
                comment_list.setAdapter(commentAdapter);

                commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {

                        // Raised before the request so that getMoreData sends the next page
                        // number.
                        currentPage += 1;
                        getMoreData();
                    }

                });


                break;

            case 2:
                List<Comment> moreimage = fromjsonArray(jsonObject.getJSONArray("data"));

                commentAdapter.addData(moreimage);
                // A batch of fewer than 10 comments is treated as the last page and ends
                // load-more; a batch of 10 or more lets the adapter ask again.
                if (moreimage.size() < 10) {
                    commentAdapter.loadMoreEnd();
                } else {
                    commentAdapter.loadMoreComplete();

                }
                break;

        }
    }
}

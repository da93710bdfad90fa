package com.cyremex.weareouting.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.base.BaseView;
import zuo.biao.library.interfaces.AdapterCallBack;
import zuo.biao.library.interfaces.CacheCallBack;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;

/**
 * List fragment loaded page by page over HTTP: pull to refresh loads page 0, scrolling to the end loads
 * the next page. Subclasses request a page in getListAsync(page) with requestCode -page and this as
 * listener; the "data" array of the answer goes through parseArray into setList. With initCache, the
 * first page is kept and shown on the next start before the answer arrives.
 */
public abstract class BaseHttpRecyclerFragment<T, BV extends BaseView<T>, A extends BaseAdapter<T, BV>>
        extends BaseFragment implements OnHttpResponseListener, SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {

    protected RefreshLayout srlBaseHttpRecycler;
    protected RecyclerView rvBaseRecycler;
    protected A adapter;

    private List<T> list = new ArrayList<>();
    private int page;
    private boolean isLoading;
    private boolean hasMore = true;
    private CacheCallBack<T> cacheCallBack;

    /** SwipeRefreshLayout whose autoRefresh() shows the spinner and reloads page 0. */
    public class RefreshLayout extends SwipeRefreshLayout {
        public RefreshLayout(Context context) {
            super(context);
        }

        public void autoRefresh() {
            onRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rvBaseRecycler = new RecyclerView(context);
        rvBaseRecycler.setLayoutManager(new LinearLayoutManager(context));
        rvBaseRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !isLoading && hasMore && !recyclerView.canScrollVertically(1)) {
                    isLoading = true;
                    getListAsync(page + 1);
                }
            }
        });
        srlBaseHttpRecycler = new RefreshLayout(context);
        srlBaseHttpRecycler.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        srlBaseHttpRecycler.addView(rvBaseRecycler);
        srlBaseHttpRecycler.setOnRefreshListener(this);
        view = srlBaseHttpRecycler;
        return view;
    }

    @Override
    public void initView() {
    }

    /** Shows the cached first page, if initCache was called and one was kept. */
    @Override
    public void initData() {
        if (cacheCallBack == null) {
            return;
        }
        String json = getCache().getString(getCacheKey(), null);
        if (json != null) {
            list = new ArrayList<>(JSON.parseArray(json, cacheCallBack.getCacheClass()));
            setList(list);
        }
    }

    @Override
    public void initEvent() {
    }

    public void initCache(CacheCallBack<T> cacheCallBack) {
        this.cacheCallBack = cacheCallBack;
    }

    /** Requests a page (0 = first); the answer comes to onHttpResponse with requestCode -page. */
    public abstract void getListAsync(int page);

    /** The items of a "data" array. */
    public abstract List<T> parseArray(String json);

    /** Shows list, usually through setList(AdapterCallBack). */
    public abstract void setList(List<T> list);

    /** Creates the adapter on first use, then refreshes it. */
    public void setList(AdapterCallBack<A> callBack) {
        if (adapter == null) {
            adapter = callBack.createAdapter();
            adapter.setOnItemClickListener(this);
            rvBaseRecycler.setAdapter(adapter);
        }
        callBack.refreshAdapter();
    }

    @Override
    public void onRefresh() {
        srlBaseHttpRecycler.setRefreshing(true);
        isLoading = true;
        getListAsync(0);
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        isLoading = false;
        srlBaseHttpRecycler.setRefreshing(false);
        if (e != null) {
            return;
        }
        JSONObject result = JSON.parseObject(resultJson);
        List<T> newList = result == null ? null : parseArray(result.getString("data"));
        if (newList == null) {
            newList = new ArrayList<>();
        }
        page = -requestCode;
        hasMore = !newList.isEmpty();
        if (page <= 0) {
            page = 0;
            list = new ArrayList<>(newList);
            saveCache();
        } else {
            list.addAll(newList);
        }
        setList(list);
    }

    /** Called with the clicked item view; subclasses override it. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    private SharedPreferences getCache() {
        return context.getSharedPreferences("list_cache", Context.MODE_PRIVATE);
    }

    private String getCacheKey() {
        return cacheCallBack.getCacheClass().getName() + "?" + cacheCallBack.getCacheGroup();
    }

    /** Keeps up to getCacheCount() items of the first page that have an id. */
    private void saveCache() {
        if (cacheCallBack == null) {
            return;
        }
        List<T> kept = new ArrayList<>();
        for (T item : list) {
            if (kept.size() >= cacheCallBack.getCacheCount()) {
                break;
            }
            if (cacheCallBack.getCacheId(item) != null) {
                kept.add(item);
            }
        }
        getCache().edit().putString(getCacheKey(), JSON.toJSONString(kept)).apply();
    }
}

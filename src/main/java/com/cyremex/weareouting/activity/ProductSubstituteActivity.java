/*
 * Lists rebate product posts in a two-column grid with pull-to-refresh and paging, filtered by a
 * search term that arrives through a LiveDataBus channel from the search screen. onCreate first
 * resolves the device location (and reports it to the server when a token is stored), then builds
 * the views, and registers the search observer on a posted main-thread task. getFirstData and
 * getMoreData both send requests with this activity as the listener, tagged 1 or 2. onHttpResponse
 * rebuilds the adapter for tag 1 and appends for tag 2. currentPage is shared: the load-more
 * listener raises it before requesting, and a failed load-more lowers it back.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.ProductRebatAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import com.cyremex.weareouting.model.Product;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.DeviceInfoModel;
import com.cyremex.weareouting.util.FarmHttpRequest;
import com.cyremex.weareouting.util.GPSUtil;
import zuo.biao.library.util.JSON;
import com.cyremex.weareouting.util.LocationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 替他购物铂领取活动帖子列表
 */
public class ProductSubstituteActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private String TAG = "ProductSubstituteActivity";
    private ProductRebatAdapter productRebatAdapter;
    private RecyclerView rv_mine_list;

    /**
     * Page number sent with each request; getFirstData resets it to 1.
     */
    private int currentPage = 1;

    private SwipeRefreshLayout mMainRefresh;
    private ImageView ivgoback;
    private TextView actionsearch;
    /**
     * Product-name filter sent with every request; empty until a search event arrives, and kept
     * across pull-to-refresh.
     */
    private String seachparamter = "";
    private LinearLayout ltnologin;
    /**
     * Held so onDestroy can remove it, because observeForever is not tied to the activity
     * lifecycle.
     */
    private Observer<Object> searchObserver;

    /**
     * Create an Intent to start a new activity
     *
     * @param context A Context of the application package implementing this class.
     * @return Intent
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ProductSubstituteActivity.class);
        return intent;
    }

    /**
     * Stay "0" when no location is found; otherwise replaced by rounded BD-09 coordinates and
     * handed to each new adapter together with localcity.
     */
    private String lon = "0";
    private String lat = "0";
    /**
     * Fallback city kept when no location or address is resolved.
     */
    private String localcity = "长沙";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the first request is sent, so lon, lat and localcity are already set when
        // onHttpResponse builds the first adapter.
        getLocationPoint();
        setContentView(R.layout.activity_product_substitute);

        // Cleared so InitView loads the unfiltered list, and so the observer ignores bus values
        // until the flag is set true again.
        LiveDataBus.searchTarget = false;
        // 获取从搜索页查询的值
        new Handler(Looper.getMainLooper()).post(() -> {
            // Stores the event value as the search term (the cast expects a String) and reloads
            // from page 1.
            searchObserver = o -> {
                if (LiveDataBus.searchTarget) {
                    seachparamter = (String) o;
                    getFirstData();
                }
            };
            // Registration runs from the posted task, so it happens after onCreate, including
            // InitView, has returned.
            LiveDataBus.getInstance("ProductRebatSeachEvent").observeForever(searchObserver);
        });
        InitView();
    }

    @Override
    protected void onDestroy() {
        // The posted registration may not have run yet, so the observer can still be null here.
        if (searchObserver != null) {
            LiveDataBus.getInstance("ProductRebatSeachEvent").removeObserver(searchObserver);
            searchObserver = null;
        }
        super.onDestroy();
    }

    /**
     * 保存位置到服务器,同时也获取坐标点
     */
    public void getLocationPoint() {
        LocationUtils locationUtils = new LocationUtils();
        // The result is split on commas; the code expects longitude first and latitude second.
        String _local = locationUtils.getLocations(super.getBaseContext());
        String[] strings = _local.split(",");
        // A first field of "0" is treated as no fix, leaving the default coordinates and city.
        if (strings.length > 0 & !strings[0].equals("0")) {
            lon = strings[0]; //坐标经纬度
            lat = strings[1];
            String locaddr = locationUtils.convertAddress(super.getBaseContext(), Double.parseDouble(lon), Double.parseDouble(lat));
            // The city is taken as the last comma-separated part of the address, e.g. "X,Y,Z"
            // gives "Z".
            String[] cityaddrs = locaddr.split(",");
            if (cityaddrs.length > 0) {
                localcity = cityaddrs[cityaddrs.length - 1]; //城市
            }

            //转换为百度经纬度坐标
            double[] doubles = GPSUtil.gps84_To_bd09(Double.parseDouble(lon), Double.parseDouble(lat));
            // Coordinates are converted from WGS-84 to BD-09 and rounded before being stored, so
            // both the upload and the adapter get the converted values.
            lon = String.valueOf(GPSUtil.retain6(doubles[0])); //坐标经纬度
            lat = String.valueOf(GPSUtil.retain6(doubles[1]));

            String phoneModel = DeviceInfoModel.getInstance().getPhoneModel();
            String uToken = DataKeeper.getRootSharedPreferences().getString("token", "0");
            // Without a token the upload is skipped, but the coordinates and city computed above
            // are kept.
            if (uToken.equals("0")) {
                return;
            }

            FarmHttpRequest.UpdateuserPosition(lon, lat, localcity, phoneModel, 11, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int _what, String _result, Exception _exception) {
                    // A result that does not parse to an object is ignored; success only produces
                    // a log line.
                    JSONObject jsonObject = JSON.parseObject(_result);
                    if (jsonObject != null) {
                        if (jsonObject.getString("code").equals("200")) {
                            Log.d("更新用户位置成功", String.format("城市：%s lon:%s lat:%s", localcity, lon, lat));
                        }
                    }
                }
            });
        }
    }

    private void InitView() {
        ivgoback = (ImageView) findViewById(R.id.ivgoback);
        actionsearch = (TextView) findViewById(R.id.actionsearch);
        rv_mine_list = (RecyclerView) findViewById(R.id.rv_mine_list);
        mMainRefresh = (SwipeRefreshLayout) findViewById(R.id.mMainRefresh);
        ltnologin = (LinearLayout) findViewById(R.id.ltnologin);


        ivgoback.setOnClickListener(this);
        actionsearch.setOnClickListener(this);

        // Only a stored token hides the not-logged-in view and triggers the first load; without
        // one the list stays empty until a refresh or search.
        String uToken = DataKeeper.getRootSharedPreferences().getString("token", "0");
        if (!uToken.equals("0")) {
            ltnologin.setVisibility(View.GONE);
            if (!LiveDataBus.searchTarget) {
                getFirstData(); // 如果已搜索了，则不显示首页
            }
        }

        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped right after the request is sent, not when the response
                // arrives.
                getFirstData();
                mMainRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * 开始获取数据
     */
    public void getFirstData() {
        // Restarting at page 1 with tag 1 makes onHttpResponse replace the whole list.
        currentPage = 1;
        Product product = new Product();
        product.setProName(seachparamter);
        FarmHttpRequest.getrebateProductList(product, currentPage, 1, this);
    }

    public void getMoreData() {
        Product product = new Product();
        product.setProName(seachparamter);
        // Uses the page number already raised by the load-more listener; tag 2 makes the response
        // append.
        FarmHttpRequest.getrebateProductList(product, currentPage, 2, this);
    }

    /**
     * 将JSON数据转换为Model对象
     */
    private List<Product> fromjsonArray(JSONArray jsonArray) {
        // Expects a non-null array.
        zuo.biao.library.util.Log.d(TAG, jsonArray.toString());

        List<Product> products = new ArrayList<>();
        Product product = null;
        for (int i = 0; i < jsonArray.size(); i++) {
            product = new Product();
            product.setId(jsonArray.getJSONObject(i).getLong("id"));
            product.setFramName(jsonArray.getJSONObject(i).getString("framName"));
            product.setCity(jsonArray.getJSONObject(i).getString("city"));
            product.setProName(jsonArray.getJSONObject(i).getString("proName"));
            product.setProImg(jsonArray.getJSONObject(i).getString("proImg"));
            product.setUserName(jsonArray.getJSONObject(i).getString("username"));
            product.setProDescribe(jsonArray.getJSONObject(i).getString("proDescribe"));
            product.setUserName(jsonArray.getJSONObject(i).getString("username"));
            product.setUserAvatar(jsonArray.getJSONObject(i).getString("userAvatar"));
            product.setCreatedUser(jsonArray.getJSONObject(i).getString("createdUser"));
            product.setProPrice(jsonArray.getJSONObject(i).getString("proPrice"));
            //可能为空，则赋一个默认值0
            String rebatePrice = jsonArray.getJSONObject(i).getString("rebatePrice");
            // A missing rebatePrice becomes "0"; the other fields are copied as they are and may
            // be null.
            rebatePrice = (rebatePrice == null) ? "0" : jsonArray.getJSONObject(i).getString("rebatePrice");
            product.setRebatePrice(rebatePrice);

            products.add(product);
        }

        return products;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivgoback:
                finish();
                break;
            case R.id.actionsearch:
                //搜索页面
                CommonUtil.toActivity(ProductSubstituteActivity.this, SeachActivity.createIntent(super.getBaseContext(), 11),
                        -1, false);
                break;
        }
    }

    @Override
    public void onHttpResponse(int _what, String _result, Exception _exception) {
        JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(_result);
        // Covers an empty or unparsable result. For a load-more, the page is stepped back so a
        // retry asks for the same page again. A failed first load leaves the current list as it
        // is.
        if (jsonObject == null) {
            Log.e(TAG, "onHttpResponse: empty result", _exception);
            if (_what == 2 && productRebatAdapter != null) {
                currentPage -= 1;
                productRebatAdapter.loadMoreFail();
            }
            return;
        }
        switch (_what) {
            case 1:
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                List<Product> products = fromjsonArray(jsonArray);
                // Every first-page response replaces the adapter, which drops earlier pages and
                // load-more state.
                this.productRebatAdapter = new ProductRebatAdapter(products, localcity, lon, lat);
                rv_mine_list.setLayoutManager(new GridLayoutManager(super.getBaseContext(), 2));
                rv_mine_list.setAdapter(this.productRebatAdapter);
                productRebatAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // Raised before requesting, e.g. after the first page, scrolling to the
                        // end asks for page 2.
                        currentPage += 1;
                        getMoreData();
                    }
                });
                break;
            case 2:
                jsonArray = jsonObject.getJSONArray("data");
                products = fromjsonArray(jsonArray);
                productRebatAdapter.addData(products);
                // A page with fewer than 10 items is taken as the last one, e.g. 7 items ends
                // paging while 10 keeps it open.
                if (products.size() < 10)
                    productRebatAdapter.loadMoreEnd(); // Parse the Data complete
                else
                    productRebatAdapter.loadMoreComplete();
                break;
        }
    }
}

/*
 * Shows the rebate posts the current user has claimed, in a two-column grid with pull-to-refresh
 * and paging. InitView sends the page-1 request straight away, with no token check and always an
 * empty product name. Responses return to onHttpResponse tagged 1 for a fresh list or 2 for more.
 * The not-logged-in view is hidden only when a first page has items. currentPage is raised by the
 * load-more listener before each extra request and lowered again when that request fails.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.ProductRebatMineAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.Product;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 替他购物帖子已领取详情列表
 */
public class ProductSubstituteMineActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    static final String TAG = "ProductSubstituteMineActivity";
    private RecyclerView rv_mine_list;
    private ProductRebatMineAdapter productRebatMineAdapter;
    /**
     * Page number sent with each request; reset to 1 by getFirstData and raised before
     * getMoreData.
     */
    private int currentPage = 1;
    private SwipeRefreshLayout mMainRefresh;
    private ImageView ivgoback;
    private LinearLayout ltnologin;

    /**
     * Create an Intent to start a new activity
     *
     * @param context A Context of the application package implementing this class.
     * @return Intent
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ProductSubstituteMineActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productrebat_mine);
        InitView();
    }

    private void InitView() {
        ivgoback = (ImageView) findViewById(R.id.ivgoback);
        ltnologin = (LinearLayout) findViewById(R.id.ltnologin);
        mMainRefresh = (SwipeRefreshLayout) findViewById(R.id.mMainRefresh);
        rv_mine_list = (RecyclerView) findViewById(R.id.rv_mine_list);

        ivgoback.setOnClickListener(this);
        // Loads as soon as the views are bound, before the refresh listener is attached.
        getFirstData();

        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstData();
                // The spinner is stopped right after the request is sent, not when the response
                // arrives.
                mMainRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivgoback:
                finish();
                break;
        }
    }

    /**
     * 开始获取数据
     */
    public void getFirstData() {
        currentPage = 1;
        Product product = new Product();
        // This screen never sets a search term, so every request carries an empty name.
        product.setProName("");
        FarmHttpRequest.getmyrebateProductList(product, currentPage, 1, this);
    }

    public void getMoreData() {
        Product product = new Product();
        product.setProName("");
        // Uses the page number already raised by the load-more listener; tag 2 makes the response
        // append.
        FarmHttpRequest.getmyrebateProductList(product, currentPage, 2, this);
    }

    /**
     * 将JSON数据转换为Model对象
     */
    private List<Product> fromjsonArray(JSONArray jsonArray) {
        List<Product> products = new ArrayList<>();
        Product product = null;
        for (int i = 0; i < jsonArray.size(); i++) {
            product = new Product();
            // Each post's fields are copied as they are, with no defaults, so missing keys leave
            // null values.
            product.setId(jsonArray.getJSONObject(i).getLong("id"));
            product.setRebatePrice(jsonArray.getJSONObject(i).getString("rebatePrice")); //返利价格
            product.setProPrice(jsonArray.getJSONObject(i).getString("proPrice")); //现价
            product.setSaleUnit(jsonArray.getJSONObject(i).getString("saleUnit")); //领取人数
            product.setReadCount(jsonArray.getJSONObject(i).getString("readCount")); //贴子浏览量
            product.setFramName(jsonArray.getJSONObject(i).getString("framName"));
            product.setCity(jsonArray.getJSONObject(i).getString("city"));
            product.setProName(jsonArray.getJSONObject(i).getString("proName"));
            product.setProImg(jsonArray.getJSONObject(i).getString("proImg"));
            product.setUserName(jsonArray.getJSONObject(i).getString("username"));
            product.setProFeature(jsonArray.getJSONObject(i).getString("proFeature")); //发布者评语
            product.setUserName(jsonArray.getJSONObject(i).getString("username"));
            product.setUserAvatar(jsonArray.getJSONObject(i).getString("userAvatar"));
            product.setStatus(jsonArray.getJSONObject(i).getBoolean("status")); // 当前用户是否已领取;
            product.setIsundercarriage(jsonArray.getJSONObject(i).getBoolean("isundercarriage")); // 当前贴子是否已下架
            products.add(product);
        }

        return products;
    }

    @Override
    public void onHttpResponse(int _what, String _result, Exception _exception) {
        //1：首次读取数据；2：加载更多
        JSONObject jsonObject = JSON.parseObject(_result);
        // Covers an empty or unparsable result. A failed load-more steps the page back so a retry
        // repeats it. A failed first load changes nothing on screen.
        if (jsonObject == null) {
            if (_what == 2 && productRebatMineAdapter != null) {
                currentPage -= 1;
                productRebatMineAdapter.loadMoreFail();
            }
            return;
        }

        switch (_what) {
            case 1:
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                Log.d(TAG, jsonArray.toString());
                List<Product> products = fromjsonArray(jsonArray);

                // The placeholder is only ever hidden here, so a later refresh that returns
                // nothing does not show it again.
                if(products.size() > 0){
                    ltnologin.setVisibility(View.GONE);
                }

                // Each first-page response replaces the adapter, discarding earlier pages.
                this.productRebatMineAdapter = new ProductRebatMineAdapter(products);
                rv_mine_list.setLayoutManager(new GridLayoutManager(super.getBaseContext(), 2));
                rv_mine_list.setAdapter(this.productRebatMineAdapter);
                productRebatMineAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // Raised before the request, e.g. from page 1 to 2 on the first scroll to
                        // the end.
                        currentPage += 1;
                        getMoreData();
                    }
                });
                break;
            case 2:
                jsonArray = jsonObject.getJSONArray("data");
                products = fromjsonArray(jsonArray);
                productRebatMineAdapter.addData(products);
                // A page with fewer than 10 posts ends paging, e.g. 4 posts stops further requests
                // while exactly 10 keeps it open.
                if (products.size() < 10)
                    productRebatMineAdapter.loadMoreEnd(); // Parse the Data complete
                else
                    productRebatMineAdapter.loadMoreComplete();
                break;
        }
    }
}

/*
 * Shows the products of category 2 as a paginated two-column grid with pull-to-refresh, following
 * the same request and response path as the other product tabs. onViewCreated resolves and uploads
 * the location, then initView requests the first page only when no search is pending.
 * onHttpResponse either rebuilds the list or appends to it, depending on the noteType of the
 * request. Search text arrives on the "ProductSeachEventtwo" channel through an observer
 * registered with observeForever. Because nothing removes that observer automatically, onCreate
 * stores it and onDestroy removes it by hand.
 */
package com.cyremex.weareouting.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.ShopingAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import com.cyremex.weareouting.model.Product;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.DeviceInfoModel;
import com.cyremex.weareouting.util.FarmHttpRequest;
import com.cyremex.weareouting.util.GPSUtil;
import zuo.biao.library.util.JSON;
import com.cyremex.weareouting.util.LocationUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopingCompanyFragment extends Fragment implements OnHttpResponseListener {
    private RecyclerView rv_list;
    private ShopingAdapter shopingAdapter;
    private SwipeRefreshLayout mMainRefresh;
    private String TAG = "ShopingCompanyFragment";
    /**
     * Both stay "0" without a location fix; getLocationPoint otherwise overwrites them with
     * converted coordinates.
     */
    private String lon = "0", lat = "0";
    private String localcity = "";
    /**
     * Category 2 is sent with every product request from this tab.
     */
    private int type = 2;
    private String paramter = "";
    private String fid = "0";
    private List<Product> list = new ArrayList<>();
    /**
     * Holds the exact instance given to observeForever, because removeObserver needs that same
     * instance.
     */
    private Observer busObserver;

    /**
     * Page of the latest load-more request; it is raised before each load-more and lowered when
     * that response does not parse.
     */
    private int currentPage =1;
    public static ShopingCompanyFragment newInstance(String fid){
        ShopingCompanyFragment shopingCompanyFragment = new ShopingCompanyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fid",fid);
        shopingCompanyFragment.setArguments(bundle);
        return shopingCompanyFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read in onCreateView, which runs before onViewCreated, so fid is set before any request.
        fid = getArguments().getString("fid");
        return inflater.inflate(R.layout.fragment_product_list, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Clears the shared flag when the fragment is created, so bus events arriving before a
        // first-page response only store the search text.
        LiveDataBus.searchTarget = false;
        // Registered on the main looper without a lifecycle owner, so the observer outlives the
        // view and is removed in onDestroy.
        busObserver = o -> {
                    paramter = (String) o;
                    // The list reloads only while the shared flag is true, and a first-page
                    // response clears it.
                    if (LiveDataBus.searchTarget){
                        getFirstData();

                    }


                };
        new Handler(Looper.getMainLooper()).post(() -> LiveDataBus.getInstance("ProductSeachEventtwo")
                .observeForever(busObserver));
    }

    @Override
    public void onDestroy() {
        // Copied into a final local so the posted removal acts on the observer that exists now.
        // Registration and removal are both posted to the main looper, so they run in the order
        // they were posted.
        final Observer observer = busObserver;
        new Handler(Looper.getMainLooper()).post(() -> LiveDataBus.getInstance("ProductSeachEventtwo")
                .removeObserver(observer));
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Location comes first so the first request already carries the converted lon/lat.
        getLocationPoint();
        initView(view);

        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View view) {
        rv_list = view.findViewById(R.id.rv_list);
        mMainRefresh = view.findViewById(R.id.mMainRefresh);
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstData();
                // The spinner is hidden at once, not when the response arrives.
                mMainRefresh.setRefreshing(false);
            }
        });

        // The first page loads here only when no search is pending, in which case the bus
        // observer's reload supplies it; onCreate clears the flag, so this normally runs.
        if (!LiveDataBus.searchTarget)
        {
            getFirstData();
        }
    }

    public void getLocationPoint(){
        LocationUtils locationUtils = new LocationUtils();
        // Split as "lon,lat"; a first part of "0" means no fix, and the defaults are kept.
        String[] location = locationUtils.getLocations(super.getContext()).split(",");
        if (location.length>0&!location[0].equals("0")){
            lon = location[0];
            lat = location[1];
            // The city is the last comma-separated part of the address, so "A,B,C" gives "C".
            String[] city = locationUtils.convertAddress(super.getContext(),Double.parseDouble(lon),Double.parseDouble(lat)).split(",");
            if (city.length>0) {
                localcity = city[city.length-1];
            }
            // Converted and passed through retain6 before storing, so the upload and the product
            // requests share these values.
            double[] bd09lonlat = GPSUtil.gps84_To_bd09(Double.parseDouble(lon),Double.parseDouble(lat));
            lon = String.valueOf(GPSUtil.retain6(bd09lonlat[0]));
            lat = String.valueOf(GPSUtil.retain6(bd09lonlat[1]));
            String phoneModel = DeviceInfoModel.getInstance().getPhoneModel();
            // Without a stored token ("0" is also the default), only the upload is skipped; the
            // coordinates are already set.
            if (DataKeeper.getRootSharedPreferences().getString("token","0").equals("0")){
                return ;
            }
            FarmHttpRequest.UpdateuserPosition(lon, lat, localcity, phoneModel, 11, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int noteType, String response, Exception exception) {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject != null){
                        if(jsonObject.getString("code").equals("200")){//更新成功
                            android.util.Log.d("更新用户位置成功",String.format("城市：%s lon:%s lat:%s",localcity,lon,lat));
                        }
                    }
                }
            });
        }
    }

    public void getFirstData(){
        currentPage = 1;
        // Page 1 with noteType 1, so the response replaces the adapter.
        FarmHttpRequest.getProductList(lon, lat, type, fid, paramter, 1, 1, this);

    }

    public void getMoreData(){
        // noteType 2 makes the response append; currentPage has already been raised by the
        // load-more listener.
        FarmHttpRequest.getProductList(lon, lat, type, fid, paramter, currentPage, 2, this);
    }

    /**
     * Builds one Product for each element of the "data" array; an empty array gives an empty list.
     */
    private List<Product> fromjsonArray(JSONArray jsonArray){
        List<Product> list = new ArrayList<>();
        zuo.biao.library.util.Log.d(TAG,list.toString());
        for (int i = 0; i < jsonArray.size(); i++) {
            Product product = new Product();
            product.setId(jsonArray.getJSONObject(i).getLong("id"));
            product.setFramName(jsonArray.getJSONObject(i).getString("framName"));
            product.setCity(jsonArray.getJSONObject(i).getString("city"));
            product.setProName(jsonArray.getJSONObject(i).getString("proName"));
            product.setProImg(jsonArray.getJSONObject(i).getString("proImg"));
            product.setUserName(jsonArray.getJSONObject(i).getString("username"));
            product.setProDescribe(jsonArray.getJSONObject(i).getString("proDescribe"));
            product.setUserName(jsonArray.getJSONObject(i).getString("username"));
            product.setUserAvatar(jsonArray.getJSONObject(i).getString("userAvatar"));
            product.setDistance(jsonArray.getJSONObject(i).getString("distance"));
            product.setReadCount(jsonArray.getJSONObject(i).getString("readCount"));
            product.setProPrice(jsonArray.getJSONObject(i).getString("proPrice"));
            list.add(product);
        }
        return  list;
    }

    @Override
    public void onHttpResponse(int noteType, String response, Exception exception) {
        JSONObject jsonObject = JSON.parseObject(response);
        // A load-more that yields null rolls the page back so a retry asks for it again; a failed
        // first page leaves the list as it was.
        if (jsonObject == null) {
            if (noteType == 2 && shopingAdapter != null) {
                currentPage--;
                shopingAdapter.loadMoreFail();
            }
            return;
        }
        switch (noteType){
            case 1:
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                List<Product> list = fromjsonArray(jsonArray);
                // A new adapter and grid for every first page, so a refresh and a search restart
                // paging.
                shopingAdapter = new ShopingAdapter(list);
                rv_list.setLayoutManager(new GridLayoutManager(super.getContext() , 2));
                rv_list.setAdapter(shopingAdapter);
                shopingAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // Raised before the request: after page 1, page 2 is asked for.
                        currentPage ++;
                        getMoreData();
                    }
                });
                LiveDataBus.searchTarget = false;
                break;
            case 2:
                JSONArray jsonArray1 = jsonObject.getJSONArray("data");
                List<Product> list1 = fromjsonArray(jsonArray1);
                shopingAdapter.addData(list1);
                // Fewer than 10 items marks the last page, so 4 items ends paging, while 10 leaves
                // load-more on.
                if (list1.size()<10){//已全部加载
                    shopingAdapter.loadMoreEnd();
                }else {
                    shopingAdapter.loadMoreComplete();
                }
                break;
        }
    }
}

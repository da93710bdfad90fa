/*
 * Shows a paginated two-column grid of products from the server, with pull-to-refresh and a search
 * hook. onViewCreated first resolves the device location and uploads it when a login token is
 * stored. initView then requests the first page. Each response comes back to onHttpResponse, which
 * tells a first page from a later one by the noteType (1 or 2) the request passed. Search text
 * arrives on the "ProductSeachEvent" bus channel and is kept in paramter for all later requests.
 * currentPage and the static LiveDataBus.searchTarget flag are the state that the request methods
 * and the response handler share.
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

public class ShopingAllFragment extends Fragment implements OnHttpResponseListener {

    private RecyclerView rv_list;
    private ShopingAdapter shopingAdapter;
    private SwipeRefreshLayout mMainRefresh;
    private String TAG = "ShopingAllFragment";

    /**
     * Search text taken from the bus; it stays empty until the first event and is sent with every
     * product request, refreshes included.
     */
    private String paramter = "";
    /**
     * Both stay "0" when no location fix is found, and the requests send them that way; otherwise
     * getLocationPoint replaces them with converted coordinates.
     */
    private String lon = "0", lat = "0";
    private String localcity = "未知";//定位城市

    /**
     * Category sent to getProductList; this tab uses 0, while the company and person tabs use 2
     * and 1.
     */
    private int type = 0;
    private String fid = "0";
    /**
     * Page of the latest load-more request; the load-more listener raises it before the request,
     * and a load-more response that does not parse lowers it again.
     */
    private int currentPage =1;
    /**
     * fid travels in the arguments Bundle, which the framework restores when it recreates the
     * fragment, whereas a constructor parameter would be lost.
     */
    public static  ShopingAllFragment newInstance(String fid){
        ShopingAllFragment shopingAllFragment = new ShopingAllFragment();
        Bundle b = new Bundle();
        b.putString("fid",fid);
        shopingAllFragment.setArguments(b);
        return shopingAllFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_list,container,false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() holds fid only when the fragment was built through newInstance; reading
        // it here sets fid before any request is made.
        fid = getArguments().getString("fid");
        // Posted to the main looper so the registration runs on the main thread. The observer is
        // bound to this fragment's lifecycle, so it only receives events while started and is
        // removed when the fragment is destroyed.
        new Handler(Looper.getMainLooper()).post(() -> LiveDataBus.getInstance("ProductSeachEvent")
                .observe(this, o -> {
                    paramter = (String) o;
                    // New search text is stored on every event, but the list reloads only while
                    // the shared flag is true, and a first-page response clears that flag.
                    if (LiveDataBus.searchTarget){
                        getFirstData();
                    }
                }));

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before initView, so the first request already carries the converted lon/lat instead
        // of "0".
        getLocationPoint();
        initView(view);
    }

    private void initView(View view) {
        rv_list = view.findViewById(R.id.rv_list);
        mMainRefresh = view.findViewById(R.id.mMainRefresh);

        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstData();
                // The spinner is hidden straight away rather than when the response arrives.
                mMainRefresh.setRefreshing(false);
            }
        });
        getFirstData();
    }

    public void getLocationPoint(){
        LocationUtils locationUtils = new LocationUtils();
        // The result is split as "lon,lat"; a first part of "0" means no fix, and the defaults are
        // kept.
        String[] location = locationUtils.getLocations(super.getContext()).split(",");
        if (location.length>0&!location[0].equals("0")){
            lon = location[0];
            lat = location[1];
            // The city is the last comma-separated part of the address, so "A,B,C" gives "C".
            String[] city = locationUtils.convertAddress(super.getContext(),Double.parseDouble(lon),Double.parseDouble(lat)).split(",");
            if (city.length>0) {
                localcity = city[city.length-1];
            }
            // The raw coordinates are converted with gps84_To_bd09 and passed through retain6
            // before they are stored, so the upload and the product requests both send the
            // converted values.
            double[] bd09lonlat = GPSUtil.gps84_To_bd09(Double.parseDouble(lon),Double.parseDouble(lat));
            lon = String.valueOf(GPSUtil.retain6(bd09lonlat[0]));
            lat = String.valueOf(GPSUtil.retain6(bd09lonlat[1]));

            String phoneModel = DeviceInfoModel.getInstance().getPhoneModel();
            // A stored token of "0", or no token at all through the default, skips only the
            // upload; the converted coordinates are already kept for the product requests.
            if (DataKeeper.getRootSharedPreferences().getString("token","0").equals("0")){
                return ;
            }
            FarmHttpRequest.UpdateuserPosition(lon, lat, localcity, phoneModel, 11, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int noteType, String response, Exception exception) {
                    // The upload result is only logged, and a failed upload changes nothing.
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

    /**
     * Asks for page 1 with noteType 1, so the response rebuilds the list instead of appending to
     * it.
     */
    public void getFirstData(){
        currentPage = 1;
        FarmHttpRequest.getProductList(lon, lat, type, fid, paramter, 1, 1, this);
    }

    /**
     * Sends noteType 2 so the response is appended; the load-more listener must raise currentPage
     * before this call.
     */
    public void getMoreData(){
        FarmHttpRequest.getProductList(lon, lat, type, fid,paramter,currentPage, 2, this);
    }

    /**
     * Maps each element of the "data" array to a Product field by field; an empty array gives an
     * empty list.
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
        if (jsonObject == null) {
            // When parseObject yields null, only a failed load-more is undone: the page goes back
            // so a retry asks for the same page, and the adapter shows its failure state. A failed
            // first page leaves the current list untouched.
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
                // Each parsed first-page response replaces the adapter and layout manager, so a
                // refresh and a search both restart the list from page 1.
                shopingAdapter = new ShopingAdapter(list);
                rv_list.setLayoutManager(new GridLayoutManager(super.getContext() , 2));
                rv_list.setAdapter(shopingAdapter);
                shopingAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // The page is raised before the request: after page 1, reaching the end
                        // asks for page 2.
                        currentPage ++;
                        getMoreData();
                    }
                });
                // With the flag cleared, later bus events only update paramter until something
                // sets the flag true again.
                LiveDataBus.searchTarget = false;
                break;
            case 2:
                JSONArray jsonArray1 = jsonObject.getJSONArray("data");
                List<Product> list1 = fromjsonArray(jsonArray1);

                shopingAdapter.addData(list1);
                // A page of fewer than 10 items counts as the last one, so 7 items on page 3 ends
                // paging, while exactly 10 allows another request.
                if (list1.size()<10){//已全部加载
                    shopingAdapter.loadMoreEnd();
                }else {
                    shopingAdapter.loadMoreComplete();
                }
                break;
        }
    }
}

/*
 * Lists a member's orders. Each row is bound through BaseAdapter and then fills its nested
 * RecyclerView with the order's detail lines fetched from the server. A fresh token object is
 * tagged on the nested list before each request, so a response that arrives after the row is
 * rebound to another order is ignored. Each detail line is copied into a FmFarmOrder and shown by
 * a one-column MyOrderSmallAdapter.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import androidx.recyclerview.widget.GridLayoutManager;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.model.FmFarmOrder;
import com.cyremex.weareouting.model.MemberOrder;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.view.MyOrderView;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;

public class MyOrderAdapter extends BaseAdapter<MemberOrder, MyOrderView> {

    public MyOrderAdapter(Activity context) {
        super(context);
    }

    @Override
    public MyOrderView createView(int position, ViewGroup parent) {
        return new MyOrderView(context, parent);
    }

    @Override
    public void onBindViewHolder(final MyOrderView holder, int position) {
        bindView(position, holder);
        MemberOrder data = getItem(position);
        //商品详情列表
        GetOrderlist(data, holder);
    }

    public void GetOrderlist(MemberOrder order, final MyOrderView holder) {
        // A new Object is compared by identity, so each request gets its own token. This holds
        // even when the same order is bound twice, and only the latest request for a holder
        // counts.
        final Object requestToken = new Object();
        holder.rvordermaill.setTag(requestToken);
        HttpRequest.getOrderById(order.getId(), 10, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception exception) {

                // The row was rebound after this request was sent, so its result belongs to
                // another order and must not replace the current lines.
                if (holder.rvordermaill.getTag() != requestToken) {
                    return;
                }
                JSONObject textJSON = JSON.parseObject(resultJson);
                if (exception != null || textJSON == null) {
                    return;
                }
                // Expects data.memberorderdetails as an array. Each entry's fields are copied one
                // by one, and proimg is taken as a long image id.
                JSONArray jsonArray = textJSON.getJSONObject("data").getJSONArray("memberorderdetails");
                List<FmFarmOrder> orders = new ArrayList<>();

                for(int i=0;i<jsonArray.size();i++){

                    FmFarmOrder order =new FmFarmOrder();
                    JSONObject jsonObject  = jsonArray.getJSONObject(i);
                    order.setId(jsonObject.getLong("id"));
                    order.setProimg(jsonObject.getLong("proimg"));
                    order.setProName(jsonObject.getString("proName"));
                    order.setSellQuan(jsonObject.getInteger("sellQuan"));
                    order.setSellMoney(jsonObject.getString("sellMoney"));
                    order.setUnitPrice(jsonObject.getString("unitPrice"));
                    order.setSellUnit(jsonObject.getString("sellUnit"));
                    order.setSaleaccount(jsonObject.getString("saleaccount"));
                    orders.add(order);
                }

                // A one-column grid lays the lines out as a vertical list. Each response installs
                // a new layout manager and adapter, replacing the old ones.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);

                MyOrderSmallAdapter postImgAdapter = new MyOrderSmallAdapter(context, orders);
                holder.rvordermaill.setLayoutManager(gridLayoutManager);
                holder.rvordermaill.setAdapter(postImgAdapter);

            }
        });

    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
}

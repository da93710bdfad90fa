/*
 * Fills each row of an order list with the product name, selling unit, unit price and quantity,
 * and loads a product thumbnail with Glide. A button on the row asks the server for the product's
 * detail and uses the returned creator id to open a chat screen. The network reply comes back
 * through a callback, so the chat screen opens only after that reply arrives. Each row's views and
 * click handler are rebound every time the row is recycled.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.ChartActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.FmFarmOrder;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;

import java.util.List;

public class OrderMinechildAdapter extends BaseQuickAdapter<FmFarmOrder, BaseViewHolder> {
    public OrderMinechildAdapter(List<FmFarmOrder> data) {
        super(R.layout.fragment_order_child, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FmFarmOrder item) {

        helper.setText(R.id.tv_proname,item.getProName());
        helper.setText(R.id.tv_unit,item.getSellUnit());
        helper.setText(R.id.tv_price_value,item.getUnitPrice());
        // The quantity gets an "x" in front, so a quantity of 3 shows as "x3".
        helper.setText(R.id.tv_sl,String.format("x%s",String.valueOf(item.getSellQuan())));
        // The image address is the thumbnail download base, a slash, then the order's image id.
        String productimg=String.format("%s/%s","https://www.shop-host.example/downloadthumbImage",item.getProimg());

        Glide.with(mContext)
                .asBitmap()
                .load(productimg)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.pro_photo));

        helper.setOnClickListener(R.id.btnordermsgback, view -> {
            FarmHttpRequest.getProDetail(item.getProId(), 0, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                    // A transport error, a reply that does not parse, or a reply with no "data"
                    // object ends the handler here, so a failed lookup does nothing on screen.
                    JSONObject jsonRoot= exception == null ? JSON.parseObject(resultJson) : null;
                    JSONObject jsondata=jsonRoot == null ? null : jsonRoot.getJSONObject("data");
                    if (jsondata == null) {
                        return;
                    }
                    String userid=jsondata.getString("createdUser");
                    // The cast assumes the adapter's context is an Activity. The chat screen is
                    // keyed by the product's "createdUser" value, with an empty second argument.
                    CommonUtil.toActivity((Activity) mContext,ChartActivity.createIntent(mContext,userid, ""));
                }
            });


        });
    }
}

/*
 * Lists member orders through the library's BaseAdapter, one FramOrderView per order. After
 * binding each row, it fills the row's nested list by fetching that order's products from the
 * server. The order id is stored as a tag on the nested RecyclerView before the request and
 * checked when the response arrives, so a response for a row since rebound to another order is
 * dropped. Each accepted response builds FmFarmOrder items from the "data" array and installs a
 * fresh single-column layout manager and FarmOrderSmallAdapter on the nested list. Item ids are
 * the order ids.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.model.FmFarmOrder;
import com.cyremex.weareouting.model.MemberOrder;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.view.FramOrderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;

public class FarmOrderAdapter extends BaseAdapter<MemberOrder, FramOrderView> {
    private HashMap<String, EssayAdapter.HolderData> dictory = new HashMap<String, EssayAdapter.HolderData>();

    public FarmOrderAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public FramOrderView createView(int viewType, ViewGroup parent) {
        return new FramOrderView(context, parent);
    }

    @Override
    public void onBindViewHolder(FramOrderView holder, int realPosition) {
        bindView(realPosition, holder);
        // A request goes out on every bind, including rebinds of the same order.
        GetOrderlist(getItem(realPosition), holder);
    }

    public void GetOrderlist(MemberOrder farmorder, final FramOrderView holder) {
        final Object orderId = farmorder.getId();
        // The tag records which order this nested list currently belongs to, for the check in the
        // response.
        holder.rvordermaill.setTag(orderId);
        HttpRequest.getFarmOrderById(farmorder.getId(), 10, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, @Nullable String resultJson, Exception e) {
                // Identity comparison with the object stored above: if the row has been rebound to
                // another order, its tag holds a different object and this stale response is
                // ignored.
                if (holder.rvordermaill.getTag() != orderId) {
                    return;
                }
                final JSONObject jsonResult = JSON.parseObject(resultJson);
                // A null parse result or a missing "data" array returns without touching the row,
                // leaving whatever nested adapter it already had.
                final JSONArray jsondatas = jsonResult == null ? null : jsonResult.getJSONArray("data");
                if (jsondatas == null) {
                    return;
                }
                List<FmFarmOrder> fmFarmOrderlist = new ArrayList<>();
                for (int i = 0; i < jsondatas.size(); i++) {
                    FmFarmOrder fmFarmOrder = new FmFarmOrder();
                    JSONObject jsonOrder = jsondatas.getJSONObject(i);
                    // Fields are copied by JSON key; the product id is not set here.
                    fmFarmOrder.setId(jsonOrder.getLong("id"));
                    fmFarmOrder.setProimg(jsonOrder.getLong("proimg"));
                    fmFarmOrder.setProName(jsonOrder.getString("proName"));
                    fmFarmOrder.setSellQuan(jsonOrder.getInteger("sellQuan"));
                    fmFarmOrder.setSellMoney(jsonOrder.getString("sellMoney"));
                    fmFarmOrder.setUnitPrice(jsonOrder.getString("unitPrice"));
                    fmFarmOrder.setSellUnit(jsonOrder.getString("sellUnit"));
                    fmFarmOrderlist.add(fmFarmOrder);
                }
                // A span count of 1 gives a single-column list, and a new manager and adapter are
                // created for each accepted response.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
                // The base adapter's context is passed along, which FarmOrderSmallAdapter's
                // constructor takes as an Activity.
                FarmOrderSmallAdapter smalladapter = new FarmOrderSmallAdapter(context, fmFarmOrderlist);

                holder.rvordermaill.setLayoutManager(gridLayoutManager);
                holder.rvordermaill.setAdapter(smalladapter);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The order id serves as the item id.
        return getItem(position).getId();
    }
}

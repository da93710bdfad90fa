/*
 * Shows the orders a seller has received. convert sets the status text and action buttons from
 * payState and fills in address, contact, date and remark. It then asks the server for the order's
 * items and puts them in a nested one-column RecyclerView once they arrive. The buttons act on
 * their current label: shipping or accepting a refund sends a request and toasts on a "200" reply,
 * and contacting the buyer opens the chat screen. The class's own onHttpResponse does nothing,
 * because every request here supplies its own listener.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.ChartActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.FmFarmOrder;
import com.cyremex.weareouting.model.MemberOrder;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;

import java.util.ArrayList;
import java.util.List;

public class OrderFarmAdapter extends BaseQuickAdapter<MemberOrder, BaseViewHolder> implements OnHttpResponseListener {

    public OrderFarmAdapter(List<MemberOrder> data) {
        super(R.layout.fragment_orderfarm_item, data);
    }

    //导出数据
    @Override
    protected void convert(final BaseViewHolder helper, final MemberOrder item) {
        // 待付款 = 0, 待发货 = 1, 已发货 = 2, 申请退款 = 3,  已退款 = 4,完成交易 = 5
        if (item.getPayState() == 0) {
            // Only states 1 and 3 show btn_one, and every branch sets its visibility because
            // recycled rows keep their last state. A payState outside 0–5 matches no branch and
            // leaves the row's status and buttons as they were.
            helper.setText(R.id.orderstate, "未付款");
            helper.setVisible(R.id.btn_one, false);
            helper.setText(R.id.btn_two, "联系买家");
        }
        if (item.getPayState() == 1) {
            helper.setText(R.id.orderstate, "等待发货");
            helper.setVisible(R.id.btn_one, true);
            // This label must match a case in the btn_one click switch below, since the click
            // handler decides what to do from the text alone.
            helper.setText(R.id.btn_one, "商家发货");
            helper.setText(R.id.btn_two, "联系买家");
        }
        if (item.getPayState() == 2) {
            helper.setText(R.id.orderstate, "已经发货");
            helper.setVisible(R.id.btn_one, false);
            helper.setText(R.id.btn_two, "联系买家");
        }
        if (item.getPayState() == 3) {
            helper.setText(R.id.orderstate, "买家审请退款");
            helper.setVisible(R.id.btn_one, true);
            helper.setText(R.id.btn_one, "同意退款");
            helper.setText(R.id.btn_two, "联系买家");
        }
        if (item.getPayState() == 4) {
            helper.setText(R.id.orderstate, "退款成功");
            helper.setVisible(R.id.btn_one, false);
            helper.setText(R.id.btn_two, "联系买家");
        }
        if (item.getPayState() == 5) {
            helper.setText(R.id.orderstate, "完成交易");
            helper.setVisible(R.id.btn_one, false);
            helper.setText(R.id.btn_two, "联系买家");
        }

        helper.setText(R.id.orderid, item.getOrderNum());
        // String.format prints a null field as the word "null".
        helper.setText(R.id.address, String.format("配送地址:%s", item.getDistributionAddress()));
        helper.setText(R.id.personinfo, String.format("联系人:%s,联系电话:%s", item.getUserName(), item.getDistributionMobile()));
        helper.setText(R.id.tvdata, String.format("下单日期:%s", item.getCreatedTime()));
        helper.setText(R.id.tvbuyremark, String.format("买家备注:%s", item.getRemark()));

        //调用接口，获取商品信息集合，利用recyclerview显示
        helper.getView(R.id.rvordermaill).setTag(item);
        // The tag set just before this marks which order the row belongs to. The reply may arrive
        // after the row is reused, so it checks the tag before drawing. Request code 10.
        FarmHttpRequest.getFarmOrderById(item.getId(), 10, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception error) {
                // An error, an unparseable body or a missing "data" array drops the reply and
                // leaves the nested list as it was.
                JSONObject result = error == null ? JSON.parseObject(resultJson) : null;
                JSONArray orderdetailsaList = result == null ? null : result.getJSONArray("data");
                if (orderdetailsaList == null) {
                    return;
                }

                List<FmFarmOrder> orderList = new ArrayList<>();
                for (int i = 0; i < orderdetailsaList.size(); i++) {
                    //将订单信息存到订单集合中
                    FmFarmOrder orderdetails = new FmFarmOrder();
                    // Each element of "data" is copied field by field into an FmFarmOrder for the
                    // child adapter.
                    JSONObject obj = orderdetailsaList.getJSONObject(i);
                    orderdetails.setId(obj.getLong("id"));
                    orderdetails.setProId(obj.getLong("proId"));
                    orderdetails.setDgproId(obj.getLong("dgproId"));
                    orderdetails.setProimg(obj.getLong("proimg"));
                    orderdetails.setProName(obj.getString("proName"));
                    orderdetails.setSellQuan(obj.getInteger("sellQuan"));
                    orderdetails.setSellMoney(obj.getString("sellMoney"));
                    orderdetails.setUnitPrice(obj.getString("unitPrice"));
                    orderdetails.setSellUnit(obj.getString("sellUnit"));
                    //以上商品属性自往里存
                    orderList.add(orderdetails);

                }
                // A grid with one column lays the items out as a plain vertical list.
                GridLayoutManager eBuyDetailLayoutManager = new GridLayoutManager(mContext, 1);
                OrderMinechildAdapter eBuyDetailAdapter = new OrderMinechildAdapter(orderList);
                RecyclerView eBuyDetailRecyclerView = helper.getView(R.id.rvordermaill);
                // This is a reference check. If the row was rebound from order A to order B while
                // A's request was pending, the tag is now B, and A's items are discarded instead
                // of shown under B.
                if (eBuyDetailRecyclerView.getTag() != item) {
                    return;
                }
                eBuyDetailRecyclerView.setLayoutManager(eBuyDetailLayoutManager);
                eBuyDetailRecyclerView.setAdapter(eBuyDetailAdapter);

            }
        });

        helper.setOnClickListener(R.id.btn_one, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView btn = helper.getView(R.id.btn_one);

                String labelname = btn.getText().toString();
                // Both "发货" and "商家发货" ship the order, and "同意退款" accepts the refund. A label with
                // no matching case does nothing.
                switch (labelname) {
                    case "发货":
                    case "商家发货":
                        // Request code 101. Only a reply with code "200" shows a toast, and the
                        // row is not redrawn here.
                        FarmHttpRequest.havedistribution(item.getId(), 101, new OnHttpResponseListener() {
                            @Override
                            public void onHttpResponse(int requestCode, String resultJson, Exception error) {
                                JSONObject result = error == null ? JSON.parseObject(resultJson) : null;
                                String code = result == null ? null : result.getString("code");
                                if ("200".equals(code)) {
                                    CommonUtil.showShortToast(mContext, "操作成功");
                                }
                            }

                        });
                        break;
                    case "同意退款":

                        // Request code 100, with the same "200" check as shipping.
                        FarmHttpRequest.acceptrefunds(item.getId(), 100, new OnHttpResponseListener() {
                            @Override
                            public void onHttpResponse(int requestCode, String resultJson, Exception error) {
                                JSONObject result = error == null ? JSON.parseObject(resultJson) : null;
                                String code = result == null ? null : result.getString("code");
                                if ("200".equals(code)) {
                                    CommonUtil.showShortToast(mContext, "操作成功");
                                }
                            }
                        });
                        break;

                }
            }
        });
        helper.setOnClickListener(R.id.btn_two, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView btn = helper.getView(R.id.btn_two);
                String labelname = btn.getText().toString();
                switch (labelname) {
                    case "联系买家":
                        // Opens a chat with the order's creator; mContext must be an Activity for
                        // the cast.
                        CommonUtil.toActivity((Activity) mContext, ChartActivity.createIntent(mContext, item.getCreatedUser(), ""));
                        break;
                }
            }
        });
    }

    /**
     * Required by the interface and left empty, since each request in convert passes its own
     * listener.
     */
    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception error) {

    }
}

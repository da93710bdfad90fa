/*
 * Shows the buyer's own orders. convert maps payState to a status and to labels for two buttons,
 * fills in number, remark, date and total, and wires both buttons. It also requests the order's
 * item details for a nested list, which is filled only if the row still shows the same order. Each
 * button picks its action from its current label: payment, refund application and comment open
 * other screens, while cancelling a refund, deleting and finishing send requests that toast on a
 * "200" reply. The class-level onHttpResponse maps request codes 101–104 to toasts, but every
 * request here passes its own listener instead.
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
import com.cyremex.weareouting.activity.CommentOrderActivty;
import com.cyremex.weareouting.activity.ConfirmOrderActivity;
import com.cyremex.weareouting.activity.RefundsCauseActivty;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.FmFarmOrder;
import com.cyremex.weareouting.model.MemberOrder;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;

import java.util.ArrayList;
import java.util.List;

//创建泛型适配器
public class OrderMineAdapter extends BaseQuickAdapter<MemberOrder, BaseViewHolder> implements OnHttpResponseListener {

    public OrderMineAdapter(List<MemberOrder> data) {
        super(R.layout.fragment_myorder_item, data);
    }

    //导出数据
    @Override
    protected void convert(final BaseViewHolder helper, final MemberOrder item) {
        // States 4 and 5 hide btn_two, so it is made visible again first; otherwise a recycled row
        // would keep it hidden for other states. btn_one's visibility is never changed.
        helper.setVisible(R.id.btn_two, true);
        // Buttons by state: 0 pay / delete, 1 and 2 refund / finish, 3 cancel refund / comment, 4
        // and 5 comment only. Other values match no branch and keep the recycled row's previous
        // labels.
        if (item.getPayState() == 0) {
            helper.setText(R.id.orderstate, "等待买家付款");
            helper.setText(R.id.btn_one, "去支付");
            helper.setText(R.id.btn_two, "删除定单");
        }
        if (item.getPayState() == 1) {
            helper.setText(R.id.orderstate, "等待卖家发货");
            helper.setText(R.id.btn_one, "申请退款");
            helper.setText(R.id.btn_two, "完成交易");
        }
        if (item.getPayState() == 2) {
            helper.setText(R.id.orderstate, "卖家已发货");
            helper.setText(R.id.btn_one, "申请退款");
            helper.setText(R.id.btn_two, "完成交易");
        }
        if (item.getPayState() == 3) {
            helper.setText(R.id.orderstate, "买家申请退款");
            helper.setText(R.id.btn_one, "取消退款");
            helper.setText(R.id.btn_two, "发表评论");
        }
        if (item.getPayState() == 4) {
            helper.setText(R.id.orderstate, "卖家已退款");
            helper.setText(R.id.btn_one, "发表评论");
            helper.setVisible(R.id.btn_two,false);


        }
        if (item.getPayState() == 5) {
            helper.setText(R.id.orderstate, "交易完成");
            helper.setText(R.id.btn_one, "发表评论");
            helper.setVisible(R.id.btn_two,false);
        }

        helper.setText(R.id.orderid, item.getOrderNum());
        helper.setText(R.id.tvremark, String.format("备注:%s", item.getRemark()));
        helper.setText(R.id.tvdata, item.getCreatedTime());
        // An order money of 12.5 shows as "合计金额：￥12.5".
        helper.setText(R.id.totalmessage, String.format("合计金额：￥%s", item.getOrderMoney()));
        // The switch keys on the button's text, so its cases must stay identical to the labels set
        // above.
        helper.setOnClickListener(R.id.btn_one, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView btn = helper.getView(R.id.btn_one);
                String labelname = btn.getText().toString();
                switch (labelname) {
                    case "去支付":
                        // ConfirmOrderActivity receives the order id as a string. mContext must be
                        // an Activity for this cast and the others in this class.
                        CommonUtil.toActivity((Activity) mContext, ConfirmOrderActivity.createIntent(mContext,String.valueOf(item.getId())));
                        break;
                    case "取消退款":
                        // Request code 102. The toast appears only when the reply's code is "200".
                        FarmHttpRequest.cancelapplyrefunds(item.getId(), 102, new OnHttpResponseListener() {
                            @Override
                            public void onHttpResponse(int requestCode, String resultJson, Exception error) {

                                JSONObject result = error == null ? JSON.parseObject(resultJson) : null;
                                if (result != null && "200".equals(result.getString("code"))) {
                                    CommonUtil.showShortToast(mContext,"成功取消退款审请");
                                }

                            }
                        });
                        break;
                    // Reached from btn_one in states 4 and 5; opens CommentOrderActivty with the
                    // order id.
                    case "发表评论":

                        //携带定单id跳转到评论页
                        CommonUtil.toActivity((Activity) mContext, CommentOrderActivty.createIntent(mContext,item.getId()), 1, false);

                        break;
                    // Reached in states 1 and 2; opens RefundsCauseActivty with the order id,
                    // using the same extra arguments as the comment screen.
                    case "申请退款":
                        CommonUtil.toActivity((Activity) mContext, RefundsCauseActivty.createIntent(mContext,item.getId()), 1, false);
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
                    case "删除定单":

                        // Request code 103. A toast on a "200" reply is the only feedback, and the
                        // adapter's data list is left unchanged.
                        FarmHttpRequest.deleteorder(item.getId(), 103, new OnHttpResponseListener() {
                            @Override
                            public void onHttpResponse(int requestCode, String resultJson, Exception error) {

                               // The toast depends only on the parsed reply's code; error is not
                               // consulted here.
                               JSONObject result = JSON.parseObject(resultJson);
                                if(result != null && "200".equals(result.getString("code"))){
                                    CommonUtil.showShortToast(mContext,"成功删除定单");
                                }


                            }
                        });

                        break;
                    case "完成交易":
                        // Request code 104, with the same "200" check as deleting.
                        FarmHttpRequest.finishorder(item.getId(), 104, new OnHttpResponseListener() {
                            @Override
                            public void onHttpResponse(int requestCode, String resultJson, Exception error) {
                                JSONObject result = JSON.parseObject(resultJson);
                                if(result != null && "200".equals(result.getString("code"))){
                                    CommonUtil.showShortToast(mContext,"完成交易");
                                }
                            }
                        });
                        break;
                    case "发表评论":



                        break;

                }
            }
        });
        //调用接口，获取定单信息集合，利用recyclerview显示
        helper.getView(R.id.rv_mine_list).setTag(item);
        // Request code 10. Unlike the seller list, the items sit under data.memberorderdetails,
        // and a null at any level ends the callback early.
        FarmHttpRequest.getOrderById(item.getId(), 10, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception error) {
                JSONObject result = JSON.parseObject(resultJson);
                JSONObject data = result == null ? null : result.getJSONObject("data");
                JSONArray orderdetailsaList = data == null ? null : data.getJSONArray("memberorderdetails");
                if (orderdetailsaList == null) {
                    return;
                }

                List<FmFarmOrder> orderList = new ArrayList<>();
                for (int i = 0; i < orderdetailsaList.size(); i++) {
                    //将订单信息存到订单集合中
                    FmFarmOrder orderdetails = new FmFarmOrder();
                    JSONObject obj = orderdetailsaList.getJSONObject(i);
                    orderdetails.setId(obj.getLong("id"));
                    orderdetails.setProId(obj.getLong("proId"));
                    orderdetails.setDgproId(obj.getLong("dgproId"));
                    // A missing proimg is stored as 0 rather than passed through as null.
                    orderdetails.setProimg(obj.getLong("proimg") == null ? 0L : obj.getLong("proimg").longValue());

                    orderdetails.setProName(obj.getString("proName"));
                    orderdetails.setSellQuan(obj.getInteger("sellQuan"));
                    orderdetails.setSellMoney(obj.getString("sellMoney"));
                    orderdetails.setUnitPrice(obj.getString("unitPrice"));
                    orderdetails.setSellUnit(obj.getString("sellUnit"));
                    orderdetails.setSaleaccount(obj.getString("saleaccount"));
                    //以上商品属性自往里存
                    orderList.add(orderdetails);

                }
                GridLayoutManager eBuyDetailLayoutManager = new GridLayoutManager(mContext, 1);
                OrderMinechildAdapter eBuyDetailAdapter = new OrderMinechildAdapter(orderList);
                RecyclerView eBuyDetailRecyclerView = helper.getView(R.id.rv_mine_list);
                // Drops the reply if the row has since been rebound to another order, so items
                // never appear under the wrong order.
                if (eBuyDetailRecyclerView.getTag() != item) {
                    return;
                }
                eBuyDetailRecyclerView.setLayoutManager(eBuyDetailLayoutManager);
                eBuyDetailRecyclerView.setAdapter(eBuyDetailAdapter);

            }
        });
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception error) {
        // Shows a fixed toast per code without reading resultJson or error, and other codes do
        // nothing. Here 101 means a refund application, while OrderFarmAdapter uses 101 for
        // shipping.
        switch (requestCode) {
            case 101:
                CommonUtil.showShortToast(mContext, "申请退款成功");
                break;
            case 102:
                CommonUtil.showShortToast(mContext, "取消申请退款成功");
                break;
            case 103:
                CommonUtil.showShortToast(mContext, "删除定单成功");
                break;
            case 104:
                CommonUtil.showShortToast(mContext, "交易完成");
                break;
        }


    }
}

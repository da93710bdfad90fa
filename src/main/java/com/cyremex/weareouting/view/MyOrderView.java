/*
 * Binds one MemberOrder to an order row. bindView maps the order's payState to a status text and
 * to the labels of two action buttons, and onClick reads those labels back to pick the action, so
 * the label strings in both methods must match exactly. An action either opens another screen for
 * the order id or sends a request through HttpRequest with this view as listener and a request
 * code. onHttpResponse turns that code into a toast and broadcasts ORDER_RESH. memberOrder, set by
 * bindView, is the order that every click acts on.
 */
package com.cyremex.weareouting.view;

import android.app.Activity;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.CommentOrderActivty;
import com.cyremex.weareouting.activity.ConfirmOrderActivity;
import com.cyremex.weareouting.activity.RefundsCauseActivty;
import com.cyremex.weareouting.model.MemberOrder;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.util.SingleClick;

import zuo.biao.library.base.BaseView;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;

public class MyOrderView extends BaseView<MemberOrder> implements View.OnClickListener, OnHttpResponseListener {

    public RecyclerView rvordermaill;//查看详情
    private TextView tvdata;//下单日期
    private TextView totalmessage;//合计金额
    private TextView orderstate; // 订单状态
    private TextView orderid, tvremark;//订单编号
    private TextView btn_one; // 按钮1
    private TextView btn_two;//按扭二

    /**
     * Set by bindView and read by onClick, which takes the order id from it.
     */
    private MemberOrder memberOrder;

    /**
     * Obtained in createView; onHttpResponse uses it to send the refresh broadcast within the app.
     */
    private LocalBroadcastManager localBroadcastManager;
    protected Intent intent = null;

    public MyOrderView(Activity activity, ViewGroup parent) {
        super(activity, R.layout.fm_memberorder_view, parent);
    }

    @Override
    public View createView() {

        tvdata = findView(R.id.tvdata);
        totalmessage = findView(R.id.totalmessage);
        rvordermaill = findView(R.id.rvordermaill);
        orderstate = findView(R.id.orderstate);
        orderid = findView(R.id.orderid);
        tvremark = findView(R.id.tvremark);
        // Only the two buttons get this view as click listener; the text fields do not react to
        // taps.
        btn_one = findView(R.id.btn_one, this);
        btn_two = findView(R.id.btn_two, this);

        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        return super.createView();
    }

    /**
     * Shows a toast only when resultCode is RESULT_OK; the request code and the data intent are
     * not read.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            showShortToast("响应主页面");
        }
    }

    @Override
    public void bindView(MemberOrder data) {

        memberOrder = data;

        // States 4 and 5 hide the second button, so it is made visible again first; otherwise a
        // view bound earlier to such an order would keep it hidden for an order that needs it.
        btn_two.setVisibility(View.VISIBLE);
        // Each state from 0 to 5 sets its own status and button labels; for example payState 3
        // gives the refund-requested status with cancel-refund and comment buttons. A payState
        // outside 0 to 5 matches no branch and leaves the texts set before.
        if (data.getPayState() == 0) {
            orderstate.setText("等待买家付款");
            btn_one.setText("去支付");
            btn_two.setText("删除定单");
        }
        if (data.getPayState() == 1) {
            orderstate.setText("等待卖家发货");
            btn_one.setText("申请退款");
            btn_two.setText("完成交易");
        }
        if (data.getPayState() == 2) {
            orderstate.setText("卖家己发货");
            btn_one.setText("申请退款");
            btn_two.setText("完成交易");
        }
        if (data.getPayState() == 3) {
            orderstate.setText("买家申请退款");
            btn_one.setText("取消退款");
            btn_two.setText("发表评论");
        }
        if (data.getPayState() == 4) {
            orderstate.setText("卖家已退款");
            btn_one.setText("发表评论");
            btn_two.setVisibility(View.INVISIBLE);
        }
        if (data.getPayState() == 5) {
            orderstate.setText("交易完成");
            btn_one.setText("发表评论");
            btn_two.setVisibility(View.INVISIBLE);
        }

        // The base class receives an empty MemberOrder in place of null.
        super.bindView(data != null ? data : new MemberOrder());

        orderid.setText(data.getOrderNum());
        // Remark and amount go through %s, so a null value prints as the text null.
        tvremark.setText(String.format("备注:%s", data.getRemark()));
        tvdata.setText("下单日期：" + data.getCreatedTime());
        totalmessage.setText(String.format("合计金额：￥%s", data.getOrderMoney()));
    }

    @Override
    public void onClick(View view) {

        // Read once before the switch so every branch acts on the id of the bound order.
        long just_orderid = memberOrder.getId();

        // The action is chosen by the button's current label, not by payState, so it follows
        // whatever text bindView last set.
        switch (view.getId()) {
            case R.id.btn_one:
                String string = btn_one.getText().toString();
                switch (string) {
                    case "去支付": // 等待买家付款状态

                        // Each action here and below runs only when SingleClick.isSingle() returns
                        // false.
                        if (!SingleClick.isSingle()) {
                            toActivity(ConfirmOrderActivity.createIntent(context, String.valueOf(just_orderid)));
                        }

                        break;
                    case "申请退款":
                        if (!SingleClick.isSingle()) {
                            toActivity(RefundsCauseActivty.createIntent(context, just_orderid));
                        }
                        break;
                    case "取消退款":
                        if (!SingleClick.isSingle()) {
                            // Request code 102 makes onHttpResponse show the cancel-refund toast.
                            HttpRequest.cancelapplyrefunds(just_orderid, 102, this);
                        }
                        break;
                    case "发表评论":
                        if (!SingleClick.isSingle()) {
                            toActivity(CommentOrderActivty.createIntent(context, just_orderid));
                        }
                        break;
                }
                break;
            case R.id.btn_two:

                String string1 = btn_two.getText().toString();
                switch (string1) {
                    case "删除定单":
                        if (!SingleClick.isSingle()) {
                            // Request code 103 selects the delete toast in onHttpResponse.
                            HttpRequest.deleteorder(just_orderid, 103, this);
                        }
                        break;
                    case "完成交易":
                        if (!SingleClick.isSingle()) {
                            // Request code 104 selects the trade-complete toast in onHttpResponse.
                            HttpRequest.finishorder(just_orderid, 104, this);
                        }
                        break;
                    // Only payState 3 gives the second button this label.
                    case "发表评论":
                        if (!SingleClick.isSingle()) {
                            toActivity(CommentOrderActivty.createIntent(context, just_orderid));
                        }
                        break;
                }
                break;
        }

    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {

        // A failed request returns here, so it shows no toast and sends no refresh broadcast.
        if (e != null) {
            return;
        }

        // The toast is chosen by the request code that was passed with the call. A code with no
        // case, or a reply whose code is not "200", shows no toast.
        JSONObject result = JSON.parseObject(resultJson);
        switch (result != null && "200".equals(result.getString("code")) ? requestCode : 0) {
            case 101:
                showShortToast("申请退款成功");
                break;
            case 102:
                showShortToast("取消申请退款成功");
                break;
            case 103:
                showShortToast("删除定单成功");
                break;
            case 104:
                showShortToast("交易完成");
                break;
        }

        //刷新列表
        Intent intent = new Intent();
        // Every response without an exception, whatever its code, broadcasts ORDER_RESH on the local broadcast manager
        // so a registered order list reloads.
        intent.setAction("ORDER_RESH");
        localBroadcastManager.sendBroadcast(intent);
    }
}

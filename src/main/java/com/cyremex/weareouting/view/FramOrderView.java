/*
 * Shows one merchant order as a list item and lets the merchant act on it. bindView picks the
 * status text and button labels from the order's pay state, and onClick reads those labels back to
 * decide what to do: button one sends a refund-accept request (code 100) or a ship request (code
 * 101) for the order id, and button two opens a chat with the buyer. onHttpResponse handles both
 * replies and then sends the "FARM_ORDER_RESH" local broadcast. createView must run before
 * bindView, onClick and onHttpResponse, since it finds the views and gets the broadcast manager.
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
import com.cyremex.weareouting.activity.ChartActivity;
import com.cyremex.weareouting.model.MemberOrder;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.util.SingleClick;

import zuo.biao.library.base.BaseView;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;
import com.cyremex.weareouting.util.CommonUtil;

/**商家订单View
 *
 */
public class FramOrderView extends BaseView<MemberOrder> implements View.OnClickListener, OnHttpResponseListener {

	/**商家订单View
	 * @param context
	 * @param parent
	 */
	public FramOrderView(Activity context, ViewGroup parent){
		super(context, R.layout.fm_farmorder_view, parent);
	}

	private TextView btn_one;
	private TextView btn_two;
	private TextView tvdata;
	private TextView acer_text;
	private TextView totalmessage;
	public RecyclerView rvordermaill;
	private TextView orderstate;
	private TextView orderid;
	private TextView address;
	private TextView personinfo;
	private TextView tvbuyremark;

	@Override
	public View createView() {
		//UI显示区
		btn_one=(TextView) findView(R.id.btn_one, this);
		btn_two=(TextView) findView(R.id.btn_two, this);
		tvdata=(TextView) findView(R.id.tvdata);
		acer_text=(TextView) findView(R.id.acer_text);
		totalmessage=(TextView) findView(R.id.totalmessage);
		rvordermaill=(RecyclerView) findView(R.id.rvordermaill);
		orderstate=(TextView) findView(R.id.orderstate);
		orderid=(TextView) findView(R.id.orderid);
		address=(TextView) findView(R.id.address);
		personinfo=(TextView) findView(R.id.personinfo);
		tvbuyremark=(TextView) findView(R.id.tvbuyremark);
		// onHttpResponse sends its broadcast through this manager, so a reply can only be handled
		// after createView has run.
		localBroadcastManager = LocalBroadcastManager.getInstance(context);

		return super.createView();
	}
	protected Intent intent = null;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			showShortToast("响应主页面");
		}
	}
	/**
	 * Set by bindView and read by onClick for the order id and buyer account, so clicks act on the
	 * order bound last.
	 */
	private MemberOrder memberOrder;
	@Override
	public void bindView(MemberOrder data) {
		memberOrder=data;
		// Only states 1 and 3 show btn_one, with the label that onClick matches to choose a
		// request; every other state hides it with INVISIBLE, which keeps its space in the layout.
		// A pay state outside 0 to 5 matches no branch and leaves the texts from the previous bind
		// in place.
		if (data.getPayState()==0){
			orderstate.setText("未付款");
			btn_one.setVisibility(View.INVISIBLE);
			btn_two.setText("联系买家");
		}

		if (data.getPayState()==1){
			orderstate.setText("等待发货");
			btn_one.setVisibility(View.VISIBLE);
			btn_one.setText("商家发货");
			btn_two.setText("联系买家");
		}
		if (data.getPayState()==2){
			orderstate.setText("已经发货");
			btn_one.setVisibility(View.INVISIBLE);
			btn_two.setText("联系买家");
		}
		if (data.getPayState()==3){
			orderstate.setText("买家审请退款");
			btn_one.setVisibility(View.VISIBLE);
			btn_one.setText("同意退款");
			btn_two.setText("联系买家");
		}
		if (data.getPayState()==4){
			orderstate.setText("退款成功");
			btn_one.setVisibility(View.INVISIBLE);
			btn_two.setText("联系买家");
		}
		if (data.getPayState()==5){
			orderstate.setText("完成交易");
			btn_one.setVisibility(View.INVISIBLE);
			btn_two.setText("联系买家");
		}
		super.bindView(data == null ? new MemberOrder()  : data);

		// String.format prints a null field as "null", so a missing address or remark shows as
		// that word after its label.
		orderid.setText(data.getOrderNum());
		address.setText(String.format("配送地址:%s",data.getDistributionAddress()));
		personinfo.setText(String.format("联系人:%s,联系电话:%s",data.getUserName(),data.getDistributionMobile()));
		tvdata.setText(String.format("下单日期:%s",data.getCreatedTime()));
		tvbuyremark.setText(String.format("买家备注:%s",data.getRemark()));

	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		long messageid=memberOrder.getId();
		switch (id){
			case R.id.btn_one:
				String bt_one=btn_one.getText().toString();
				// The action follows the label bindView set: for example, pay state 3 gives the
				// label matched by the first case, so acceptrefunds is sent. Each label must match
				// its case string exactly, or the click does nothing.
				switch (bt_one){
					case "同意退款":
						// The request goes out only when SingleClick.isSingle() returns false.
						if (! SingleClick.isSingle()){
							HttpRequest.acceptrefunds(messageid,100,this);
						}

						break;
					case "商家发货":
						if (! SingleClick.isSingle()){
							HttpRequest.havedistribution(messageid,101,this);
						}

						break;
				}
				break;
			case R.id.btn_two:
				String btn_two_text=btn_two.getText().toString();
				switch (btn_two_text){
					case "联系买家":
						if (! SingleClick.isSingle()){
							// The chat opens with the buyer's account and an empty second
							// argument.
							CommonUtil.toActivity(context, ChartActivity.createIntent(context, memberOrder.getBuyaccount(), ""));
						}
						break;
				}

				break;
		}
	}

	private LocalBroadcastManager localBroadcastManager;

	@Override
	public void onHttpResponse(int requestCode, String resultJson, Exception e) {
		// A failed request returns here, before the broadcast, so no refresh is sent.
		if (e != null) {
			return;
		}
		// A reply whose code is not "200" shows no toast.
		JSONObject result = JSON.parseObject(resultJson);
		// A failed or unparsable reply maps to 0, which matches no case. For example,
		// {"code":"500"} with request code 101 gives switch(0), so no toast. A successful accept
		// (100) also shows no toast.
		switch (result != null && "200".equals(result.getString("code")) ? requestCode : 0){
			case 100:
				break;
			case 101:
				showShortToast("商家发货");
				break;
		}
		// The refresh broadcast goes out after every response without an error, whatever the
		// request code.
		Intent intent = new Intent();
		// Receivers must register this exact action; IsrebateProductView sends the same one.
		intent.setAction("FARM_ORDER_RESH");
		localBroadcastManager.sendBroadcast(intent);
	}
}

/*
 * Shows one account entry: its creation time, current money and remark. bindView replaces any
 * remark that contains the order-number marker after its first character with a fixed sales-income
 * label. onClick has no cases, and onHttpResponse only shows toasts for codes 101 and 102.
 */
package com.cyremex.weareouting.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.MemberAccount;

import zuo.biao.library.base.BaseView;
import zuo.biao.library.interfaces.OnHttpResponseListener;

/**会员账号View
 *
 */
public class MemberAccountView extends BaseView<MemberAccount> implements View.OnClickListener, OnHttpResponseListener {

	/**会员账号View
	 * @param context
	 * @param parent
	 */
	public MemberAccountView(Activity context, ViewGroup parent){
		super(context, R.layout.fm_memberacount_view, parent);
	}

	private TextView tvproducedata;
	private TextView tvlastmoney;
	private TextView tvremark;
	@Override
	public View createView() {
		//UI显示区
		tvproducedata=(TextView) findView(R.id.tvproducedata);
		tvlastmoney=(TextView) findView(R.id.tvlastmoney);
		tvremark=(TextView) findView(R.id.tvremark);
		return super.createView();
	}
	protected Intent intent = null;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			showShortToast("响应主页面");
		}
	}

	@Override
	public void bindView(MemberAccount data) {
		super.bindView(data == null ? new MemberAccount() : data);
		tvproducedata.setText(data.getCreatedTime());
		tvlastmoney.setText(data.getCurrentMoney());
		String remark=data.getRemark();
		// indexOf must be above 0, so the marker counts only after the first character. "X定单号1"
		// gives 1 and is replaced; "定单号1" gives 0 and is kept.
		if (remark.indexOf("定单号")>0){
			remark="商品销售收入";
		}
		tvremark.setText(String.format("备注:%s",remark));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){

		}
	}

	@Override
	public void onHttpResponse(int requestCode, String resultJson, Exception e) {
		// Codes 101 and 102 each show a toast; any other code does nothing.
		switch (requestCode){
			case 101:
				showShortToast("成功点赞");
				break;
			case 102:
				showShortToast("取消点赞");
				break;
		}
	}
}

/*
 * Shows one rebate product as a list item with two actions. btnmsg opens a chat with the product's
 * push account and asks the server to update that contact's last-contact time, logging the reply.
 * dsproduct asks the server to add the product (request code 100); onHttpResponse shows a success
 * or failure toast based on the reply code and then sends the "FARM_ORDER_RESH" local broadcast.
 * bindView stores the product that both actions read, and createView must run first to set up the
 * views and the broadcast manager.
 */
package com.cyremex.weareouting.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.ChartActivity;
import com.cyremex.weareouting.model.Product;
import com.cyremex.weareouting.util.HttpRequest;

import zuo.biao.library.base.BaseView;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

/**返利商品View
 *
 */
public class IsrebateProductView extends BaseView<Product> implements View.OnClickListener, OnHttpResponseListener {

	/**返利商品View
	 * @param context
	 * @param parent
	 */
	public IsrebateProductView(Activity context, ViewGroup parent){
		super(context, R.layout.fm_isrebateproduct_view, parent);
	}

	private ImageView pro_photo;
	private TextView farmname;
	private TextView tv_proname;
	private TextView tv_unit;
	private TextView tv_price_value;
	private TextView tv_isrebate_price;
	private Button btnmsg;
	private TextView dsproduct;
	@Override
	public View createView() {
		//UI显示区
		pro_photo=(ImageView) findView(R.id.pro_photo);
		farmname=(TextView) findView(R.id.farmname);
		tv_proname=(TextView) findView(R.id.tv_proname);
		tv_unit=(TextView) findView(R.id.tv_unit);
		tv_price_value=(TextView) findView(R.id.tv_price_value);
		tv_isrebate_price=(TextView) findView(R.id.tv_isrebate_price);
		// Both btnmsg and dsproduct use this view as click listener; onClick tells them apart by
		// id.
		btnmsg=(Button) findView(R.id.btnmsg, this);
		dsproduct=(TextView) findView(R.id.dsproduct, this);
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		return super.createView();
	}
	protected Intent intent = null;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			showShortToast("响应主页面");
		}
	}
	private Product product;
	@Override
	public void bindView(Product data) {
		product=data;
		String headImgUrl="http://images.example/downloadthumbImage";
		String imgUrl=String.format("%s/%s",headImgUrl,data.getProImg());
		// The bitmap is set by hand in a SimpleTarget instead of being loaded straight into the
		// ImageView.
		Glide.with(context).asBitmap().load(imgUrl).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
				pro_photo.setImageBitmap(resource);
			}
		});

		// A null or empty farm name is replaced by a fixed fallback label.
		String frame_name=(data.getFramName()==null||data.getFramName().equals("")) ?
				"未知商家":data.getFramName();

		farmname.setText(frame_name);
		tv_proname.setText(data.getProName());
		tv_unit.setText(data.getSaleUnit());
		tv_price_value.setText(data.getProPrice());
		// The rebate follows a fixed prefix, so a rebate price of "5" shows as "返¥5".
		tv_isrebate_price.setText("返¥" +data.getRebatePrice());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btnmsg:
				ChatToFarm();
				break;
			case R.id.dsproduct:
				// Code 100 selects the toast branch in onHttpResponse.
				HttpRequest.isrebatepproductadd(product.getId(),100,this);
				break;
		}
	}

	private LocalBroadcastManager localBroadcastManager;

	@Override
	public void onHttpResponse(int requestCode, String resultJson, Exception e) {
		// The exception is not checked here. When parseObject returns null, code stays null and
		// the failure toast shows.
		switch (requestCode){
			case 100:
				String code=JSON.parseObject(resultJson)==null ? null : JSON.parseObject(resultJson).getString("code");
				if ("200".equals(code)){
					showShortToast("成功该代售该商品，您可以在商城频道点击我的商品,查看该商品对该商品进行上下架等操作");
				}else{
					showShortToast("代售该商品失败，或都该商品已经存在您的店铺！");
				}

				break;
		}
		// The broadcast goes out after every reply, whatever its code or outcome.
		Intent intent = new Intent();
		intent.setAction("FARM_ORDER_RESH");
		localBroadcastManager.sendBroadcast(intent);
	}

	/**与商家聊天
	 *
	 */
	private void ChatToFarm(){
		String farmaccount=product.getPushAccount();
		// The chat screen opens before the contact-time request is sent. That request has its own
		// listener, so its code 0 never reaches this view's onHttpResponse.
		toActivity(ChartActivity.createIntent(context,farmaccount,""));
		HttpRequest.initFriendsLastCtime(farmaccount, 0, new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int requestCode, String resultJson, Exception e) {
				Log.d("更新好友最后联系时间",resultJson);
			}
		});
	}
}

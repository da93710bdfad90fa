/*
 * Binds one Farm record into a list-item layout and handles every tap on it: the avatar opens a
 * person page, the location text opens a navigation-app chooser, and there are like, share, shop,
 * chat, edit and delete buttons. bindView copies the farm's id, owner id and like flag into
 * TextViews, and onClick parses those texts back to build its requests, so those views carry the
 * state the clicks depend on. A like tap updates the screen first and sends an HTTP request with
 * request code 101 or 102. onHttpResponse undoes that screen change if the reply lacks code "200".
 * Several actions notify other components through LocalBroadcastManager with the actions
 * FARM_LIKE_ACTION, GOTOSHOPING and DELFARM. Sharing and the chat check read the logged-in user
 * from the JSON stored under "userinfo" in the root shared preferences.
 */
package com.cyremex.weareouting.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.ChartActivity;
import com.cyremex.weareouting.activity.FarmItemDialog;
import com.cyremex.weareouting.activity.FarmPublishActivity;
import com.cyremex.weareouting.activity.PersonActivity;
import com.cyremex.weareouting.model.Farm;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.model.ItemObject;
import com.cyremex.weareouting.util.GPSUtil;
import com.cyremex.weareouting.util.HttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseView;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.ui.AlertDialog;
import com.cyremex.weareouting.util.CommonUtil;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

/**
 * 农场列表项
 *
 */
public class FarmView extends BaseView<Farm> implements View.OnClickListener,OnHttpResponseListener {
	public ImageView ivEssayViewHead;
	public TextView tvUserName,tvTitle,tvContent,likeTotal,islike;
	public RecyclerView rvImg,rvLikeImg;
	/**
	 * fid, uid and islike mirror the bound farm's id, owner id and like flag as text; click
	 * handlers parse them back, so bindView must run before any click.
	 */
	private TextView acer_text,fid,uid;

	private Button farmdelete,editfarm,chatto,btlike,btfx,goshop;


	/**
	 * Last bound farm, read by the chat, edit, share and navigation actions, including from dialog
	 * callbacks that run after bindView.
	 */
	private Farm farm;


	/**
	 * Rebuilt on each share choice and read later inside the Glide callbacks that send the
	 * request.
	 */
	private IWXAPI api;

	/**
	 * Obtained once in createView; every broadcast from this view, including the one from the
	 * delete callback, goes through it.
	 */
	private LocalBroadcastManager localBroadcastManager;

	public FarmView(Activity context, ViewGroup parent) {
		super(context, R.layout.farm_view, parent);
	}

	/**
	 * Views found with this as the second argument are the ones onClick switches on; the others
	 * only display data.
	 */
	@Override
	public View createView() {
		ivEssayViewHead = (ImageView) findView(R.id.ivEssayViewHead, this);
		farmdelete = (Button) findView(R.id.farmdelete,this);
		tvUserName = findView(R.id.tvUserName);
		tvTitle = findView(R.id.tvTitle);
		tvContent = findView(R.id.tvContent);
		likeTotal = findView(R.id.likeTotal);
		acer_text = findView(R.id.acer_text, this);
		rvImg = findView(R.id.rvImg);
		rvLikeImg = findView(R.id.likeimghead);
		fid = (TextView) findView(R.id.fid);
		uid = findView(R.id.uid);
		islike = findView(R.id.islike);
		chatto = findView(R.id.chatto,this);
		btlike = findView(R.id.btlike,this);
		goshop = findView(R.id.goshop,this);
		editfarm = findView(R.id.editfarm,this);
		btfx = findView(R.id.btfx,this);




		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);

		// 将该app注册到微信
		msgApi.registerApp("YOUR_WECHAT_APP_ID");

		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		return super.createView();
	}

	@Override
	public void bindView(Farm farm) {
		// The base view always gets a non-null farm, and the field below and the lines after it
		// use that same farm.
		super.bindView(farm != null ? farm : new Farm());
		this.farm = farm = data;

		// The avatar URL is the fixed download path plus the farm's avatar name; storing it as the
		// view's tag lets the callback below tell whether this view has since been bound to
		// another farm.
		String pfurl = String.format("%s/%s","http://images.example/downloadImage",data.getUserAvatar());
		ivEssayViewHead.setTag(pfurl);
		Glide.with(context)
				.asBitmap()
				.load(pfurl)
				.thumbnail(0.05f)
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
						// The bitmap is applied only if the tag still matches, so a slow load for
						// an earlier farm does not overwrite the avatar of the farm now shown.
						if (pfurl.equals(ivEssayViewHead.getTag())) {
							ivEssayViewHead.setImageBitmap(resource);
						}
					}


				});
		//是否点赞
		if(farm.getIsLike()==0){
			Drawable curDraw = getResources().getDrawable(R.drawable.about_uncheck);
			btlike.setBackground(curDraw);
		}else{
			Drawable curDraw = getResources().getDrawable(R.drawable.about_check);
			btlike.setBackground(curDraw);
		}

		String juli = "";

		// Distance is a string in metres, and null gives an empty suffix. Values above 1000 are
		// shown in km with one decimal, e.g. "1500" gives 1.5 and then "1.5km". Otherwise the
		// Double is printed as it is, so "800" gives "800.0m" and exactly "1000" gives "1000.0m".
		if(farm.getDistance()!= null){
			Double jl = Double.parseDouble(farm.getDistance());
			if(jl>1000){
				Double jl2= jl/1000;
				DecimalFormat df = new DecimalFormat("0.0");//格式化小数
				String num = df.format(jl2);//返回的是String类型
				juli = String.format("%skm",num);


			}else{
				juli=String.format("%sm",jl);
			}

		}else{
			juli="";
		}

		// Shows the city followed by the distance in brackets, e.g. "<city>(1.5km)", or "<city>()"
		// when there is no distance.
		acer_text.setText(String.format("%s(%s)",farm.getCity(),juli));

		if(farm.getAddress()!= null){
			// farm and data are the same object here, so an empty address stays empty; only a null
			// address shows "暂无".
			String  adds= farm.getAddress().equals("")?data.getAddress():farm.getAddress();
			tvUserName.setText(adds);
		}else{
			tvUserName.setText("暂无");
		}

		tvTitle.setText(farm.getFramName());
		// An empty summary is replaced by a placeholder sentence.
		String con = farm.getGeneral().equals("")?"这个家伙很懒什么都没写！":farm.getGeneral();
		tvContent.setText(con);

		fid.setText(String.valueOf(farm.getId()));
		uid.setText(String.valueOf(farm.getUserid()));
		islike.setText(String.valueOf(farm.getIsLike()));
		// A null or empty like total shows "0", which keeps the Integer.parseInt calls in the like
		// handling from failing on an empty string.
		likeTotal.setText(farm.getLikeTotal() == null || farm.getLikeTotal().isEmpty() ? "0" : farm.getLikeTotal());

		// The delete and edit buttons are shown only for the user's own farms; INVISIBLE keeps
		// their layout space.
		farmdelete.setVisibility(farm.getIsmy()?View.VISIBLE:View.INVISIBLE);
		editfarm.setVisibility(farm.getIsmy()?View.VISIBLE:View.INVISIBLE);

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
			case R.id.ivEssayViewHead:
				toActivity(PersonActivity.createIntent(context,uid.getText().toString()));
				break;
			case R.id.acer_text:
				showItemDialog();
				break;

			case R.id.btlike:
				// The like state comes from the islike text, not the farm object, so repeated taps
				// alternate even though the farm field is never updated.
				long farmid = Long.parseLong(fid.getText().toString());

				// Icon, flag and counter change before the server answers; e.g. a count of 5
				// becomes 6 and request code 101 is sent, and onHttpResponse reverts this if the
				// request fails.
				if(islike.getText().toString().equals("0")){
					Drawable drawableRight = getResources().getDrawable(R.drawable.about_check);
					btlike.setBackground(drawableRight);
					islike.setText("1");
					int a = Integer.parseInt(likeTotal.getText().toString());
					a =a+1;
					likeTotal.setText(String.valueOf(a));
					HttpRequest.likeOperation(1,farmid,101,this);
				}else{
					Drawable drawableRight = getResources().getDrawable(R.drawable.about_uncheck);
					btlike.setBackground(drawableRight);
					islike.setText("0");
					int a = Integer.parseInt(likeTotal.getText().toString());
					a =a-1;
					likeTotal.setText(String.valueOf(a));
					// The unlike path mirrors the like path with request code 102, so a count of 6
					// goes back to 5.
					HttpRequest.likeOperation(1,farmid,102,this);
				}

				//发广播
				intent = new Intent();
				// The broadcast is sent right after the request starts, before its result is
				// known, and carries the farm id as a string under "farmid".
				bundle = new Bundle();
				bundle.putString("farmid",String.valueOf(farmid));
				intent.putExtras(bundle);
				intent.setAction("FARM_LIKE_ACTION");
				localBroadcastManager.sendBroadcast(intent);
				break;

			case R.id.btfx:
				showFxItemDialog();
				break;

			case R.id.goshop:
				// Only logs and broadcasts the farm id under "fid" with the action GOTOSHOPING; no
				// screen is opened from here.
				long fid2 = Long.parseLong(fid.getText().toString());

				Log.d("跳转到商家",String.format("商家ID%s",fid2));


				//发广播
				intent = new Intent();
				bundle = new Bundle();
				bundle.putString("fid",String.valueOf(fid2));
				intent.putExtras(bundle);
				intent.setAction("GOTOSHOPING");
				localBroadcastManager.sendBroadcast(intent);
				break;

			case R.id.chatto:
				// The logged-in user is parsed from the stored "userinfo" JSON. When its id equals
				// the farm owner's id, a toast blocks chatting with oneself; otherwise the chat
				// opens with the farm's account.
				ImUser loginuser2 = JSON.parseObject(DataKeeper.getRootSharedPreferences().getString("userinfo",""), ImUser.class);
				Log.d("打印ID是否相等",String.format("%s|||%s",uid.getText().toString(),loginuser2.getId()));
				if(loginuser2.getId()==Long.parseLong(uid.getText().toString())){
					showShortToast("不能与自己聊天");
				}else{
					toActivity(ChartActivity.createIntent(context,farm.getAccount(),""));
				}
				break;

			case R.id.editfarm:
				// Opens the publish screen with this farm's type and the farm id text, so the
				// existing entry can be edited.
				toActivity(FarmPublishActivity.createIntent(context,farm.framType,fid.getText().toString()));
				break;

			case R.id.farmdelete:
				// The id is parsed before the dialog opens, so the confirm callback deletes the
				// farm that was bound at tap time even if the view is rebound meanwhile.
				long fraid = Long.parseLong(fid.getText().toString());


				// The dialog's request code 0 is the only case the callback handles, and a
				// negative choice returns without sending any request.
				new AlertDialog(context, "删除确认", String.format("您确认删除发布的内容?"), true, 0, new AlertDialog.OnDialogButtonClickListener() {
					@Override
					public void onDialogButtonClick(int requestCode, boolean isPositive) {
						if (isPositive == false) {
							return;
						}
						switch (requestCode) {
							case 0:
								HttpRequest.DelFarm(fraid,0,new OnHttpResponseListener() {
									@Override
									public void onHttpResponse(final int code, String json, Exception e) {
										showShortToast(String.valueOf(code));
										// A null reply leaves res null, so no broadcast is sent;
										// only a "code" of "200" sends DELFARM, which carries no
										// extras.
										JSONObject jsonOb = JSONObject.parseObject(json);
										String res = jsonOb == null ? null : jsonOb.getString("code");
										if("200".equals(res)){
											Intent intent = new Intent();

											intent.setAction("DELFARM");
											localBroadcastManager.sendBroadcast(intent);
										}
									}
								});

								break;

						}
					}
				}).show();

				break;
		}
	}

	/**
	 * Sharing needs a WeChat openid on the stored user, and without one only a toast is shown.
	 * Item ids 1, 2 and 3 choose a mini-program sent to a chat, a web page sent to the timeline,
	 * or plain text passed to CommonUtil.shareInfo.
	 */
	private void showFxItemDialog(){
		ImUser loginuser = JSON.parseObject(DataKeeper.getRootSharedPreferences().getString("userinfo",""), ImUser.class);
		if(loginuser.getOpenid()!=null&&!loginuser.getOpenid().equals("")){
			List<ItemObject> itemList = new ArrayList<ItemObject>();//要显示的数据
			itemList.add(new ItemObject(1, "小程序分享给微信好友"));
			itemList.add(new ItemObject(2, "微信朋友圈"));
			itemList.add(new ItemObject(3, "其它媒体"));

			new FarmItemDialog(context, itemList, "分享到其它平台"
					, 1, new FarmItemDialog.OnDialogItemClickListener() {
				@Override
				public void onDialogItemClick(int position, int clickCount, ItemObject clickItem) {

					if(clickItem.getId()==1){
						WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
						// The web page URL and the mini-program path both carry the farm id, as
						// fid and sid.
						miniProgramObj.webpageUrl=String.format("http://www.share-portal.example/mobilepage/shop?fid=%s",farm.getId()); // 兼容低版本的网页链接
						miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
						miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";     // 小程序原始id
						miniProgramObj.path = "/pages/shop/shop?sid="+farm.getId();            //小程序页面路径
						final WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
						msg.title = String.format("%s的%s",farm.username,farm.getFramName());                    // 小程序消息title
						msg.description = String.format("%s的%s",farm.username,farm.getFramName());               // 小程序消息desc
						String imagePath =  String.format("%s/%s","http://images.example/downloadthumbImage",farm.getUserAvatar());

						api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// The current time in milliseconds serves as the transaction id of the
						// request.
						req.transaction = String.valueOf(System.currentTimeMillis());
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneSession;  // 目前支持会话

						// The thumbnail is loaded asynchronously; thumbData is set when Glide
						// delivers the bitmap, and the request is sent once the load ends.
						Glide.with(context)
								.asBitmap()
								.load(imagePath)
								.thumbnail(0.05f)
								.into(new SimpleTarget<Bitmap>() {
									@Override
									public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
										msg.thumbData =   CommonUtil.bmpToByteArray(resource, false);
										api.sendReq(req);
									}

									@Override
									public void onLoadFailed(Drawable errorDrawable) {
										api.sendReq(req);
									}

								});
					}




					// Uses the same send pattern as the mini-program case, but as a web page
					// posted to the timeline, with the farm summary as its description and the
					// stored user's openid set on the request.
					if(clickItem.getId()==2){

						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = String.format("http://www.share-portal.example/mobilepage/shop?fid=%s",farm.getId());

						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = farm.getFramName();
						msg.description = farm.getGeneral();
						String imagePath =  String.format("%s/%s","http://images.example/downloadthumbImage",farm.getUserAvatar());

						ImUser loginuser = JSON.parseObject(DataKeeper.getRootSharedPreferences().getString("userinfo","")
								, ImUser.class);
						api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = String.valueOf(System.currentTimeMillis());
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneTimeline;  // 朋友圈
						req.userOpenId = loginuser.getOpenid();

						Glide.with(context)
								.asBitmap()
								.load(imagePath)
								.thumbnail(0.05f)
								.into(new SimpleTarget<Bitmap>() {
									@Override
									public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
										msg.thumbData =   CommonUtil.bmpToByteArray(resource,false);
										api.sendReq(req);
									}

									@Override
									public void onLoadFailed(Drawable errorDrawable) {
										api.sendReq(req);
									}

								});
					}

					if(clickItem.getId()==3){

						ImUser loginuser = JSON.parseObject(DataKeeper.getRootSharedPreferences().getString("userinfo","")
								, ImUser.class);
						//分享到其他媒体
						String url = String.format("http://www.share-portal.example/mobilepage/shop?fid=%s",farm.getId());
						// Joins the sharer's name, the farm name, the summary and the shop URL
						// into one text for the platform's share sheet.
						String content = String.format("%s向您分享%s，%s,网址：%s",loginuser.getName(),farm.getFramName(),farm.getGeneral(),url);
						CommonUtil.shareInfo(context,content);



					}



				}
			}).show();

		}else{
			showShortToast("您还没有绑定微信");
		}



	}


	/**
	 * Reached by tapping the location text. Item 1 opens the Baidu map app with the farm's stored
	 * coordinates as they are, while item 2 first converts them with GPSUtil.bdToGaoDe for the
	 * Gaode map app.
	 */
	private void showItemDialog(){
		List<ItemObject> itemList = new ArrayList<ItemObject>();//要显示的数据
		itemList.add(new ItemObject(1, "百度导航"));
		itemList.add(new ItemObject(2, "高德导航"));

		new FarmItemDialog(context, itemList, "选择导航"
				, 1, new FarmItemDialog.OnDialogItemClickListener() {
			@Override
			public void onDialogItemClick(int position, int clickCount, ItemObject clickItem) {
				if(clickItem.getId()==1){
					// The farm's lat and lon are strings and are parsed to doubles here, before
					// the map method's own exception handling.
					openBaiduMap(Double.parseDouble(farm.getLat()),Double.parseDouble(farm.getLon()),farm.getFramName());

				}
				if(clickItem.getId()==2){
					//百度坐标转高德
					double[] gaodelatlng = GPSUtil.bdToGaoDe(Double.parseDouble(farm.getLat()),Double.parseDouble(farm.getLon()));
					// The converted pair is latitude first, as openGaoDeMap takes it, and the
					// fixed source name "我们去郊游" is passed as poiName.
					openGaoDeMap(gaodelatlng[0],gaodelatlng[1],"我们去郊游",farm.getFramName());
				}

			}
		}).show();
	}



	/**
	 * Builds an androidamap viewMap URI with the encoded farm name as poiname and the given
	 * coordinates. Any exception, such as a failed parse or launch, is only printed.
	 */
	private void openGaoDeMap(double latitude, double longitude, String poiName, String state) {

		try {
			double[] baidulatlng =  {latitude, longitude};
			//打开高德
			toActivity(Intent.getIntent("androidamap://viewMap?sourceApplication=XX&poiname=" + Uri.encode(state) + "&lat=" + baidulatlng[0] + "&lon=" + baidulatlng[1] + "&dev=0"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The route starts at the logged-in user's stored position, converted by
	 * GPSUtil.gps84_To_bd09, and ends at the given farm coordinates. The whole intent URI is
	 * parsed by Intent.getIntent, so the scheme and package come from its #Intent suffix.
	 * Exceptions, such as a missing stored position, are printed and nothing opens.
	 */
	private void openBaiduMap(double latitude, double longitude, String state) {
		try {
			//当前登录用户
			ImUser loginuser = JSON.parseObject(DataKeeper.getRootSharedPreferences().getString("userinfo",""), ImUser.class);
			String latStr = loginuser.getLat();
			double[] bdLatLngStr = GPSUtil.gps84_To_bd09(Double.parseDouble(loginuser.getLon()),Double.parseDouble(latStr));

			toActivity(Intent.getIntent("intent://map/direction?" +
					"origin=latlng:"+String.valueOf(bdLatLngStr[0])+","+String.valueOf(bdLatLngStr[1])+"|name:我的位置"+   //起点
					"&destination=latlng:"+longitude+","+latitude+"|name:"+Uri.encode(state)+ //终点
					"&mode=driving&" +          //导航路线方式
					"referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end"));
			Log.e("GasStation", "百度地图客户端已经安装");

		} catch (Exception e) {
			e.printStackTrace();

		}
	}



	/**
	 * Handles replies to the like requests sent from onClick; a null JSON or any code other than
	 * "200" counts as a failure.
	 */
	@Override
	public void onHttpResponse(int requestCode, String json, Exception e) {
		JSONObject jsonOb = JSON.parseObject(json);
		if (jsonOb == null || !"200".equals(jsonOb.getString("code"))) {
			// A failure undoes the optimistic change. For 101 the icon, flag and count return to
			// unliked and one is subtracted, e.g. 6 back to 5; for 102 they return to liked and
			// one is added.
			boolean liked = requestCode == 101;
			btlike.setBackground(getResources().getDrawable(liked ? R.drawable.about_uncheck : R.drawable.about_check));
			islike.setText(liked ? "0" : "1");
			likeTotal.setText(String.valueOf(Integer.parseInt(likeTotal.getText().toString()) + (liked ? -1 : 1)));
			showShortToast("操作失败");
			return;
		}
		// On success only a toast is shown, since the screen already shows the new state.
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

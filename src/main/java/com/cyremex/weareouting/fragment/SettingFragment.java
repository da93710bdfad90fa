/*
 * Builds the profile tab. It reads the logged-in user, stored as JSON under "userinfo" in the root
 * shared preferences, and shows that user's avatar, name and account. Its rows open other screens.
 * A local broadcast receiver listens for "USER_AVATAR_ACTION". When one arrives, it re-reads the
 * stored user and reloads the avatar and name. That receiver is registered at the end of
 * onCreateView and unregistered in onDestroyView. A positive dialog answer with request code 0
 * deletes the stored token and opens the login screen.
 */
package com.cyremex.weareouting.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.AboutActivity;
import com.cyremex.weareouting.activity.FarmItemDialog;
import com.cyremex.weareouting.activity.FarmOrderActivity;
import com.cyremex.weareouting.activity.LoginActivity;
import com.cyremex.weareouting.activity.MyOrderActivity;
import com.cyremex.weareouting.activity.PersonActivity;
import com.cyremex.weareouting.activity.SettingActivity;
import com.cyremex.weareouting.activity.SubstituteSaleActivity;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.model.ItemObject;
import com.cyremex.weareouting.util.MyLocalReceiver;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.ui.AlertDialog;
import com.cyremex.weareouting.util.CommonUtil;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;

public class SettingFragment extends BaseFragment implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener{
	private ImageView ivSettingHead;
	private TextView tvname,tvAccount;
	/**
	 * Last parsed user, set in initView and replaced by each avatar broadcast; the share text in
	 * onClick reads whatever is current.
	 */
	ImUser loginUser;
	private LinearLayout layfFx;
	private LinearLayout LlFarmOrderList,dsaller;

	public static SettingFragment createInstance() {
		SettingFragment fragment = new SettingFragment();
		return fragment;
	}


	/**
	 * Kept as fields so onDestroyView can unregister the exact receiver instance that onCreateView
	 * registered.
	 */
	private LocalBroadcastManager localBroadcastManager;
	private MyLocalReceiver myLocalReceiver;
	private IntentFilter intentFilter;
	
	@Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
				
        setContentView(R.layout.setting_fragment);

        // initView must run before initEvent, because initEvent attaches a listener to
        // ivSettingHead, which initView looks up.
        initView();
        initData();
        initEvent();
        
		localBroadcastManager=LocalBroadcastManager.getInstance(context); 
		myLocalReceiver=new MyLocalReceiver();
	    myLocalReceiver.addWinListener(new MyLocalReceiver.WinEvent() {
			
			@Override
			public void DoEvent(Context context, Intent intent) {
				String userInfoJson=DataKeeper.getRootSharedPreferences().getString("userinfo", "");
				loginUser=JSON.parseObject(userInfoJson,ImUser.class);
				String url= String.format("%s/%s?size=230x276","http://www.image-server.example/downloadImage",loginUser.getAvatar());
				// Glide loads the image as a Bitmap off the caller's path and only sets it on
				// ivSettingHead once onResourceReady fires, so the old avatar stays until then.
				Glide.with(context)
						.asBitmap()
						.load(url)
						.into(new SimpleTarget<Bitmap>(){

							@Override
							public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
								ivSettingHead.setImageBitmap(resource);
							}
						});
				tvname.setText(loginUser.getName());
			}
		});
	    intentFilter=new IntentFilter();
	    // Only intents sent with this exact action reach myLocalReceiver.
	    intentFilter.addAction("USER_AVATAR_ACTION");
	    localBroadcastManager.registerReceiver(myLocalReceiver, intentFilter);
        return view;
    }

	@Override
	public void onDestroyView() {
		// Both fields are assigned only in onCreateView, so the check avoids unregistering when
		// they were never set.
		if (localBroadcastManager != null && myLocalReceiver != null) {
			localBroadcastManager.unregisterReceiver(myLocalReceiver);
		}
		super.onDestroyView();
	}

	@Override
	public void initView() {
		tvname = findView(R.id.tvname);
		tvAccount = findView(R.id.tvAccount);
		ivSettingHead = findView(R.id.ivSettingHead);
		// These three rows are looked up with this fragment passed in, and their ids are handled
		// in onClick; the rows in initEvent are attached separately.
		layfFx=findView(R.id.layfFx,this);
		LlFarmOrderList=findView(R.id.LlFarmOrderList,this);
		dsaller=findView(R.id.dsaller,this);

		// An absent "userinfo" key falls back to the empty string before parsing.
		loginUser=JSON.parseObject(DataKeeper.getRootSharedPreferences().getString("userinfo",""),ImUser.class);

		String url= String.format("%s/%s?size=230x276","http://www.image-server.example/downloadImage",loginUser.getAvatar());
		Glide.with(context)
				.asBitmap()
				.load(url)
				.into(new SimpleTarget<Bitmap>(){

					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
						ivSettingHead.setImageBitmap(resource);
					}
				});
		tvname.setText(loginUser.getName());
		tvAccount.setText("游号:"+loginUser.getAccount());


	}

	/**
	 * Finishes the hosting activity held in context rather than the fragment alone.
	 */
	private void logout(){
		context.finish();
	}

	@Override
	public void initData() {
		
	}
	
	@Override
	public void initEvent() {
		ivSettingHead.setOnClickListener(this);
		findView(R.id.llSettingSetting).setOnClickListener(this);
		findView(R.id.llSettingLogout).setOnClickListener(this);
		findView(R.id.persionSetting).setOnClickListener(this);//个人信息
		findView(R.id.myOrder).setOnClickListener(this);
	}


	/**
	 * Builds a fixed list of three items (ids 1 to 3, labels A to C) and shows them in a
	 * FarmItemDialog with request value 1; the item-click callback has an empty body.
	 */
	private void showItemDialog(){
		List<ItemObject> itemObjectList=new ArrayList<>();
		ItemObject itemObject=new ItemObject(1L,"A");
		itemObjectList.add(itemObject);
		itemObject=new ItemObject(2L,"B");
		itemObjectList.add(itemObject);
		itemObject=new ItemObject(3L,"C");
		itemObjectList.add(itemObject);
		new FarmItemDialog(context, itemObjectList,"选择颜色",1, new FarmItemDialog.OnDialogItemClickListener() {
			@Override
			public void onDialogItemClick(int position, int subPosition, ItemObject object) {

			}
		}).show();
	}



	@Override
	public void onDialogButtonClick(int requestCode, boolean isPositive) {
		// A negative or cancel answer ends here for every request code.
		if (isPositive == false) {
			return;
		}
		switch (requestCode) {
			case 0:{
				// commit writes synchronously, so the token is already removed when LoginActivity
				// starts.
				SharedPreferences.Editor editor = DataKeeper.getRootSharedPreferences().edit();
				editor.remove("token");
				editor.commit();
				toActivity(LoginActivity.createIntent(context));//返回登录界面
				break;
			}
		}
	}


	@Override
	public void onClick(View v) {
		// ivSettingHead and persionSetting both open PersonActivity with an empty string argument.
		switch (v.getId()){
			case R.id.LlFarmOrderList:
				toActivity(FarmOrderActivity.createIntent(context));
				break;
			case R.id.dsaller:
				toActivity(SubstituteSaleActivity.createIntent(context));
				break;
			case R.id.ivSettingHead:  //查看个人信息
				toActivity(PersonActivity.createIntent(context,""));
				break;
			case R.id.layfFx:
				// The user name fills the single %s placeholder of the recommendation text, which
				// is then passed to CommonUtil.shareInfo.
				String info=String.format("%s向您推荐郊游APP,您可以在华为应用市场，VIVO应用市场，OPPO应用市场，360应用市场，安卓市场，搜索《我们去郊游》下载安装，官方网址：http://www.outing-site.example/",loginUser.getName());
				CommonUtil.shareInfo(context,info);
				break;
			case R.id.llSettingSetting: //进入设置
				toActivity(SettingActivity.createIntent(context));
				break;
			case R.id.persionSetting: //个人信息设置
				toActivity(PersonActivity.createIntent(context,""));//跳转到自己的个人信息
				break;
			// This row opens AboutActivity; the token is cleared only in onDialogButtonClick.
			case R.id.llSettingLogout: //关于
				toActivity(AboutActivity.createIntent(context));
				break;
			case R.id.myOrder:
				toActivity(MyOrderActivity.createIntent(context));
				break;
		}
	}
}

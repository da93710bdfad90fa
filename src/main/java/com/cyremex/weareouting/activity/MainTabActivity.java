/*
 * Hosts the app's five bottom tabs (sights or merchants, posts, shop, friends, personal center).
 * It builds each tab's fragment and restyles the tab icons and title bar whenever a tab is
 * selected. Title taps and top-menu choices become local broadcasts, such as FARM_TYPE_CHANAGE,
 * ESSAY_TYPE_CHANAGE and PRODUCT_TYPE_CHANAGE, for the fragments to act on, while three registered
 * receivers let other screens refresh the cart badge or switch to the shop or posts tab. At start
 * it checks the server version, offers an update whose downloaded package is installed only if its
 * package name and signatures match the running app, and registers the user's account as a JPush
 * alias.
 */
package com.cyremex.weareouting.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.fragment.EssayRecyclerFragment;
import com.cyremex.weareouting.fragment.FarmRecyclerFragment;
import com.cyremex.weareouting.fragment.MainFriendFragment;
import com.cyremex.weareouting.fragment.MainShopingFragment;
import com.cyremex.weareouting.fragment.SettingFragment;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.service.TagAliasOperatorHelper;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.DownloadUtil;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.util.MyLocalReceiver;
import com.yalantis.ucrop.util.FastBitmapDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zuo.biao.library.base.BaseBottomTabActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.TopMenuWindow;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.MyApplication;

/**主界面
 */
public class MainTabActivity extends BaseBottomTabActivity implements OnBottomDragListener {

	/**
	 * Merchant id passed to the shop fragment by getFragment(2). It starts as "0" and is replaced
	 * by the "fid" extra of a GOTOSHOPING broadcast just before tab 2 is selected.
	 */
	private String  fid = "0";
	public static Intent createIntent(Context context) {
		return new Intent(context, MainTabActivity.class);
	}
	//请求类型
	private static final int REQUEST_TO_TOP_MENU = 30;
	private static final int REQUEST_TO_FARM = 31;
	/**
	 * Request code used when the scan screen is opened from the "扫一扫加好友" menu entry.
	 */
	public static final int REQUEST_TO_CAMERA_SCAN = 22;
	//购物车按钮
	private Button myshopcard;
	//发布按钮
	private Button btuFabu;
	//广播管理
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Reassigned for each of the three registrations in onCreate, so each receiver is bound to
	 * exactly one action.
	 */
	private IntentFilter intentFilter;
	/**
	 * All three receivers are registered in onCreate and unregistered in onDestroy.
	 */
	private MyLocalReceiver myLocalReceiver;
	private MyLocalReceiver myLocalReceiverTwo;
	private MyLocalReceiver myLocalReceiverThree;
	//是景点 商家
	private int farmType = 0;
	//初始化导航标签
	private static final String[] TAB_NAMES = { "景点/商家", "朋友圈", "商城", "好友", "个人中心" };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView, initData and initEvent run right after the layout is set, so the title and tab
		// views used below already exist when the title handling starts.
		setContentView(R.layout.main_tab_activity, this);
		initView();
		initData();
		initEvent();
		// farmType is 0 on every new instance, but TAB_NAMES is static and the title toggle
		// rewrites its first entry. This resets the shared label so the title and the tab 0 text
		// start at "景点/商家".
		if(farmType == 0)
		{
			TAB_NAMES[0] = "景点/商家";
			if(tvBaseTitle==null)
			{
				tvBaseTitle=(TextView)findView(R.id.tvBaseTitle);
				tvBaseTitle.setText(TAB_NAMES[0]);
			}
			else
			{
				tvBaseTitle.setText(TAB_NAMES[0]);
			}
			TextView tvFarm=(TextView)vTabClickViews[0].findViewById(R.id.tvBottomTabTab0);
			tvFarm.setText(TAB_NAMES[0]);
		}
		// A title tap works as a toggle chosen by the title's current text. On the sights tab it
		// flips between "景点/商家" and "商家/景点", sets farmType to -1 or 0, and broadcasts
		// FARM_TYPE_CHANAGE with type "-1" or "0" plus an empty name and city. On the posts tab it
		// flips between "好友/推荐" and "推荐/好友" and broadcasts ESSAY_TYPE_CHANAGE with an int type.
		// Any other title text does nothing.
		tvBaseTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				Bundle bundle=new Bundle();
				if(tvBaseTitle.getText().toString().equals("景点/商家"))
				{
					TAB_NAMES[0] = "商家/景点";
					// A non-zero farmType also makes showFarmMenu offer the merchant entries
					// instead of the sight entries.
					farmType = -1;
					if(tvBaseTitle==null)
					{
						tvBaseTitle=(TextView)findView(R.id.tvBaseTitle);
						tvBaseTitle.setText(TAB_NAMES[0]);
					}
					else
					{
						tvBaseTitle.setText("商家/景点");
					}
					data.putExtra("type","-1");
					data.putExtra("farmname","");
					data.putExtra("city","");
					data.putExtra("farmType",farmType);
					data.putExtra("ismy",0);
					data.setAction("FARM_TYPE_CHANAGE");
					localBroadcastManager.sendBroadcast(data);

				}
				else if(tvBaseTitle.getText().toString().equals("商家/景点"))
				{
					TAB_NAMES[0] = "景点/商家";
					farmType = 0;
					if(tvBaseTitle==null)
					{
						tvBaseTitle=(TextView)findView(R.id.tvBaseTitle);
						tvBaseTitle.setText(TAB_NAMES[0]);
					}
					else
					{
						tvBaseTitle.setText("景点/商家");
					}
					data.putExtra("type","0");
					data.putExtra("farmname","");
					data.putExtra("city","");
					data.putExtra("farmType",farmType);
					data.putExtra("ismy",0);
					data.setAction("FARM_TYPE_CHANAGE");
					localBroadcastManager.sendBroadcast(data);
				}
				else if(tvBaseTitle.getText().toString().equals("好友/推荐"))
				{
					if(tvBaseTitle==null)
					{
						tvBaseTitle=(TextView)findView(R.id.tvBaseTitle);
						tvBaseTitle.setText("推荐/好友");
					}
					else
					{
						tvBaseTitle.setText("推荐/好友");
					}
					// Example: a title of "好友/推荐" becomes "推荐/好友", and the posts list is told type
					// 2. Tapping again restores the title and sends type 0.
					data.putExtra("type",2);
					data.putExtra("uid","");
					data.setAction("ESSAY_TYPE_CHANAGE");
					localBroadcastManager.sendBroadcast(data);
				}
				else if(tvBaseTitle.getText().toString().equals("推荐/好友"))
				{
					if(tvBaseTitle==null)
					{
						tvBaseTitle=(TextView)findView(R.id.tvBaseTitle);
						tvBaseTitle.setText("好友/推荐");
					}
					else
					{
						tvBaseTitle.setText("好友/推荐");
					}
					data.putExtra("type",0);
					data.putExtra("uid","");
					data.setAction("ESSAY_TYPE_CHANAGE");
					localBroadcastManager.sendBroadcast(data);
				}
			}
		});
		// Assigned only after the title listener is installed. That listener reads the manager
		// only when clicked, which cannot happen before onCreate finishes.
		localBroadcastManager=LocalBroadcastManager.getInstance(context);
		myLocalReceiver=new MyLocalReceiver();
		//监听事件
		myLocalReceiver.addWinListener(new MyLocalReceiver.WinEvent() {
			@Override
			public void DoEvent(Context context, Intent intent) {
				// Any SHOP_CAR_CHANAGE broadcast re-fetches the cart list and redraws the badge
				// count.
				DisplayShopcarImg();
			}
		});
		intentFilter=new IntentFilter();
		intentFilter.addAction("SHOP_CAR_CHANAGE");
		localBroadcastManager.registerReceiver(myLocalReceiver,intentFilter);
		//添加跳转到商家商品广播事件
		myLocalReceiverTwo=new MyLocalReceiver();
		//监听事件
		myLocalReceiverTwo.addWinListener(new MyLocalReceiver.WinEvent() {
			@Override
			public void DoEvent(Context context, Intent intent) {
				selectTab(2);
				// fid is stored before selectFragment(2), so a shop fragment created by
				// getFragment(2) receives this merchant.
				fid=intent.getStringExtra("fid");
				Log.d("接收商家ID", String.format("商家ID:%s", fid));
				selectFragment(2);
			}
		});
		intentFilter=new IntentFilter();
		intentFilter.addAction("GOTOSHOPING");
		localBroadcastManager.registerReceiver(myLocalReceiverTwo,intentFilter);
		//添加跳转到好友圈广播事件
		myLocalReceiverThree=new MyLocalReceiver();
		//监听事件
		myLocalReceiverThree.addWinListener(new MyLocalReceiver.WinEvent() {
			@Override
			public void DoEvent(Context context, Intent intent) {
				// Moves to the posts tab. selectTab restyles the bar and sets the title, then
				// selectFragment shows the page.
				selectTab(1);
				selectFragment(1);
			}
		});
		intentFilter=new IntentFilter();
		intentFilter.addAction("GOTO_ESSAY");
		localBroadcastManager.registerReceiver(myLocalReceiverThree,intentFilter);
		//清空图片路径设置
		SharedPreferences sharepersencer = DataKeeper.getRootSharedPreferences();
		SharedPreferences.Editor editor = sharepersencer.edit();
		// Clears the three stored image path lists every time this screen is created. commit
		// writes synchronously, so the keys are gone before any fragment reads them.
		editor.remove("imgs");
		editor.remove("essayimgs");
		editor.remove("proimgs");
		editor.commit();
		//读取用户信息
		String userinto = sharepersencer.getString("userinfo", "");
		ImUser userinfo = JSON.parseObject(userinto, ImUser.class);
		JPushInterface.init(this);
		JPushInterface.setDebugMode(false);
		String rid = JPushInterface.getRegistrationID(this);
		TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
		tagAliasBean.action = 2;
		tagAliasBean.isAliasAction = true;
		// The push alias is the user's account, so pushes can be addressed by account rather than
		// by registration id.
		tagAliasBean.alias = userinfo.getAccount();
		// The shared sequence counter is advanced first, so this alias request gets its own
		// number.
		TagAliasOperatorHelper.sequence++;
		TagAliasOperatorHelper.getInstance().handleAction(context, TagAliasOperatorHelper.sequence, tagAliasBean);
		Log.d("极光ID",rid);
	}

	@Override
	public void initView() {//必须调用
		super.initView();
		// The cart button opens the cart page, and its background is also the badge that
		// DisplayShopcarImg redraws.
		myshopcard = findView(R.id.myshopcard,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toActivity(ShopCarActivity.createIntent(context));
			}
		});
		btuFabu=findView(R.id.btuFabu, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The publish button's menu depends on the tab being shown. Positions 0 to 4
				// follow the same order as getTabClickIds and getFragment.
				switch(currentPosition)
				{
					case 0:showFarmMenu();break;
					case 1:showEssayMenu();break;
					case 2:showProductMenu();break;
					case 3:showFriendMenu();break;
					case 4:showTopMenu();break;
					default:break;
				}
			}
		});
	}

	@Override
	public void initData() {//必须调用
		super.initData();
		//这里来检测版本是否需要更新
		//获取版本号
		HttpRequest.getAndroidVersion(1000, new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int requestCode, String json, Exception e) {
				// A null body means the request produced no response, so the version check is
				// skipped silently.
				if (json == null) {
					return;
				}
				com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSON.parseObject(json);
				// Versions are compared part by part as whole numbers, so a server "1.10" is newer
				// than a local "1.2".
				String serverVersion = obj.getString("data");
				try {
					// A version part that is not a whole number fails to parse
					// and lands in the catch below, so no dialog appears.
					String localVersion = context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0).versionName;
					// A positive result means the server version is newer. An equal or older
					// server version shows no dialog.
					if (CommonUtil.compareVersions(serverVersion, localVersion) > 0) {
						//这里来检测版本是否需要更新
						new AlertDialog(context, "软件升级", String.format("发现新版本%s,为了保证您正常使用该应用，请同意升级!", serverVersion), true, 0, new AlertDialog.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(int requestCode, boolean isPositive) {
								// The negative button only closes the dialog.
								if (isPositive == false) {
									return;
								}
								// Matches the request code 0 given to the dialog above.
								if (requestCode == 0) {
									//创建下载安装包的线程
									runThread("downloadApp", new Runnable() {
										@Override
										public void run() {
											// This runs on a worker thread. From API 23, if write
											// storage is not granted yet, it asks with request
											// code 100 and stops. onRequestPermissionsResult then
											// restarts the download once the user grants it. Below
											// API 23 the permission is granted at install, so the
											// download starts directly.
											int permission = ContextCompat.checkSelfPermission(getApplication(),
													Manifest.permission.WRITE_EXTERNAL_STORAGE);
											if(Build.VERSION.SDK_INT >= 23){
												if (permission != PackageManager.PERMISSION_GRANTED) {
													ActivityCompat.requestPermissions(context, new String[]{
															Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
													return;
												}
											}
											downloadAndInstall();
											return;
										}
									});
								}
							}
						}).show();
					}
				} catch (Exception ex) {
					android.util.Log.d("获取版本", "获取版本失败");
				}
			}
		});
		//刷新 用来显示商店有几件商品
		DisplayShopcarImg();
	}
	/**
	 * Called only from worker threads. The package is fetched under the name app-release with the
	 * suffix .apk, and installApk then looks for DataKeeper.fileRootPath + "app-release.apk". If
	 * that file is absent, nothing is installed.
	 */
	private void downloadAndInstall() {
		DownloadUtil.downLoadFile(context, "app-release", ".apk", "http://mobile.example/app-release.apk");
		dismissProgressDialog();
		installApk();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only one permission is requested with code 100, so checking the first result is enough.
		// A denial leaves the update undone until the next version check.
		if (requestCode == 100 && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			runThread("downloadApp", new Runnable() {
				@Override
				public void run() {
					downloadAndInstall();
				}
			});
		}
	}

	/**

	 * 下载完成后自动安装apk

	 */

	private void installApk() {

		File file = new File(DataKeeper.fileRootPath + "app-release.apk");

		// Nothing to install if the download left no file at the expected path.
		if (!file.exists()) {

			return;

		}

		// A package whose name or signatures differ from the running app is deleted rather than
		// offered to the installer, so a later attempt cannot reuse it.
		if (!isSignedLikeInstalledApp(file)) {

			file.delete();

			return;

		}

		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_VIEW);

		// Lets the installer activity read the content URI handed to it on API 24 and above.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		// The new-task flag is added because the intent is started through the context field.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (Build.VERSION.SDK_INT >= 24) {

			// From API 24 the file is shared as a content URI through the FileProvider authority
			// declared for this package. Older versions take the plain file path instead.
			Uri uri = FileProvider.getUriForFile(context, "com.cyremex.weareouting.fileProvider", file);

			intent.setDataAndType(uri, "application/vnd.android.package-archive");

			// From API 26 the app needs permission to install packages. If it is missing, it is
			// requested with code 6666, and the install intent below is still started.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				boolean b = context.getPackageManager().canRequestPackageInstalls();
				if (!b) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 6666);
				}
			}
		} else

		{

			intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
		}

		List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, 0);

		// Starting an intent that no activity resolves would throw ActivityNotFoundException, so
		// the intent is started only when at least one handler exists.
		if (resInfoList.size() > 0) {

			context.startActivity(intent);

		}

	}

	//校验安装包与当前应用的包名和签名一致
	private boolean isSignedLikeInstalledApp(File file) {
		// Returns true only when the archive parses, carries at least one signature, declares this
		// app's package name, and its signature array equals the installed app's element by
		// element in the same order. Any exception counts as a mismatch.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception ex) {
			return false;
		}
	}

	private void DisplayShopcarImg()
	{
		//更新导航栏数量图片
		try
		{
			// The badge shows how many entries the cart list's "data" array holds. Example: 3
			// entries draw "3" on the cart icon. A code other than "200" restores the plain icon,
			// and a null body leaves the current background unchanged.
			HttpRequest.shopcarlist(1,new OnHttpResponseListener() {
				@Override
				public void onHttpResponse(int requestCode, String json, Exception e) {
					if(json!=null)
					{
						JSONObject jsonobj = com.alibaba.fastjson.JSON.parseObject(json);
						if(jsonobj.getString("code").equals("200"))
						{
							JSONArray jsonarr=jsonobj.getJSONArray("data");
							new ArrayList<>();
							Resources resources = getResources();
							Bitmap bitmapOne = BitmapFactory.decodeResource(resources, R.drawable.detail_car);
							Bitmap imgBmp = setTextToImg(resources, bitmapOne, jsonarr.size());
							Drawable drawable=new FastBitmapDrawable(imgBmp);
							myshopcard.setBackground(drawable);
						}
						else
						{
							Drawable drawable=getResources().getDrawable(R.drawable.detail_car);
							myshopcard.setBackground(drawable);
						}
					}
				}
			});
		}catch (Exception ex)
		{
			Log.d("图片处理失败","图片添加数字");
		}
	}
	/**获取底部按钮的控件id数组，数量要跟页面数量一致
	 * @return
	 */
	@Override
	protected int[] getTabClickIds() {
		// The order of these ids defines the tab index used by selectTab, getFragment, setMenuImg
		// and TAB_NAMES.
		int[] ids = {R.id.llBottomTabTab0, R.id.llBottomTabTab1, R.id.llBottomTabTab2, R.id.llBottomTabTab3,R.id.llBottomTabTab4};
		return ids;
	}
	@Override
	protected int[][] getTabSelectIds() {
		// First row holds the icon ids and second row the label ids. Each column lines up with the
		// same tab index as getTabClickIds.
		int[] ivs = {R.id.ivBottomTabTab0, R.id.ivBottomTabTab1, R.id.ivBottomTabTab2, R.id.ivBottomTabTab3,R.id.ivBottomTabTab4};
		int[] tvs = {R.id.tvBottomTabTab0, R.id.tvBottomTabTab1, R.id.tvBottomTabTab2, R.id.tvBottomTabTab3,R.id.tvBottomTabTab4};
		int[][] tabs = {ivs, tvs };
		return tabs;
	}

	@Override
	public int getFragmentContainerResId() {
		return R.id.flMainTabFragmentContainer;
	}
	/**
	 * Builds the page for tab positions 0 to 4, and any other position falls back to tab 0's
	 * fragment. The shop page reads fid at the moment it is created.
	 */
	@Override
	protected Fragment getFragment(int position) {
		Fragment fragment;
		switch(position)
		{
			case 0:
				fragment=FarmRecyclerFragment.createInstance(4);
				break;
			case 1:
				fragment= EssayRecyclerFragment.createInstance(1,0);
				break;
			case 2:
				fragment= MainShopingFragment.createInstance(fid);
				break;
			case 3:
				fragment= MainFriendFragment.createInstance();
				break;
			case 4:
				fragment= SettingFragment.createInstance();
				break;
			default:
				fragment= FarmRecyclerFragment.createInstance(4);
		}
		return fragment;
	}

	/**
	 * setMenuImg first resets all five tabs to their plain icon and grey text, and the switch then
	 * highlights only the chosen tab in red. The default branch, listed first, serves position 0.
	 */
	@Override
	protected void selectTab(int position) {
		//导航栏选择效果
		setMenuImg();
		switch(position)
		{
			default:
				ImageView ivFarm0 = (ImageView)vTabClickViews[position].findViewById(R.id.ivBottomTabTab0);
				TextView tvFarm0 = (TextView)vTabClickViews[position].findViewById(R.id.tvBottomTabTab0);
				ivFarm0.setImageDrawable(getResources().getDrawable(R.drawable.tool_invite_focuse));
				tvFarm0.setTextColor(Color.parseColor("#ff3b3b"));
				// Tab 0's label comes from TAB_NAMES[0], so it follows the sights or merchants
				// toggle.
				tvFarm0.setText(TAB_NAMES[0]);
				break;
			case 1:
				if(tvBaseTitle==null)
				{
					tvBaseTitle=(TextView)findView(R.id.tvBaseTitle);
					tvBaseTitle.setText("好友/推荐");
				}
				else
				{
					tvBaseTitle.setText("好友/推荐");
				}
				ImageView ivEssay1 = (ImageView)vTabClickViews[position].findViewById(R.id.ivBottomTabTab1);
				TextView tvEssay1 = (TextView)vTabClickViews[position].findViewById(R.id.tvBottomTabTab1);
				ivEssay1.setImageDrawable(getResources().getDrawable(R.drawable.tool_diary_focuse));
				tvEssay1.setTextColor(Color.parseColor("#ff3b3b"));

				break;
			case 2:
				ImageView ivShoping2 = (ImageView)vTabClickViews[position].findViewById(R.id.ivBottomTabTab2);
				TextView tvShoping2 = (TextView)vTabClickViews[position].findViewById(R.id.tvBottomTabTab2);
				ivShoping2.setImageDrawable(getResources().getDrawable(R.drawable.tool_chance_focuse));
				tvShoping2.setTextColor(Color.parseColor("#ff3b3b"));
				break;
			case 3:
				ImageView ivFriend3 = (ImageView)vTabClickViews[position].findViewById(R.id.ivBottomTabTab3);
				TextView tvFriend3 = (TextView)vTabClickViews[position].findViewById(R.id.tvBottomTabTab3);
				ivFriend3.setImageDrawable(getResources().getDrawable(R.drawable.tool_msg_focuse));
				tvFriend3.setTextColor(Color.parseColor("#ff3b3b"));

				break;
			case 4:
				ImageView ivMy4 = (ImageView)vTabClickViews[position].findViewById(R.id.ivBottomTabTab4);
				TextView tvMy4 = (TextView)vTabClickViews[position].findViewById(R.id.tvBottomTabTab4);
				ivMy4.setImageDrawable(getResources().getDrawable(R.drawable.tool_my_focuse));
				tvMy4.setTextColor(Color.parseColor("#ff3b3b"));
				break;
		}
		//判断设置标题
		if(position!=1)
		{
			if(tvBaseTitle==null)
			{
				tvBaseTitle=(TextView)findView(R.id.tvBaseTitle);
				tvBaseTitle.setText(TAB_NAMES[position]);
			}
			else
			{
				tvBaseTitle.setText(TAB_NAMES[position]);
			}
		}
	}
	//重置底部图标颜色
	private void setMenuImg()
	{
		// Resets every tab, including the one about to be highlighted, so the previously selected
		// tab never stays red. Tab 0's label is rewritten from TAB_NAMES[0] as well.
		ImageView ivDiary = (ImageView)vTabClickViews[1].findViewById(R.id.ivBottomTabTab1);
		TextView tvDiary = (TextView)vTabClickViews[1].findViewById(R.id.tvBottomTabTab1);
		ivDiary.setImageDrawable(getResources().getDrawable(R.drawable.tool_diary_base));
		tvDiary.setTextColor(Color.parseColor("#666666"));
		ImageView ivChance = (ImageView)vTabClickViews[2].findViewById(R.id.ivBottomTabTab2);
		TextView tvChance = (TextView)vTabClickViews[2].findViewById(R.id.tvBottomTabTab2);
		ivChance.setImageDrawable(getResources().getDrawable(R.drawable.tool_chance_base));
		tvChance.setTextColor(Color.parseColor("#666666"));
		ImageView ivMsg = (ImageView)vTabClickViews[3].findViewById(R.id.ivBottomTabTab3);
		TextView tvMsg = (TextView)vTabClickViews[3].findViewById(R.id.tvBottomTabTab3);
		ivMsg.setImageDrawable(getResources().getDrawable(R.drawable.tool_msg_base));
		tvMsg.setTextColor(Color.parseColor("#666666"));
		ImageView ivMy = (ImageView)vTabClickViews[4].findViewById(R.id.ivBottomTabTab4);
		TextView tvMy = (TextView)vTabClickViews[4].findViewById(R.id.tvBottomTabTab4);
		ivMy.setImageDrawable(getResources().getDrawable(R.drawable.tool_my_base));
		tvMy.setTextColor(Color.parseColor("#666666"));
		ImageView ivFarm = (ImageView)vTabClickViews[0].findViewById(R.id.ivBottomTabTab0);
		TextView tvFarm = (TextView)vTabClickViews[0].findViewById(R.id.tvBottomTabTab0);
		ivFarm.setImageDrawable(getResources().getDrawable(R.drawable.tool_invite_base));
		tvFarm.setTextColor(Color.parseColor("#666666"));
		tvFarm.setText(TAB_NAMES[0]);
	}
	public void onDialogButtonClick(int requestCode, boolean isPositive) {
	}
	//判断导航位置弹出菜单列表
	private void showFriendMenu() {
		// Every menu window here uses REQUEST_TO_TOP_MENU. The picked entry's text comes back as
		// RESULT_POSITION and is matched by exact string in onActivityResult, so a renamed entry
		// must be renamed there too.
		toActivity(TopMenuWindow.createIntent(
				context,
				new String[]{
						"扫一扫加好友",
						"创建聊天室",
						"好友搜索",
						"切换城市与位置"
				}
		), REQUEST_TO_TOP_MENU, false);
	}
	private void showTopMenu() {
		toActivity(TopMenuWindow.createIntent(
				context,
				new String[]{
						"扫一扫加好友",
						"退出登录"
				}
		), REQUEST_TO_TOP_MENU, false);
	}
	private void showFarmMenu() {
		// farmType is 0 until the title toggle sets -1 or a merchant menu entry sets -1 or 1. Any
		// non-zero value shows the merchant menu.
		if(farmType==0)
		{
			toActivity(TopMenuWindow.createIntent(
					context,
					new String[]{
							"发布景点",
							"我的景点",
							"附近景点",
							"景点搜索",
							"切换城市与位置"
					}
			), REQUEST_TO_TOP_MENU, false);
		}
		else
		{
			toActivity(TopMenuWindow.createIntent(
					context,
					new String[]{
							"商家入住",
							"我的店铺",
							"附近店铺",
							"店铺搜索",
							"切换城市与位置"
					}
			), REQUEST_TO_TOP_MENU, false);
		}
	}
	private void showEssayMenu() {
		toActivity(TopMenuWindow.createIntent(
				context,
				new String[]{
						"发布动态",
						"我的动态"
				}
		), REQUEST_TO_TOP_MENU, false);
	}
	private void showProductMenu() {
		toActivity(TopMenuWindow.createIntent(
				context,
				new String[]{
						"发布商品",
						"商家入住",
						"我的商品",
						"全部商品",
						"商品搜索",
						"切换城市与位置"
				}
		), REQUEST_TO_TOP_MENU, false);
	}
	//弹出菜单列表的回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed menu returns nothing to act on.
		if (resultCode != RESULT_OK) {
			return;
		}
		TextView tvFarm = (TextView)vTabClickViews[0].findViewById(R.id.tvBottomTabTab0);
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		switch (requestCode) {
			case REQUEST_TO_TOP_MENU: {

				String name = data.getStringExtra("RESULT_POSITION");
				// Each case is a menu label. Labels that open pages start activities, while list
				// filters go out as local broadcasts for the fragment of the current tab.
				switch (name) {
					case "发布景点":
						toActivity(FarmPublishActivity.createIntent(context,0,"0"));
						break;
					case "商家入住":
						toActivity(FarmPublishActivity.createIntent(context,1,"0"));
						break;
					case "景点搜索":
						toActivity(FarmSearchActivity.createIntent(context,0));
						break;
					case "店铺搜索":
						toActivity(FarmSearchActivity.createIntent(context,1));
						break;
					case "我的景点":
						intent.putExtra("type",0);
						intent.putExtra("farmname","");
						intent.putExtra("city","");
						intent.putExtra("farmType",farmType);
						intent.putExtra("ismy",1);
						intent.setAction("FARM_TYPE_CHANAGE");
						localBroadcastManager.sendBroadcast(intent);
						break;
					case "附近景点":
						bundle.putString("type","0");
						bundle.putString("farmname","");
						bundle.putString("city","");
						intent.putExtra("farmType",farmType);
						intent.putExtra("ismy",0);
						intent.putExtras(bundle);
						intent.setAction("FARM_TYPE_CHANAGE");
						localBroadcastManager.sendBroadcast(intent);
						break;
					case "我的店铺":
						// "我的店铺" sets farmType to -1 and "附近店铺" sets it to 1. Both switch
						// showFarmMenu to the merchant entries afterwards.
						farmType = -1;
						intent.putExtra("type","-1");
						intent.putExtra("farmname","");
						intent.putExtra("city","");
						intent.putExtra("farmType",farmType);
						intent.putExtra("ismy",1);
						intent.setAction("FARM_TYPE_CHANAGE");
						localBroadcastManager.sendBroadcast(intent);
						break;
					case "附近店铺":
						farmType = 1;
						bundle.putString("type","-1");
						bundle.putString("farmname","");
						bundle.putString("city","");
						intent.putExtra("farmType",farmType);
						intent.putExtra("ismy",0);
						intent.putExtras(bundle);
						intent.setAction("FARM_TYPE_CHANAGE");
						localBroadcastManager.sendBroadcast(intent);
						break;
					case "全部商品":
						intent.putExtra("type",0);
						intent.putExtra("merdise","");
						intent.setAction("PRODUCT_TYPE_CHANAGE");
						localBroadcastManager.sendBroadcast(intent);
						break;
					case "我的商品":
						intent.putExtra("type",1);
						intent.putExtra("merdise","");
						intent.setAction("PRODUCT_TYPE_CHANAGE");
						localBroadcastManager.sendBroadcast(intent);
						break;
					case "好友动态":
						intent.putExtra("type",0);
						intent.putExtra("uid","");
						intent.setAction("ESSAY_TYPE_CHANAGE");
						localBroadcastManager.sendBroadcast(intent);
						break;
					case "我的动态":
						intent.putExtra("type",1);
						intent.putExtra("uid","");
						intent.setAction("ESSAY_TYPE_CHANAGE");
						localBroadcastManager.sendBroadcast(intent);
						break;
					case "最新动态":
						intent.putExtra("type",2);
						intent.putExtra("uid","");
						intent.setAction("ESSAY_TYPE_CHANAGE");
						localBroadcastManager.sendBroadcast(intent);
						break;
					case "发布商品":
						toActivity(ProductPublishActivity.createIntent(context,0L));
						break;
					case "发布动态":
						toActivity(EssayPublishActivity.createIntent(context));
						break;
					case "退出登录":
						// On confirmation only the stored "token" is removed before the login page
						// opens.
						new AlertDialog(context, "退出登录", "确定退出登录？", true, 0, new AlertDialog.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(int requestCode, boolean isPositive) {
								if (isPositive == false) {
									return;
								}
								//isPositive:点击的是否为确定按钮
								if (requestCode == 0) {
									//清除保存的登录令牌
									SharedPreferences sharepersencer = DataKeeper.getRootSharedPreferences();
									SharedPreferences.Editor editor = sharepersencer.edit();
									editor.remove("token");
									editor.commit();
									toActivity(LoginActivity.createIntent(context));
								}
							}
						}).show();
						break;
					case "切换城市与位置":
						toActivity(MyLocationActivity.createIntent(context));
						break;
					case "商品搜索":
						toActivity(MerdiseSearchActivity.createIntent(context,0));
						break;
					case "外部导入商品":
						toActivity(ImportProductActivity.createIntent(context));
						break;
					case "创建聊天室":
						toActivity(AddGroupActivity.createIntent(context,"0"));
						break;
					case "好友搜索":
						toActivity(FriendSearchActivity.createIntent(context));
						break;
					case "扫一扫加好友":
						toActivity(ScanActivity.createIntent(context), REQUEST_TO_CAMERA_SCAN);
						break;
					default:
						break;
				}
			}
			break;
			// a friend's or a chat room's menu (FriendView, GroupView: request code 1): the page shown removes the row,
			// or the room's form opens
			case 1:
				// The three checks are independent. Since RESULT_POSITION holds a single label, at
				// most one of them fires.
				if ("删除好友".equals(data.getStringExtra("RESULT_POSITION"))) {
					intent.putExtra("fid", data.getStringExtra("INTENT_ID"));
					intent.setAction("DELL_FRIEND");
					localBroadcastManager.sendBroadcast(intent);
				}
				if ("删除聊天室".equals(data.getStringExtra("RESULT_POSITION"))) {
					intent.putExtra("gid", data.getStringExtra("INTENT_ID"));
					intent.setAction("DELL_GROUP");
					localBroadcastManager.sendBroadcast(intent);
				}
				if ("修改聊天室".equals(data.getStringExtra("RESULT_POSITION"))) {
					toActivity(AddGroupActivity.createIntent(context, data.getStringExtra("INTENT_ID")));
				}
				break;
			default:
				break;
		}
	}
	@Override
	public void initEvent() {//必须调用
		super.initEvent();
	}
	@Override
	protected void onDestroy() {
		// localBroadcastManager is set only partway through onCreate, so the check avoids
		// unregistering through a null manager.
		if (localBroadcastManager != null) {
			localBroadcastManager.unregisterReceiver(myLocalReceiver);
			localBroadcastManager.unregisterReceiver(myLocalReceiverTwo);
			localBroadcastManager.unregisterReceiver(myLocalReceiverThree);
		}
		super.onDestroy();
	}
	@Override
	public void onDragBottom(boolean rightToLeft) {
		switch(currentPosition) {
			case 0:
				break;
		}
	}
	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	private long firstTime=0;
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				long secondTime = System.currentTimeMillis();
				long diffTime = secondTime - firstTime;
				Log.d("毫秒",String.valueOf(diffTime));
				// Example: with a hint shown at time t, a press at t+3000 gives 3000 ms, which is
				// not above 5000, so the app exits. A press at t+6000 shows the hint again and
				// restarts the five-second window.
				if (secondTime - firstTime > 5000) {
					showShortToast("再按一次退出");
					firstTime = secondTime;
				} else {
					Log.d("退出程序",String.valueOf(diffTime));
					MyApplication.getInstance().exit();
				}
				// Consuming the back key keeps the base class from closing the screen on the first
				// press.
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	//将文字写入图片
	private Bitmap setTextToImg(Resources resources,Bitmap bitmap,int number)
	{
		BitmapDrawable myDrawable = new BitmapDrawable(resources,bitmap);
		Bitmap bm = myDrawable.getBitmap();
		// Canvas needs a mutable bitmap, and resource bitmaps are decoded as immutable, so the
		// icon is copied as ARGB_8888 before drawing.
		Bitmap newBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
		//创建画布
		Canvas canvas = new Canvas(newBitmap);
		//创建画笔
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.red));
		paint.setStyle(Paint.Style.FILL);
		//绘制
		canvas.drawCircle(bitmap.getWidth() - 90 + 20, 15 + 60, 70, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(120);
		canvas.drawText(String.valueOf(number), bitmap.getWidth() - 100, 110, paint);
		return newBitmap;
	}
}

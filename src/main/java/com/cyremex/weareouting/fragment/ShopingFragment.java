/*
 * Shows a paged product list that can be filtered by owner, type, merchant and product name.
 * Filter state lives in fields. Fragment arguments set the starting type and merchant id. Three
 * local broadcast receivers change that state and then trigger a refresh. Each page request reads
 * the stored user's longitude and latitude again and sends them with the current filters. The JSON
 * response is parsed into Product objects and handed to a ProductAdapter. A tapped row picks a
 * detail id from hidden text views and opens the product detail screen.
 */
package com.cyremex.weareouting.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.MerdiseDetailActivity;
import com.cyremex.weareouting.adapter.ProductAdapter;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.model.Product;
import com.cyremex.weareouting.util.BaseHttpRecyclerFragment;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.util.MyLocalReceiver;
import com.cyremex.weareouting.view.ProductView;

import java.util.List;

import zuo.biao.library.interfaces.AdapterCallBack;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

public class ShopingFragment extends BaseHttpRecyclerFragment<Product, ProductView, ProductAdapter>{

	/**
	 * @param which 商家的ID
	 */
	public static ShopingFragment createInstance(String which,int type){
		// For example, createInstance("12", 1) stores FID "12" and TYPE 1, which onCreateView
		// copies into fid and type.
		ShopingFragment fragment = new ShopingFragment();
		Bundle bundle = new Bundle();
		bundle.putString("FID",which);
		bundle.putInt("TYPE",type);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * 产品的类型 ，是全部显示还是只显示自己的 需要动态 在改变 0是全部 1 我的
	 */
	private int type=0,ismy=0;
	/**
	 * When no merchant is chosen, fid holds "0"; merdisename is the product name filter sent with
	 * each request.
	 */
	private String lon="",lat="",fid="0",merdisename="";

	private LocalBroadcastManager localBroadcastManager;
	private MyLocalReceiver myLocalReceiver;
	private MyLocalReceiver myLocalReceiverTwo;
	private IntentFilter intentFilter;
	private IntentFilter intentFilterTwo;

	private MyLocalReceiver myLocalReceiverThree;
	private IntentFilter intentFilterThree;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		argument=getArguments();
		// Without arguments, type stays 0 and fid stays "0"; if the arguments lack "FID",
		// getString gives null and fid becomes null.
		if(argument!=null){
			type=argument.getInt("TYPE",0);
			fid=argument.getString("FID");
		}

		localBroadcastManager=LocalBroadcastManager.getInstance(context);
		myLocalReceiver=new MyLocalReceiver();
		myLocalReceiver.addWinListener(new MyLocalReceiver.WinEvent() {
			@Override
			public void DoEvent(Context context, Intent intent) {
				// ismy defaults to 0 when the "type" extra is missing, and merdisename becomes
				// null when "merdise" is missing.
				ismy=intent.getIntExtra("type",0);
				merdisename=intent.getStringExtra("merdise");
				fid="0";//刷新的时候把上一次选的商家的ID设置为0，否则获取的列表都会是上一次选的商家的列表
				// The qualified super call reaches the base class's onRefresh from inside the
				// anonymous listener.
				ShopingFragment.super.onRefresh();
			}
		});
		intentFilter=new IntentFilter();
		intentFilter.addAction("PRODUCT_TYPE_CHANAGE");
		localBroadcastManager.registerReceiver(myLocalReceiver,intentFilter);

		myLocalReceiverTwo=new MyLocalReceiver();
		myLocalReceiverTwo.addWinListener(new MyLocalReceiver.WinEvent() {
			@Override
			public void DoEvent(Context context, Intent intent) {
				// "PRODUCT_RESH" reloads with the current filters unchanged.
				ShopingFragment.super.onRefresh();
			}
		});
		intentFilterTwo=new IntentFilter();
		intentFilterTwo.addAction("PRODUCT_RESH");
		localBroadcastManager.registerReceiver(myLocalReceiverTwo,intentFilterTwo);

		//监听某个商家逻辑
		myLocalReceiverThree=new MyLocalReceiver();
		myLocalReceiverThree.addWinListener(new MyLocalReceiver.WinEvent() {
			@Override
			public void DoEvent(Context context, Intent intent) {
				// Only fid changes here; ismy and merdisename keep their last values. A missing
				// "fid" extra sets fid to null.
				fid=intent.getStringExtra("fid");
				Log.d("接收商家ID",String.format("商家ID:%s",fid));
				srlBaseHttpRecycler.autoRefresh();

			}
		});
		intentFilterThree=new IntentFilter();
		intentFilterThree.addAction("GOTOSHOPING");
		localBroadcastManager.registerReceiver(myLocalReceiverThree,intentFilterThree);

		initView();
		initData();
		initEvent();

		// Starts the first load after the receivers are registered and the views are set up.
		srlBaseHttpRecycler.autoRefresh();


		return view;
	}

	@Override
	public void onDestroyView() {
		// Each of the three receivers must be unregistered separately, since each was registered
		// with its own filter.
		localBroadcastManager.unregisterReceiver(myLocalReceiver);
		localBroadcastManager.unregisterReceiver(myLocalReceiverTwo);
		localBroadcastManager.unregisterReceiver(myLocalReceiverThree);
		super.onDestroyView();
	}

	@Override
	public void initData() {
		super.initData();
		// The values cached here are read again in getListAsync, so each page request uses the
		// location currently stored for the user.
		ImUser loginUser= JSON.parseObject(DataKeeper.getRootSharedPreferences().getString("userinfo",""),ImUser.class);
		lon=loginUser.getLon();
		lat=loginUser.getLat();
	}

	@Override
	public void setList(final List<Product> list) {
		// Delegates to the callback overload: createAdapter supplies a ProductAdapter bound to
		// context, and refreshAdapter pushes the new list into it.
		setList(new AdapterCallBack<ProductAdapter>() {

			@Override
			public ProductAdapter createAdapter() {
				return new ProductAdapter(context);
			}

			@Override
			public void refreshAdapter() {
				adapter.refresh(list);
			}

		});
	}

	@Override
	public void getListAsync(int page) {
		ImUser loginUser= JSON.parseObject(DataKeeper.getRootSharedPreferences().getString("userinfo",""),ImUser.class);
		lon=loginUser.getLon();
		lat=loginUser.getLat();
		// Page numbers are passed both shifted and negated. Page 0 sends 1 and 0, and page 2 sends
		// 3 and -2. This fragment is the response listener.
		HttpRequest.getProductList(lon,lat,ismy,type,fid,merdisename,page + 1, -page, this);
	}


	@Override
	public List<Product> parseArray(String json) {
		return JSON.parseArray(json, Product.class);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The row layout carries the ids and the source tag as text, so the click handler reads
		// them from the row's views.
		TextView tvOldId=view.findViewById(R.id.oldproid);
		TextView tvProductId=view.findViewById(R.id.proid);
		TextView tvTag=view.findViewById(R.id.prosource);
		String tag=tvTag.getText().toString();
		String productId=tvProductId.getText().toString();
		String oldProId=tvOldId.getText().toString();
		// Only the exact text "1" selects the old id. For example, "0", "" or "2" all fall through
		// to the new id.
		if(tag.equals("1")){ //如果接口表示,则用旧ID获取商品详情
			toActivity(MerdiseDetailActivity.createIntent(context,oldProId));
		}else { //如果接口不表示或者其他数字或者其他字符,取新的ID
			toActivity(MerdiseDetailActivity.createIntent(context,productId));
		}

	}
}

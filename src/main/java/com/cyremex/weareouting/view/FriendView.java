package com.cyremex.weareouting.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyremex.weareouting.R;
import zuo.biao.library.ui.BottomMenuWindow;
import com.cyremex.weareouting.activity.ChartActivity;
import com.cyremex.weareouting.model.Friend;
import com.cyremex.weareouting.util.HttpRequest;

import java.util.ArrayList;

import zuo.biao.library.base.BaseView;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.Log;

/**好友View
 *
 */
public class FriendView extends BaseView<Friend> implements View.OnClickListener{

	private static final int REQUEST_TO_MENU = 1;

	/**好友View
	 * @param context
	 * @param parent
	 */
	public FriendView(
			Activity context, ViewGroup parent){
		super(context, R.layout.fm_friend_view, parent);
	}

	private ImageView ivUserAvatar;
	private TextView tvUserName;
	private TextView tvEndDate;
	private TextView tvAccount;
	private ImageView gochat;
	private LinearLayout gochat2;
	@Override
	public View createView() {
		ivUserAvatar=(ImageView)findView(R.id.ivUserAvatar);
		tvUserName=(TextView)findView(R.id.tvUserName);
		tvEndDate=(TextView)findView(R.id.tvEndDate);
		tvAccount=(TextView)findView(R.id.tvAccount);
		gochat=(ImageView) findView(R.id.gochat2, this);
		gochat2=(LinearLayout) findView(R.id.llgochat, this);
		//设置监听器
		gochat2.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				ArrayList<String> data = new ArrayList<>();
				data.add("删除好友");
				data.add("备注好友");

				// A long press opens BottomMenuWindow with REQUEST_TO_MENU, passing the friend id
				// as a string under INTENT_ID.
				toActivity(BottomMenuWindow.createIntent(context, data)
						.putExtra("INTENT_TITLE", "选择操作")
						.putExtra("INTENT_ID", String.valueOf(friend.getId())), REQUEST_TO_MENU, false);
				return true;
			}
		});
		return super.createView();
	}

	Friend friend;
	@Override
	public void bindView(Friend data) {
		if (data == null) {
			data = new Friend();
		}
		friend=data;
		super.bindView(data);
		String headImgUrl="http://images.example/downloadImage";
		final String imgUrl=String.format("%s/%s",headImgUrl,data.getFriendAvatar());
		ivUserAvatar.setTag(imgUrl);
		// Glide first loads a preview at 0.05 of full size. The unread-count badge is drawn only
		// when getOfflinetotal() is above 0.
		Glide.with(context).asBitmap().load(imgUrl).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
				if (!imgUrl.equals(ivUserAvatar.getTag())) {
					return;
				}
				Bitmap ns=resource;
				if (friend.getOfflinetotal()>0){
					ns=setTextToImg(resource,friend.getOfflinetotal());
				}
				ivUserAvatar.setImageBitmap(ns);
			}
		});

		tvUserName.setText(data.getFriendName());
		tvAccount.setText(data.getFriendAccount());
		tvEndDate.setText(data.getTimeDes());
	}

	/**
	 * Draws a red circle with the count in its top-right corner on a mutable ARGB_8888 copy,
	 * leaving the passed bitmap untouched. Offsets are fixed pixels, not scaled by density. For
	 * width 200 the circle centre is (180,30) with radius 25, and the text starts at x=160 (170
	 * when num<10, to centre one digit) on baseline 40.
	 */
	private Bitmap setTextToImg(Bitmap bitmap,int num){
		Drawable drawable=new BitmapDrawable(context.getResources(), bitmap);
		Bitmap newBit = ((BitmapDrawable)drawable).getBitmap().copy(Bitmap.Config.ARGB_8888,true);
		Canvas canvas = new Canvas(newBit);
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setAntiAlias(true);
		mPaint.setColor(getResources().getColor(R.color.red));
		mPaint.setStyle(Paint.Style.FILL);
		float radius = 25;//圆半径
		int width = bitmap.getWidth();
		float mX , mY;
		mX = width-40+20;
		mY = 30;
		canvas.drawCircle(mX,mY,radius,mPaint);

		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(35);

		String text = String.valueOf(num); //要标注的文字
		float textW = width-40;
		if (num<10){
			textW+=10;
		}
		float textH = 40;
		canvas.drawText(text,textW, textH, mPaint);
		return newBit;
	}

	//响应点击事件
	@Override
	public void onClick(View v) {
		// tvAccount holds getFriendAccount() from the last bindView.
		String account=tvAccount.getText().toString();
		toActivity(ChartActivity.createIntent(context,account,""));

		// Clears the unread count and rebinds so the badge vanishes at once. The last-contact time
		// is then reset through initFriendsLastCtime, whose reply is only logged.
		friend.setOfflinetotal(0);
		bindView(friend);
		HttpRequest.initFriendsLastCtime(account, 0, new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int requestCode, String resultJson, Exception e) {
				Log.d("更新好友最后联系时间",resultJson);
			}
		});
	}
}

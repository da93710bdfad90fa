/*
 * Shows one Farm as a user card: a round avatar loaded with Glide, a star, a sex badge, the farm
 * name, its id and a phone line. bindView swaps a null farm for an empty one and fills every field
 * from the base class's data. onClick rebinds the card unless the avatar was tapped or
 * BaseModel.isCorrect rejects the data.
 */
package com.cyremex.weareouting.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyremex.weareouting.model.Farm;

import zuo.biao.library.base.BaseModel;
import zuo.biao.library.base.BaseView;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.StringUtil;

public class UserView extends BaseView<Farm> implements View.OnClickListener {
	private static final String TAG = "UserView";
	
	public ImageView ivUserViewHead;
	public ImageView ivUserViewStar;
	public TextView tvUserViewSex;
	public TextView tvUserViewName;
	public TextView tvUserViewId;
	public TextView tvUserViewNumber;

	public UserView(Activity activity, ViewGroup parent) {
		super(activity, com.cyremex.weareouting.R.layout.user_view, parent);
	}

	@Override
	public View createView() {
		ivUserViewHead = findView(com.cyremex.weareouting.R.id.ivUserViewHead, this);
		ivUserViewStar = findView(com.cyremex.weareouting.R.id.ivUserViewStar,this);
		tvUserViewSex = findView(com.cyremex.weareouting.R.id.tvUserViewSex,this);
		tvUserViewName = findView(com.cyremex.weareouting.R.id.tvUserViewName);
		tvUserViewId = findView(com.cyremex.weareouting.R.id.tvUserViewId);
		tvUserViewNumber = findView(com.cyremex.weareouting.R.id.tvUserViewNumber);
		return super.createView();
	}

	@Override
	public void bindView(Farm farm) {
		super.bindView(farm == null ? new Farm() : farm);
		// Requests a 100x100 image for the avatar; the same address is used as the ImageView's
		// tag.
		final String imgUrl = String.format("http://media.example/downloadImage/%s?size=100x100", data.getUserAvatar());

		// The tag records which address this view wants now; if the view is rebound before the
		// load ends, the callback below sees another tag and drops the bitmap.
		ivUserViewHead.setTag(imgUrl);
		Glide.with(context).asBitmap().load(imgUrl).into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
				if (!imgUrl.equals(ivUserViewHead.getTag())) {
					return;
				}
				// A radius of half the width rounds a square image into a circle: a 100 px wide
				// bitmap gets radius 50.
				Bitmap bitmap = CommonUtil.toRoundCorner(resource, resource.getWidth()/2);
				ivUserViewHead.setImageBitmap(bitmap);
			}
		});

		ivUserViewStar.setImageResource(com.cyremex.weareouting.R.drawable.star);
		tvUserViewSex.setBackgroundResource(com.cyremex.weareouting.R.drawable.circle_pink);
		// Every farm gets the same sex text and pink style; no sex value is read here.
		tvUserViewSex.setText("男");
		tvUserViewSex.setTextColor(getColor(com.cyremex.weareouting.R.color.pink));
		tvUserViewName.setText(StringUtil.getTrimedString(data.getFramName()));
		tvUserViewId.setText("ID:" + data.getId());
		// The Phone label is followed by the farm's address field, passed through
		// StringUtil.getNoBlankString.
		tvUserViewNumber.setText("Phone:" + StringUtil.getNoBlankString(((Farm) data).address));
	}

	@Override
	public void onClick(View v) {
		// Clicks do nothing while BaseModel.isCorrect rejects the bound data.
		if (BaseModel.isCorrect(data) == false) {
			return;
		}
		switch (v.getId()) {
		// A tap on the avatar ends here without a rebind; the sex badge, the star and any other id
		// fall through to bindView, which reloads the image and resets every text.
		case com.cyremex.weareouting.R.id.ivUserViewHead:
			return;
			case com.cyremex.weareouting.R.id.tvUserViewSex:
				break;
		default:
			break;
		}
		bindView(data);
	}

}

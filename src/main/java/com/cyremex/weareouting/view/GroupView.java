/*
 * Shows one chat group as a list item: avatar, creator, name, id, description and distance. A tap
 * on the button or on the surrounding layout sends a join-group request, and any reply then opens
 * the chat screen with the group id and the group as JSON. A long press on the layout opens a
 * bottom menu whose entries depend on group.ismy. bindView stores the group in a field that both
 * listeners read later, so they act on the group bound last.
 */
package com.cyremex.weareouting.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyremex.weareouting.R;
import zuo.biao.library.ui.BottomMenuWindow;
import com.cyremex.weareouting.activity.ChartActivity;
import com.cyremex.weareouting.model.JimGroup;
import com.cyremex.weareouting.util.HttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;

import zuo.biao.library.base.BaseView;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;

/**群聊List Item View
 *
 */
public class GroupView extends BaseView<JimGroup> implements View.OnClickListener{

	/**
	 * Request code used when the long-press menu is opened.
	 */
	private static final int REQUEST_TO_MENU = 1;

	/**群聊List Item View
	 * @param context
	 * @param parent
	 */
	public GroupView(Activity context, ViewGroup parent){
		super(context, R.layout.fm_group_view, parent);
	}
	private TextView person;
	private TextView distance;
	private ImageView ivGroupAvatar;
	private TextView tvGroupName;
	private TextView tvEndDate;
	private TextView tvAccount;
	private Button gochat;
	private RelativeLayout gochat2;
	@Override
	public View createView() {
		//UI显示区
		person=(TextView) findView(R.id.person);
		distance=(TextView) findView(R.id.distance);
		ivGroupAvatar=(ImageView)findView(R.id.ivGroupAvatar);
		tvGroupName=(TextView)findView(R.id.tvGroupName);
		tvEndDate=(TextView)findView(R.id.tvEndDate);
		tvAccount=(TextView)findView(R.id.tvAccount);
		// The button and the layout both use this view as click listener, so either one starts the
		// join flow.
		gochat=(Button) findView(R.id.gochat2, this);
		gochat2=(RelativeLayout) findView(R.id.llgochat, this);
		return super.createView();
	}

	JimGroup group;
	@Override
	public void bindView(JimGroup data) {
		// A null item is replaced by an empty JimGroup so the rest of the method can run; its
		// getters may then return null.
		if (data == null) {
			data = new JimGroup();
		}
		group=data;
		super.bindView(data);
		String headImgUrl="http://images.example/downloadthumbImage";
		// The avatar file name is appended after a slash to the thumbnail base address;
		// thumbnail(0.05f) makes Glide show a preview at 5% size first.
		String imgUrl=String.format("%s/%s",headImgUrl,data.getGroupAvatar());
		Glide.with(context).asBitmap().load(imgUrl).thumbnail(0.05f).into(ivGroupAvatar);

		person.setText(data.getCreateusername());
		tvGroupName.setText(data.getGroupName());
		// onClick reads this text back as the chat account, so it must hold the group id.
		tvAccount.setText(String.valueOf(data.getId()));
		tvEndDate.setText(data.getGroupDescribe());

		String goal="";
		// The distance string is read as metres. Above 1000 it shows in km with one decimal, so
		// "2500" gives 2.5 and "2.5km". Exactly "1000" takes the metre branch and shows "1000.0m",
		// because a Double prints with a decimal. A null distance leaves only the label prefix.
		if (data.getDistance()!=null){
			Double distance_value=Double.parseDouble(data.getDistance());
			if (distance_value>1000){
				Double kl=distance_value / 1000;
				String sv=new DecimalFormat("0.0").format(kl);
				goal=String.format("%skm",sv);
			}else{
				goal=String.format("%sm",distance_value);
			}
		}
		distance.setText(String.format("距离:%s",goal));

		// The listener is set again on every bind and reads the field group rather than data, so
		// it uses the current item.
		gochat2.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ArrayList<String> data1 = new ArrayList<>();
				// The owner gets two extra entries ahead of the entry that every user sees.
				if (group.ismy){
					data1.add("修改聊天室");
					data1.add("删除聊天室");
				}
				data1.add("投诉");


				// The menu gets its title and the group id as extras.
				toActivity(BottomMenuWindow.createIntent(context, data1)
						.putExtra("INTENT_TITLE", "选择操作")
						.putExtra("INTENT_ID", String.valueOf(group.getId())), REQUEST_TO_MENU, false);
				return true;
			}
		});
	}

	//响应点击事件
	@Override
	public void onClick(View v) {
		// The callback ignores both the error and the reply, so the chat opens whether or not the
		// join succeeded.
		HttpRequest.joinGroup(String.valueOf(group.getId()),105,new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int requestCode, String resultJson, Exception e) {
				String jsons=JSON.toJSONString(group);
				String account=tvAccount.getText().toString();
				toActivity(ChartActivity.createIntent(context,account,jsons));
			}
		});
	}

}

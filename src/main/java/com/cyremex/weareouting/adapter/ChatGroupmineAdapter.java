/*
 * Renders the current user's own groups: id, name, review state, host, description, city and like
 * total, plus a thumbnail avatar. Three controls act on each row. The delete icon sends a delete
 * request and then posts "2" on the "LivemineActivityEvent" bus channel. The chat area opens the
 * video stream screen for the group, and the edit icon opens the live creation screen with the
 * group id. Navigation casts the context to Activity, so the adapter must be built with one.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.LiveCreadActivity;
import com.cyremex.weareouting.activity.VideoStreamActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.JimGroup;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;

import java.text.DecimalFormat;
import java.util.List;

public class ChatGroupmineAdapter extends BaseQuickAdapter<JimGroup, BaseViewHolder> {

    public ChatGroupmineAdapter(List<JimGroup> datas) {
        super(R.layout.fragment_minelive_view, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, JimGroup item) {
        helper.setText(R.id.tvgid, String.valueOf(item.getId()));
        helper.setText(R.id.tvGroupName, item.getGroupName());
        // The review-state flag, not the live-state flag, drives this label: true shows approved
        // and false shows in review.
        helper.setText(R.id.tvlivestate,item.isGroupState()?"审核通过":"审核中");
        helper.setText(R.id.tvusername, "主播"+item.getGroupUser());
        helper.setText(R.id.tvgroupcontent, item.getGroupDescribe());

        helper.setText(R.id.tvcity, item.getCity());
        helper.setText(R.id.tvliketotal,item.getLikeTotal()+"次");

        helper.getView(R.id.ivdel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String gid=((TextView)helper.getView(R.id.tvgid)).getText().toString();

                FarmHttpRequest.DelGroup(gid, 1, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception exception) {

                        // The event is posted whatever the response holds, so the channel receives
                        // "2" after every delete attempt, whether it succeeded or not.
                        LiveDataBus.getInstance("LivemineActivityEvent").postValue("2");

                    }
                });
            }
        });

        String distance="";
        if(item.getDistance()!=null) {
            Double d = Double.parseDouble(item.getDistance());
            if (d > 1000) {
                Double div=d/1000;
                distance = String.format("%skm", new DecimalFormat("0.0").format(div));
            } else {
                distance = String.format("%sm", d);
            }
        }
        String url = String.format("%s/%s", "https://media.example/downloadthumbImage", item.getGroupAvatar());
        Glide.with(mContext).asBitmap().load(url).thumbnail(0.05f).into((ImageView) helper.getView(R.id.ivGroupAvatar));

        helper.getView(R.id.llgochat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read from the row's tvgid view, so it matches the group this holder
                // currently shows.
                String gid=((TextView)helper.getView(R.id.tvgid)).getText().toString();

                CommonUtil.toActivity((Activity) mContext, VideoStreamActivity.createIntent(mContext,gid));

            }
        });

        helper.getView(R.id.iveditgroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two controls, this one takes the id from the item captured at
                // bind time rather than from the tvgid view.
                CommonUtil.toActivity((Activity) mContext, LiveCreadActivity.createIntent(mContext,String.valueOf(item.getId())));
            }
        });
    }

}

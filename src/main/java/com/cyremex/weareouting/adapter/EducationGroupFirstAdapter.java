/*
 * Shows each group as a row with id, name, live state and description. The avatar is loaded
 * through a custom Glide target, and tapping the chat area opens the product screen.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.ProductSubstituteMineActivity;
import com.cyremex.weareouting.model.JimGroup;
import com.cyremex.weareouting.util.CommonUtil;

import java.util.List;

public class EducationGroupFirstAdapter extends BaseQuickAdapter<JimGroup, BaseViewHolder> {

    public EducationGroupFirstAdapter(List<JimGroup> datas) {
        super(R.layout.fragment_groupfirst_view, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, JimGroup group) {
        helper.setText(R.id.tvgid, String.valueOf(group.getId()));
        helper.setText(R.id.tvGroupName, group.getGroupName());
        helper.setText(R.id.tvlivestate,group.isLiveState()?"直播中":"没有直播");
        helper.setText(R.id.tvgroupcontent, group.getGroupDescribe());


        String url = String.format("%s/%s", "https://media.example/downloadthumbImage", group.getGroupAvatar());
        // The bitmap reaches the avatar view only through onResourceReady once the load completes,
        // because the target is a SimpleTarget rather than an ImageView target.
        Glide.with(mContext).asBitmap().load(url).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                helper.setImageBitmap(R.id.ivGroupAvatar, resource);
            }
        });

        helper.getView(R.id.llgochat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gid=((TextView)helper.getView(R.id.tvgid)).getText().toString();
                // The chosen group does not travel with the intent, so every row opens the same
                // product screen. The Activity cast requires an Activity context.
                CommonUtil.toActivity((Activity) mContext, ProductSubstituteMineActivity.createIntent(mContext));
            }
        });
    }

}

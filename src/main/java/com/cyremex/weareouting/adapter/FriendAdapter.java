package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.ChartActivity;
import com.cyremex.weareouting.model.Friend;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.HttpRequest;

import java.util.List;

/**
 * One friend (or stranger) per row: avatar, name, sex, last contact and unread count. A tap on
 * the row opens the chat with that account and clears its unread count.
 */
public class FriendAdapter extends BaseQuickAdapter<Friend, BaseViewHolder> {

    public FriendAdapter(List<Friend> datas) {
        super(R.layout.fragment_friend_item, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, Friend item) {
        helper.setText(R.id.tvfriendName, item.getFriendName());
        helper.setText(R.id.tvsex, item.getSex());
        helper.setText(R.id.tvtimeDes, item.getTimeDes());
        // The unread badge shows only for a count above 0.
        Integer total = item.getOfflinemsgtotal();
        helper.setText(R.id.tvofflinemsgtotal, String.valueOf(total));
        helper.setVisible(R.id.tvofflinemsgtotal, total != null && total > 0);

        String url = String.format("%s/%s", "https://media.example/downloadthumbImage", item.getFriendAvatar());
        Glide.with(mContext).asBitmap().load(url).thumbnail(0.05f).into((ImageView) helper.getView(R.id.ivfriendAvatar));

        helper.getView(R.id.llgochat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.toActivity((Activity) mContext, ChartActivity.createIntent(mContext, item.getFriendAccount(), ""));
                // As FriendView does: opening the chat clears the unread count, here and on the server.
                item.setOfflinemsgtotal(0);
                helper.setVisible(R.id.tvofflinemsgtotal, false);
                HttpRequest.initFriendsLastCtime(item.getFriendAccount(), 0, (requestCode, resultJson, e) -> {
                });
            }
        });
    }
}

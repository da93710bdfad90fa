/*
 * Shows user search results, one row per ImUser with name, city and an avatar loaded through
 * Glide, and opens AddFriendActivity when a row's add button is tapped. onCreateViewHolder
 * inflates a row and the holder finds its views once, then onBindViewHolder fills them from datas
 * at the given position. The tapped user is packed into a QRCodeActivity.userInfo and serialized
 * to JSON, and that string is the only data handed to the next screen. The list is kept by
 * reference, so the caller must notify the adapter after changing it.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.AddFriendActivity;
import com.cyremex.weareouting.activity.QRCodeActivity;
import com.cyremex.weareouting.model.ImUser;

import java.util.List;

import com.cyremex.weareouting.util.CommonUtil;
import zuo.biao.library.util.JSON;

public class SeachFriendsAdapter extends RecyclerView.Adapter<SeachFriendsAdapter.SeachFriendsViewHolder> {

    public Activity context;

    private List<ImUser> datas;

    /**
     * Overwritten on every bind, so after binding it holds whichever row was bound last, not any
     * particular visible row.
     */
    private ImUser imuser;

    public SeachFriendsAdapter(Activity context, List<ImUser> datas) {
        super();
        this.context = context;
        this.datas = datas;
    }

    @Override
    public SeachFriendsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with a null parent means the row root's layout_* attributes are not resolved
        // against the RecyclerView.
        View view = View.inflate(context, R.layout.fm_seachfriend_item, null);

        return new SeachFriendsViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(final SeachFriendsViewHolder holder, int position) {

        String proId = String.valueOf(datas.get(position).getId());

        imuser = datas.get(position);
        // the click listener must use this row's user, not the last bound one
        final ImUser user = imuser;


        holder.tvUserName.setText(String.format("%s", imuser.getName()));
        holder.tvCity.setText(imuser.getCity());

        //加载会员头像
        final String avatar = String.format("%s/%s", "http://www.thumbs-server.example/downloadthumbImage", imuser.getAvatar());

        // Glide ties the request to this ImageView, so a recycled row's earlier load is replaced
        // by this one.
        Glide.with(context).asBitmap().load(avatar).into(holder.ivUserAvatar);

        holder.lladdfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QRCodeActivity.userInfo info = new QRCodeActivity.userInfo();
                info.setAccount(user.getAccount());
                info.setUid(user.getId());
                info.setAvatar(user.getAvatar());
                info.setName(user.getName());
                info.setUid(user.getId());

                // The JSON string carries account, uid, avatar and name to
                // AddFriendActivity.createIntent.
                String json = JSON.toJSONString(info);


                CommonUtil.toActivity(context
                        , AddFriendActivity.createIntent(context,
                                json));

            }
        });

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    /**
     * Caches the row's child views so each bind avoids repeated findViewById lookups.
     */
    static class SeachFriendsViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivUserAvatar;
        public TextView tvUserName, tvCity;
        public LinearLayout lladdfriend;

        public SeachFriendsViewHolder(View v, Activity act) {

            super(v);
            ivUserAvatar = v.findViewById(R.id.ivUserAvatar);
            tvUserName = v.findViewById(R.id.tvUserName);
            tvCity = v.findViewById(R.id.tvCity);
            lladdfriend = v.findViewById(R.id.lladdfriend);

        }
    }


}

/*
 * Binds each comment to a row: its id, author name, text, creation time and the author's avatar.
 * Glide loads the avatar from the thumbnail endpoint with the avatar value as the last path
 * segment, showing a 5%-size copy first.
 */
package com.cyremex.weareouting.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.Comment;

import java.util.List;

public class CommentAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> {

    public CommentAdapter(List<Comment> datas) {
        super(R.layout.fragment_comment_item, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, Comment item) {
        helper.setText(R.id.tvid, String.valueOf(item.getId()));
        helper.setText(R.id.userName, item.getUserName());
        helper.setText(R.id.commentsContent, item.getCommentsContent());

        helper.setText(R.id.updatedata,item.getCreatedTime());

        String url = String.format("%s/%s", "https://media.example/downloadthumbImage", item.getUserAvatar());
        Glide.with(mContext).asBitmap().load(url).thumbnail(0.05f).into((ImageView) helper.getView(R.id.userAvatar));

    }

}

/*
 * Shows the head-portrait thumbnails of users in a like list. The constructor also registers a
 * MyReceiver on the given Activity for the "android.net.conn.likeinfo" action, so each adapter
 * instance adds its own registration. Each bind builds the thumbnail URL from the item's head
 * portrait value and lets Glide load it straight into the holder's ImageView. Glide cancels and
 * replaces the holder's earlier request, which keeps recycled cells from showing stale images.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.content.IntentFilter;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.LikeInfo;
import com.cyremex.weareouting.util.MyReceiver;

import java.util.List;

import zuo.biao.library.util.Log;

public class LikeInfoAdapter extends RecyclerView.Adapter<LikeInfoAdapter.LikeImageHolder> {
    public MyReceiver myReceiver;
    public IntentFilter intentFilter;
    public Activity context;
    List<LikeInfo> datas = null;


    public LikeInfoAdapter(Activity _context, List<LikeInfo> _dates) {
        context = _context;
        datas = _dates;
        myReceiver = new MyReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.likeinfo");
        // Registration happens at construction, so the Activity must be alive when the adapter is
        // built.
        context.registerReceiver(myReceiver, intentFilter);

    }

    @Override
    public LikeImageHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = View.inflate(context, R.layout.fm_like_img, null);
        return new LikeImageHolder(view, context);
    }

    @Override
    public void onBindViewHolder(final LikeImageHolder holder, int position) {
        // The head portrait value is used as the last path segment of the thumbnail endpoint.
        String imgURL = String.format("%s/%s", "http://www.outing-media.example/downloadthumbImage", datas.get(position).getHeadPortrait());
        Log.d("========" + imgURL, imgURL);

        // Shows a 5% copy while loading.
        Glide.with(context).asBitmap().load(imgURL).thumbnail(0.05f).into(holder.imgitem);
    }

    //返回数据条数
    @Override
    public int getItemCount() {
        return datas.size();
    }

    class LikeImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Activity context;
        private ImageView imgitem;

        public LikeImageHolder(View inflate, Activity _context) {
            super(inflate);
            // The only view looked up is the portrait image, whose id is likepersonimg in
            // fm_like_img.
            imgitem = inflate.findViewById(R.id.likepersonimg);
        }

        @Override
        public void onClick(View view) {
        }
    }
}

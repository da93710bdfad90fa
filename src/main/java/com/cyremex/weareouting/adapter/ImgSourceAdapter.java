/*
 * Shows image sources as RecyclerView cells, each with a thumbnail loaded by the item's id and a
 * text label holding the item's object id. Binding loads the thumbnail with Glide and tags the
 * ImageView with its URL, so a recycled cell only accepts the bitmap it asked for last. Tapping a
 * thumbnail reads the object id back from the label and asks the server for that source's image
 * list. It then turns each returned id into a full-size download URL and opens PictureActivity
 * with the list.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.PictureActivity;
import com.cyremex.weareouting.model.ImgSource;
import com.cyremex.weareouting.util.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.util.CommonUtil;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

public class ImgSourceAdapter extends RecyclerView.Adapter<ImgSourceAdapter.SmallViewHolder> {
    public Activity context;
    List<ImgSource> datas = null;

    public ImgSourceAdapter(Activity _context, List<ImgSource> _dates) {
        context = _context;
        datas = _dates;
    }

    @Override
    public SmallViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = View.inflate(context, R.layout.fm_farm_small, null);
        return new SmallViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(final SmallViewHolder holder, int position) {

        // The URL is the thumbnail endpoint path, a slash, and the item's id, so an item with id
        // 42 ends in "/42".
        final String imgURL = String.format("%s/%s", "http://www.outing-media.example/downloadthumbImage", datas.get(position).getId());
        Log.d("" + imgURL, imgURL);
        // Records which URL this holder requested last. The Glide callback below compares against
        // this tag, because the holder may be rebound to another position before the bitmap
        // arrives.
        holder.imgitem.setTag(R.id.imgitem, imgURL);
        // thumbnail(0.05f) makes Glide first deliver a copy at 5% of the target size. Both that
        // copy and the full bitmap reach onResourceReady and pass the same tag check.
        Glide.with(context).asBitmap().load(imgURL).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                //成功显示此图标
                if (imgURL.equals(holder.imgitem.getTag(R.id.imgitem))) {
                    // When the tags differ, the holder now shows another item and the late bitmap
                    // is dropped instead of overwriting it.
                    holder.imgitem.setImageBitmap(resource);
                }
            }
        });

        // The label also stores the object id that the click handler later sends to the server.
        // Changing what it shows would change that request.
        String sourceid = String.valueOf(datas.get(position).getObject_id());
        holder.sourceid.setText(sourceid);


    }


    //返回数据条数
    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Keeps the Activity so the click handler can start PictureActivity from the network callback.
     */
    class SmallViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView sourceid;

        public Activity context;
        ImageView imgitem;

        public SmallViewHolder(View v, Activity _context) {
            super(v);
            imgitem = (ImageView) v.findViewById(R.id.imgitem);
            sourceid = (TextView) v.findViewById(R.id.sourceid);
            imgitem.setOnClickListener(this);
            context = _context;
        }

        @Override
        public void onClick(View v) {
            //查询数据 获取资源图片列表
            HttpRequest.getImgSourceList(sourceid.getText().toString(), 0, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                    JSONObject textJSON = JSON.parseObject(resultJson);
                    // A failed request or a body that is not a JSON object ends the handler
                    // without opening anything.
                    if (exception != null || textJSON == null) {
                        return;
                    }

                    // Each element of "data" must carry an "id". It becomes a URL on the
                    // full-image endpoint rather than the thumbnail one, in the server's order.
                    JSONArray jsonArray = textJSON.getJSONArray("data");
                    ArrayList<String> images = new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        images.add(String.format("%s/%s", "http://www.outing-media.example/downloadImage", jsonArray.getJSONObject(i).get("id").toString()));
                    }
                    CommonUtil.toActivity(context, PictureActivity.createIntent(context, images));
                }
            });
        }
    }


}

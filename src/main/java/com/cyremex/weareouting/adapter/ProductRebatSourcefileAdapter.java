/*
 * Shows one thumbnail per uploaded file row. Each row's image is loaded with Glide from the
 * thumbnail base address plus the file's image id, and set into the row's picture view once the
 * bitmap is ready.
 */
package com.cyremex.weareouting.adapter;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.LoadFileVo;

import java.util.List;

public class ProductRebatSourcefileAdapter extends BaseQuickAdapter<LoadFileVo,BaseViewHolder> {

    public ProductRebatSourcefileAdapter(List<LoadFileVo> data) {
        super(R.layout.fragment_nodelsourcefile_item,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LoadFileVo item) {
        // The address is the base, a slash, then the image id.
        String papath=String.format("%s/%s","https://www.shop-host.example/downloadthumbImage",item.getImgid());

        Glide.with(mContext)
                .asBitmap()
                .load(papath)
                .thumbnail(0.05f)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        helper.setImageBitmap(R.id.ivPic, resource);

                    }
                });
    }
}

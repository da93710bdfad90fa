/*
 * Fills each cell's image view with an image that Glide fetches from the full-image download path
 * plus the item's id. A 5%-size thumbnail is shown first.
 */
package com.cyremex.weareouting.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.ImgSource;

import java.util.List;

/**
 * Grid of full-size images keyed by ImgSource id.
 */
public class SourceImageAdapter extends BaseQuickAdapter<ImgSource, BaseViewHolder>
{
    public SourceImageAdapter(List<ImgSource> data) {
        super(R.layout.fragment_sourceimg_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ImgSource item)
    {
        // The id is appended as-is, so id 42 becomes ".../downloadImage/42".
        String url = String.format("%s/%s", "https://www.farmmarket.example/downloadImage", item.getId());

        Glide
                .with(mContext)
                .asBitmap()
                .load(url)
                .thumbnail(0.05F)
                .into((ImageView) helper.getView(R.id.ivfarmimg));
    }
}

package com.cyremex.weareouting.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.LoadFileVo;

import java.util.List;

/**
 * Picture grid of a publish form: a thumbnail per uploaded imgid, with a delete mark. The list is
 * the form's own file list, so a deleted picture is left out of the next submit.
 */
public class FarmSourcefileAdapter extends BaseQuickAdapter<LoadFileVo, BaseViewHolder> {

    public FarmSourcefileAdapter(List<LoadFileVo> data) {
        super(R.layout.fragment_sourcefile_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LoadFileVo item) {
        String papath = String.format("%s/%s", "https://www.farmapp.example/downloadthumbImage", item.getImgid());
        Glide.with(mContext)
                .asBitmap()
                .load(papath)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.ivPic));

        //删除图片
        helper.setOnClickListener(R.id.ivDel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mData.remove(item);
                notifyDataSetChanged();
            }
        });
    }
}

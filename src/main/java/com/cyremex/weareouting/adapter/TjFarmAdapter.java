/*
 * Binds each Farm to a fragment_tjfarm_item cell, filling id, name, view count, city with
 * distance, and address or user name, and loading the farm image and user avatar with Glide.
 * Tapping the tvgofarmdetail area reads the id back from the tvcid text and asks FarmHttpRequest
 * for that farm's image list. When the reply parses and holds a data array, it opens
 * PictureActivity with full-image URLs built from each entry's id.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.PictureActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.Farm;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;

import java.util.ArrayList;
import java.util.List;

public class TjFarmAdapter  extends BaseQuickAdapter<Farm, BaseViewHolder> {
    public TjFarmAdapter(List<Farm> data) {
        super(R.layout.fragment_tjfarm_item, data);
    }

    @Override
    protected void convert(final  BaseViewHolder helper, Farm item) {
        // The id is written into tvcid so the click handler can read it back from the view.
        helper.setText(R.id.tvcid,String.valueOf(item.getId()));
        helper.setText(R.id.farmname,item.getFramName());
        helper.setText(R.id.tvreadtotal,String.format("查看%s次",item.getReadTotal()));
        // Over 1000 the distance is divided and shown in km, e.g. 1500 gives city(1.5km);
        // otherwise the raw string is shown in m, e.g. city(800m).
        double distance=Double.parseDouble(item.getDistance());
        if (distance>1000){
            helper.setText(R.id.tvcityinfo,String.format("%s(%skm)",item.getCity(),distance/1000));
        }else {
            helper.setText(R.id.tvcityinfo,String.format("%s(%sm)",item.getCity(),item.getDistance()));
        }
        // A null or empty address falls back to the user name.
        if(item.getAddress()==null||item.getAddress().isEmpty()){
            helper.setText(R.id.farminfo,item.getUsername());
        }else{
            helper.setText(R.id.farminfo,item.getAddress());
        }

        //数据加载图象
        String farmImage= String.format("%s/%s", "https://media.example/downloadthumbImage",item.getFiles());
        // Glide first shows a 5% size thumbnail, then the full thumbnail image. Loading into the
        // ImageView replaces any earlier load still pending for a recycled holder.
        Glide.with(mContext)
                .asBitmap()
                .load(farmImage)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.farmimg));

        // The avatar uses the same thumbnail base path and 5% preview as the farm image.
        String userImage= String.format("%s/%s","https://media.example/downloadthumbImage",item.getUserAvatar());
        Glide.with(mContext)
                .asBitmap()
                .load(userImage)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.useradv));

        // tvreadtotal here holds the tvgofarmdetail layout, and a new listener replaces the old
        // one on each bind.
        RelativeLayout tvreadtotal = (RelativeLayout)(helper.getView(R.id.tvgofarmdetail));
        tvreadtotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id comes from the holder's tvcid text at click time, so it is the one last
                // bound to this row.
                String id = ((TextView)(helper.getView(R.id.tvcid))).getText().toString();
                whatchimages(id);
            }
        });



    }

    /**
     * Requests the image list for id with second argument 0; the callback builds full-image URLs
     * and opens the viewer, and does nothing when the request failed or the reply has no data
     * array.
     */
    private void whatchimages(final String id) {
        //获取图片列表
        FarmHttpRequest.getImgSourceList(id,0,new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int taskCode, String resJsonString, Exception e) {

                // A non-null exception skips parsing, so both failure and a reply without data end
                // at the return below.
                JSONObject jsonObject = e == null ? JSON.parseObject(resJsonString) : null;
                JSONArray images = jsonObject == null ? null : jsonObject.getJSONArray("data");
                if (images == null) {
                    return;
                }
                ArrayList<String> files = new ArrayList<String>();
                // Each entry's id is appended after the downloadImage base path; an empty array
                // still opens the viewer with an empty list.
                for (int i=0;i<images.size();i++){
                    files.add(String.format("%s/%s","https://media.example/downloadImage",images.getJSONObject(i).get("id").toString()));
                }
                // The farm id and mode 1 are passed along with the URL list.
                CommonUtil.toActivity((Activity) mContext, PictureActivity.createIntent(mContext,files,id,1));
            }
        });
    }

}

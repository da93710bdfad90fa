/*
 * Binds each Farm to a list row: id, name, view count, city with distance, address, farm and
 * avatar thumbnails, and a recommendation badge. A click on the row's detail area reads the id
 * back from the row's own text view and passes it to whatchimages. That method fetches the farm's
 * image ids and opens the picture viewer with their full-size URLs.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.content.Context;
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

//创建适配器
public class NearFarmAdapter extends BaseQuickAdapter<Farm, BaseViewHolder> {
    public NearFarmAdapter(List<Farm> data) {
        super(R.layout.fragment_nearfarm_item, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, Farm item) {
        // The id is stored as text in tvcid because the click listener below reads it back from
        // there rather than from item.
        helper.setText(R.id.tvcid, String.valueOf(item.getId()));
        helper.setText(R.id.farmname, item.getFramName());
        helper.setText(R.id.tvreadtotal, String.format("查看%s次", item.getReadTotal()));
        // Distance arrives as a string in metres and must parse as a number. Above 1000 it is
        // divided and shown in km without rounding, so "2345" becomes "City(2.345km)". Up to and
        // including 1000 the raw string is shown, so "1000" gives "City(1000m)".
        double distance = Double.parseDouble(item.getDistance());
        if (distance > 1000) {
            helper.setText(R.id.tvcityinfo, String.format("%s(%skm)", item.getCity(), distance / 1000));
        } else {
            helper.setText(R.id.tvcityinfo, String.format("%s(%sm)", item.getCity(), item.getDistance()));
        }

        // A null or empty address falls back to the owner's username.
        if (item.getAddress() != null&&!item.getAddress().isEmpty()) {
            helper.setText(R.id.farminfo,item.getAddress());
        } else {
            helper.setText(R.id.farminfo, item.getUsername());
        }
        // Thumbnail URLs join the downloadthumbImage endpoint and the stored file value with a
        // slash; the full-size viewer in whatchimages uses downloadImage instead.
        String picUrl = String.format("%s/%s", "https://www.farmapp.example/downloadthumbImage", item.getFiles());
        Glide.with(mContext)
                .asBitmap()//强制指定加载静态图片
                .load(picUrl)//请求路径
                .thumbnail(0.05f)//显示载入一个图片的大小为原始图片的5%的预览图
                .into((ImageView) helper.getView(R.id.farmimg));
        String headportrait = String.format("%s/%s", "https://www.farmapp.example/downloadthumbImage", item.getUserAvatar());
        Glide.with(mContext)
                .asBitmap()//强制指定加载静态图片
                .load(headportrait)//请求路径
                .thumbnail(0.05f)//显示载入一个图片的大小为原始图片的5%的预览图
                .into((ImageView) helper.getView(R.id.useradv));
        // Both branches set visibility explicitly, so a recycled row never keeps the previous
        // farm's badge.
        if (!item.recommendStatus) {
            helper.setVisible(R.id.recommendStatus, false);
        } else {
            helper.setVisible(R.id.recommendStatus, true);
        }

        RelativeLayout relativelayout = helper.getView(R.id.tvgofarmdetail);
        relativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading tvcid at click time gives the id of whichever farm the row is bound to
                // at that moment.
                TextView tv = helper.getView(R.id.tvcid);
                String eid = tv.getText().toString();
                whatchimages(mContext, eid);
            }
        });
    }


    /**
     * Fetches the farm's image list with request code 0 and builds a full-size URL from each
     * entry's "id". It then opens PictureActivity, so mContext must be an Activity for the cast.
     * FarmAdapter's rows open their pictures the same way.
     */
    static void whatchimages(final Context mContext, final String eid) {
        FarmHttpRequest.getImgSourceList(eid, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception error) {
                // A network error or an unparseable body ends the callback without opening
                // anything.
                JSONObject result = error == null ? JSON.parseObject(resultJson) : null;
                if (result == null) {
                    return;
                }
                JSONArray imageIdList = result.getJSONArray("data");
                java.util.ArrayList<String> fileUrlList = new ArrayList<String>();
                /* 循环遍历单个对象*/
                for (int i = 0; i < imageIdList.size(); i++) {
                    // Each entry's id becomes a full-size URL, so id 57 gives
                    // ".../downloadImage/57".
                    fileUrlList.add(String.format("%s/%s", "https://www.farmapp.example/downloadImage", imageIdList.getJSONObject(i).get("id").toString()));
                }
                CommonUtil.toActivity((Activity) mContext, PictureActivity.createIntent(mContext, fileUrlList, eid, 1));


            }
        });
    }
}

/*
 * Binds each Essay into a grid cell through BaseQuickAdapter's convert, which runs for every bound
 * position, so a recycled cell is fully reset and rebound each time. The comma-separated files
 * list is split once per bind and feeds both the cover and the picture viewer opened on tap.
 * Deletion goes through FarmHttpRequest and then posts the essay id on a LiveDataBus channel, and
 * the adapter never removes the item from its own data.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.EssayPictureActivity;
import com.cyremex.weareouting.activity.VideoShowActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.Essay;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cell of one of my essays: cover, read and like counts, and a delete button. After a
 * delete, "DelEssayEvent" makes EssayMineActivity reload.
 */
public class EssaymineAdapter extends BaseQuickAdapter<Essay, BaseViewHolder> {

    /**
     * datas becomes the adapter's backing list, and every cell inflates fragment_essaymine_item.
     */
    public EssaymineAdapter(List<Essay> datas) {
        super(R.layout.fragment_essaymine_item, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, Essay item) {
        helper.setText(R.id.tvreadcount, String.format("阅读:%s", item.getReadCount()));
        helper.setText(R.id.tvlikecount, String.format("点赞:%s", item.getLikeCount()));
        // files holds the essay's file ids as "id1,id2,"; the first picture is the cover.
        String[] files = item.getFiles() == null ? new String[0] : item.getFiles().split(",");
        // The video label shows only for contentType 1, and any other type hides it.
        helper.setVisible(R.id.tvvideo, item.getContentType() == 1);
        // A recycled cell may still have a Glide load running for an earlier essay, so clearing it
        // and blanking the bitmap keep a stale cover out of this cell. Video essays therefore stay
        // blank.
        Glide.with(mContext).clear((View) helper.getView(R.id.ivessayimg));
        helper.setImageBitmap(R.id.ivessayimg, null);
        // For files "a,b," the split gives [a, b], because String.split drops trailing empty
        // strings, so the cover URL ends in /a.
        if (item.getContentType() == 0 && files.length > 0) {
            // The thumbnail endpoint is used for the cover, and thumbnail(0.05f) lets Glide show a
            // 5%-size version first.
            String url = String.format("%s/%s", "https://media.example/downloadthumbImage", files[0]);
            Glide.with(mContext).asBitmap().load(url).thumbnail(0.05f).into((ImageView) helper.getView(R.id.ivessayimg));
        }

        // Type 1 opens the video screen, type 0 the picture viewer, as in EssayAdapter.
        helper.getView(R.id.ivessayimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item is captured when the listener is built at bind time, so the tap uses the
                // essay that was bound in this cell at that moment.
                String eid = String.valueOf(item.getId());
                if (item.getContentType() == 1) {
                    CommonUtil.toActivity((Activity) mContext, VideoShowActivity.createIntent(mContext, eid));
                }
                if (item.getContentType() == 0) {
                    // Each id becomes a full-size downloadImage URL, unlike the thumbnail cover,
                    // and the list keeps the order of files.
                    ArrayList<String> fileList = new ArrayList<>();
                    for (String file : files) {
                        fileList.add(String.format("%s/%s", "https://media.example/downloadImage", file));
                    }
                    CommonUtil.toActivity((Activity) mContext, EssayPictureActivity.createIntent(mContext, fileList, eid));
                }
            }
        });

        // Unlike FarmAdapter, delete has no confirmation: one tap sends the request with the fixed
        // second argument 1.
        helper.getView(R.id.ivdel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list reloads on every response, so a failed delete leaves the essay shown.
                FarmHttpRequest.DelEssay(item.getId(), 1, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                        LiveDataBus.getInstance("DelEssayEvent").postValue(item.getId());
                    }
                });
            }
        });
    }
}

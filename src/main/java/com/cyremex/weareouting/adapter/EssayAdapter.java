/*
 * Renders each essay as a feed card with author name, content, like count, author avatar and cover
 * image. The essay id, content type and author id are written into text views that the click
 * handlers read back. Liking sends a request and raises the shown count by one on success. The
 * message button opens a chat with the author id, and tapping the cover opens a video player or,
 * for picture essays, fetches the image list and opens a gallery. Tapping the avatar opens the
 * author's profile, and every navigation casts the context to Activity.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.ChartActivity;
import com.cyremex.weareouting.activity.EssayPictureActivity;
import com.cyremex.weareouting.activity.PersonActivity;
import com.cyremex.weareouting.activity.VideoShowActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.Essay;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;

import java.util.ArrayList;
import java.util.List;

public class EssayAdapter extends BaseQuickAdapter<Essay, BaseViewHolder> {

    /** Value type of the per-id row maps that FarmOrderAdapter and IsrebateProductAdapter declare; they keep nothing in it. */
    public static class HolderData {
    }

    public EssayAdapter(List<Essay> datas) {
        super(R.layout.fragment_essay_small_item, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, Essay item) {
        int p = helper.getAdapterPosition();
        helper.setText(R.id.friend_name, item.getUserName());
        helper.setText(R.id.eid, String.valueOf(item.getId()));
        helper.setText(R.id.content, item.getContent());
        helper.setText(R.id.contenttype,String.valueOf(item.getContentType()));

        // A missing like count shows as "0". That also gives the like handler's later integer
        // parse a number to read from the view.
        String lktotal = item.getLikeCount();
        if (lktotal == null) {
            lktotal="0";
        }
        helper.setText(R.id.likeTotal, lktotal);


        //作者id，私信时使用
        helper.setText(R.id.uid,item.getCreatedUser());

        String url = String.format("%s/%s", "https://media.example/downloadthumbImage", item.getUserAvatar());
        Glide.with(mContext).asBitmap().load(url).thumbnail(0.05f).into((ImageView) helper.getView(R.id.ivEssayViewHead));

        // The cover image uses the same thumbnail endpoint as the avatar, keyed by the essay image
        // value.
        String url2 = String.format("%s/%s", "https://media.example/downloadthumbImage", item.getEssayImg());
        Glide.with(mContext).asBitmap().load(url2).thumbnail(0.05f).into((ImageView) helper.getView(R.id.iveimg));

        helper.getView(R.id.likecheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FarmHttpRequest.fansforessay(2,String.valueOf(item.getId()), 1, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception exception) {

                        JSONObject liked = JSON.parseObject(resultJson);
                        // An exception, an unparsable or empty body, or any non-"200" code counts
                        // as failure and leaves the count unchanged.
                        if (exception != null || liked == null || !"200".equals(liked.getString("code"))) {
                            CommonUtil.showShortToast(mContext, "点赞失败");
                            return;
                        }
                        TextView lktl=helper.getView(R.id.likeTotal);

                        // On a successful response the displayed count is raised by one locally, without
                        // reloading ("4" becomes "5"). The count on screen is not re-read from the
                        // server.
                        lktl.setText(String.valueOf((Integer.parseInt(lktl.getText().toString())+1)));


                        CommonUtil.showShortToast(mContext, "点赞成功");

                    }
                });

            }
        });

        //私信作者
        helper.getView(R.id.msgback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String visituserid = ((TextView) helper.getView(R.id.uid)).getText().toString();
                CommonUtil.toActivity((Activity) mContext, ChartActivity.createIntent(mContext,visituserid, ""));
            }
        });

        //查看大图片
        helper.getView(R.id.iveimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content type and essay id are both read from the row's views, so they match
                // the essay the holder shows when tapped.
                TextView ctt= helper.getView(R.id.contenttype);
                String eid = ((TextView) helper.getView(R.id.eid)).getText().toString();
                int contenttype=Integer.parseInt(ctt.getText().toString());
                // Content type 1 opens the video player for the essay id, and 0 fetches the
                // essay's picture list. Any other value does nothing on tap.
                if(contenttype==1){
                    CommonUtil.toActivity((Activity) mContext, VideoShowActivity.createIntent(mContext,eid));
                }
                if(contenttype==0){
                   whatchimages(eid);
                }
            }
        });
        helper.setOnClickListener(R.id.ivEssayViewHead, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the author id comes from the captured item, while the message button reads
                // it from the uid view.
                String visituserid = item.getCreatedUser();
                CommonUtil.toActivity((Activity) mContext, PersonActivity.createIntent(mContext,visituserid));
            }
        });
    }

    /**
     * Asks the server for the picture sources of the id it is given, which the tap handler passes
     * as the essay id. When the response carries a "data" array, each element's "id" becomes a
     * full-size download URL, in server order. It then opens the gallery with that list and the
     * same id. A null body or a missing array ends silently with nothing opened.
     */
    private void whatchimages(String uid) {
        FarmHttpRequest.getImgSourceList(uid, 0,new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                JSONObject parsed = JSON.parseObject(resultJson);
                JSONArray objects = parsed == null ? null : parsed.getJSONArray("data");
                if (objects == null) {
                    return;
                }
                ArrayList<String> fileList=new  ArrayList<String>();
                // An empty array still opens the gallery, with an empty list.
                for (int i = 0; i < objects.size(); i++) {
                    String imageStr=objects.getJSONObject(i).get("id").toString();
                    String url = String.format("%s/%s", "https://media.example/downloadImage", imageStr);
                    fileList.add(url);
                }

                CommonUtil.toActivity((Activity) mContext, EssayPictureActivity.createIntent(mContext,fileList,uid));
            }
        });
    }
}

/*
 * Plays one video essay and offers like, comment, share, shop and comment-list actions on it. The
 * essay id arrives as the "eid" extra, and InitData requests the essay under id 1. onHttpResponse
 * fills the essay field and the header views from the first array element, then asks for the
 * playable stream under id 2, whose reply starts playback in playvideo. The essay field stays null
 * until that first reply, so the share and shop actions do nothing before then. Like and comment
 * requests use their own listeners rather than this class's onHttpResponse, and an "Event1" bus
 * message hides the same thumbnail and overlay views that playback hides.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.nodemedia.NodePlayer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.base.VideViewfullScreen;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import com.cyremex.weareouting.model.Essay;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.Log;

public class VideoShowActivity extends AppCompatActivity implements OnHttpResponseListener, View.OnClickListener{
    private VideViewfullScreen videoView;
    private ImageView thumbimg;
    private String TAG = "VideoShowActivity";
    private TextView tvfans;
    private ImageView userAvatar;
    private TextView readTotal;
    /**
     * Null until response id 1 yields at least one record; the share and shop paths check for null
     * before reading it.
     */
    private Essay essay;
    private TextView msginfo;
    private ImageView addcomment;
    private EditText comment_content;
    private TextView tvcomment_content;
    private NodePlayer player;
    private ImageView ivfengxiang;
    private ImageView closeaction;
    /**
     * Raw "eid" extra; parsed as a long for the essay request but passed as a string to the like,
     * comment and comment-list calls.
     */
    private String eid;
    /**
     * Created each time a share is sent, inside the Glide callback in fengxinagwx.
     */
    private IWXAPI api;
    private TextView gotopinnen;
    private TextView gotoshop;

    /**
     * Callers must pass an eid that Long.parseLong accepts, since InitData parses it without a
     * guard.
     */
    public static Intent createIntent(Context baseContext,String eid) {
         return new Intent(baseContext,VideoShowActivity.class)
                 .putExtra("eid",eid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_show);
        eid = super.getIntent().getStringExtra("eid");
        Handler handler = new Handler(Looper.getMainLooper());
        // Registered from a posted task, so it attaches after onCreate finishes; each Event1
        // message hides the thumbnail and the message overlay.
        handler.post(()->{
            LiveDataBus.getInstance("Event1").observe(this, o -> {
                Log.d(TAG,"接收到事件");
                thumbimg.setVisibility(View.GONE);
                msginfo.setVisibility(View.GONE);
            });
        });
        InitView();
        InitData();
    }

    private void InitData() {
        // The reply arrives at onHttpResponse case 1; a missing or non-numeric eid throws
        // NumberFormatException here.
        FarmHttpRequest.getVideoEssaysbyid(Long.parseLong(eid),1,this);
    }

    private void InitView() {
        userAvatar = findViewById(R.id.userAvatar);
        videoView =  findViewById(R.id.videoView);
        thumbimg  =  findViewById(R.id.thumbimg);
        tvfans  =  findViewById(R.id.tvfans);
        gotopinnen  =  findViewById(R.id.gotopinnen);
        readTotal  =  findViewById(R.id.readTotal);
        comment_content =  findViewById(R.id.comment_content);
        addcomment =  findViewById(R.id.addcomment);
        msginfo =  findViewById(R.id.msginfo);
        tvcomment_content =  findViewById(R.id.tvcomment_content);
        closeaction =  findViewById(R.id.closeaction);
        ivfengxiang =  findViewById(R.id.ivfengxiang);
        gotoshop =  findViewById(R.id.gotoshop);
        gotopinnen.setOnClickListener(this);
        addcomment.setOnClickListener(this);
        tvfans.setOnClickListener(this);
        comment_content.setOnClickListener(this);
        tvcomment_content.setOnClickListener(this);
        closeaction.setOnClickListener(this);
        ivfengxiang.setOnClickListener(this);
        gotoshop.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvfans:
                CommonUtil.showShortToast(super.getBaseContext(),"点赞");
                // The inline listener handles the reply; on a "200" code the shown count goes up
                // by one locally instead of being re-fetched, and any other or unparsable reply
                // shows the failure toast.
                FarmHttpRequest.fansforessay(2,eid,1,new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int id, String response, Exception e) {
                        JSONObject result = JSON.parseObject(response);
                        if (result == null || !"200".equals(result.getString("code"))) {
                            CommonUtil.showShortToast(VideoShowActivity.super.getBaseContext(), "点赞失败");
                            return;
                        }
                        // Relies on tvfans holding a plain integer, which case 1 sets from
                        // likeCount or from "0" when that field is absent.
                        int fan = Integer.parseInt(tvfans.getText().toString())+1;
                        tvfans.setText(String.valueOf(fan));
                    }
                });
                break;
            case R.id.addcomment:
                // The field is enabled before it is read; an empty string is rejected with a toast
                // and no request is sent.
                comment_content.setEnabled(true);
                String content = comment_content.getText().toString();
                if(content.equals("")){
                    CommonUtil.showShortToast(super.getBaseContext(),"评论内容不能为空");
                    return;
                }
                // Only a "200" code counts as success and clears the input so the same text is not
                // resent; any other or unparsable reply shows the failure toast.
                FarmHttpRequest.addComment(eid,"0",content,0,1,new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int id, String response, Exception e) {
                        JSONObject result =  JSONObject.parseObject(response);
                        if(result != null && "200".equals(result.getString("code"))){
                            CommonUtil.showShortToast(VideoShowActivity.super.getBaseContext(),"成功添加评论");
                            comment_content.setText("");
                        }else{
                            CommonUtil.showShortToast(VideoShowActivity.super.getBaseContext(),"成功评论失败");
                        }
                    }
                });
                break;
            case R.id.tvcomment_content:
                // Swaps the read-only placeholder for the editable comment field.
                tvcomment_content.setVisibility(View.GONE);
                comment_content.setVisibility(View.VISIBLE);
                break;
            case R.id.closeaction:
                finish();
                break;
            case R.id.ivfengxiang:
                fengxinagwx();
                break;
            case R.id.gotoshop:
                if (essay == null) {
                    break;
                }
                // Opens the shop for the essay's farm id; case 1 already hides this button when
                // that id is null or "0".
                Intent intent = ShopingActivity.createIntent(super.getBaseContext(),essay.getFarmId());
                CommonUtil.toActivity(VideoShowActivity.this,intent);
                break;
            case R.id.gotopinnen:
                // Opens the comment list keyed by the raw eid string, with the other arguments
                // passed as they stand.
                Intent intent2 = CommentActivty.createIntent(super.getBaseContext(), 0, "", "", eid);
                CommonUtil.toActivity(VideoShowActivity.this,intent2);
                break;
            case R.id.comment_content:
                comment_content.setEnabled(true);
                break;
        }
    }

    /**
     * Builds a mini-program share card for the loaded essay and sends it only from the image
     * callback, so nothing is sent unless the cover image finishes loading.
     */
    private void fengxinagwx() {
        if (essay == null) {
            return;
        }
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        // The fallback web page carries the essay id as its fid query parameter.
        String urlpath = String.format("http://media.example/mobilepage/shop?fid=%s",essay.getId());
        miniProgramObj.webpageUrl=urlpath; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        String oriuserid="YOUR_MINIPROGRAM_ORIGINAL_ID";
        miniProgramObj.userName = oriuserid;// 小程序原始id
        // The mini-program page receives the essay id as its id query parameter.
        String path= "/pages/videodisplay/videodisplay?id=" +essay.getId();
        miniProgramObj.path = path;            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        // Title and description both carry the essay text.
        msg.title = String.format("%s",essay.getContent());                    // 小程序消息title
        msg.description = String.format("%s",essay.getContent());               // 小程序消息desc
        String avatar = String.format("%s/%s", "https://media.example/downloadthumbImage",essay.getEssayImg());
        Glide.with(super.getBaseContext())
                .asBitmap()
                .load(avatar)
                .thumbnail(0.05f) //设置缩略图原图的百分比
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {//小程序消息封面图片，小于128k
                        // Fixed 200x200 scaling keeps the cover small enough for the size limit
                        // noted above; covers that are not square get stretched.
                        Bitmap bmp = Bitmap.createScaledBitmap(resource, 200, 200, true);
                        msg.thumbData = CommonUtil.bmpToByteArray(bmp,false);
                        api = WXAPIFactory.createWXAPI(VideoShowActivity.super.getBaseContext(),"YOUR_WECHAT_APP_ID");
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The current time in milliseconds serves as the transaction tag that
                        // identifies this request.
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneSession;  // 目前支持会话
                        api.sendReq(req);
                    }
                });
    }

    /**
     * Takes the stream address from response id 2, attaches standard playback controls and starts
     * playing, then hides the cover thumbnail and message overlay.
     */
    private void playvideo(String data) {
        videoView.setVideoPath(data);
        MediaController mediaController = new MediaController(this);
        //使用VideoView的setMediaController()方法,将MediaController和VideoView关联
        videoView.setMediaController(mediaController);
        videoView.start();  //开始播放
        thumbimg.setVisibility(View.GONE);
        msginfo.setVisibility(View.GONE);
    }

    @Override
    public void onHttpResponse(int id, String response, Exception e) {
        JSONObject responseJson = JSON.parseObject(response);
        if (responseJson == null) {
            return;
        }
        switch (id){
            case 1:
                // Only the first record of the data array is used; an empty array leaves the views
                // unfilled and requests no stream.
                JSONArray essayDetails = responseJson.getJSONArray("data");
                Log.d(TAG,essayDetails.toString());
                if(essayDetails.size() > 0){
                    essay = new Essay();
                    JSONObject jsonObject = essayDetails.getJSONObject(0);
                    essay.setId(jsonObject.getLong("id"));
                    essay.setUserAvatar(jsonObject.getString("userAvatar"));
                    // A missing likeCount becomes "0", so the like handler can always parse the
                    // shown count.
                    essay.setLikeCount(jsonObject.getString("likeCount")==null ? "0": jsonObject.getString("likeCount"));
                    essay.setReadCount(jsonObject.getString("readCount"));
                    essay.setEssayImg(jsonObject.getString("files"));
                    essay.setContent(jsonObject.getString("content"));
                    essay.setFarmId(jsonObject.getString("farmId"));
                    // No farm id, or "0", means there is no shop to open, so the shop button is
                    // hidden.
                    if(essay.getFarmId()==null || essay.getFarmId().equals("0")){
                        gotoshop.setVisibility(View.GONE);
                    }
                    // The avatar id and the cover id each become the last path segment of the
                    // thumbnail download URL; each image loads into its own view independently.
                    String avatar = String.format("%s/%s", "https://media.example/downloadthumbImage", essay.getUserAvatar());
                    Glide.with(super.getBaseContext())
                            .asBitmap()
                            .load(avatar)
                            .thumbnail(0.05f) //设置缩略图原图的百分比
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    userAvatar.setImageBitmap(resource);
                                }
                            });
                    avatar = String.format("%s/%s", "https://media.example/downloadthumbImage", essay.getEssayImg());
                    Glide.with(super.getBaseContext())
                            .asBitmap()
                            .load(avatar)
                            .thumbnail(0.05f) //设置缩略图原图的百分比
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    thumbimg.setImageBitmap(resource);
                                }
                            });
                    readTotal.setText(essay.getReadCount());
                    tvfans.setText(essay.getLikeCount());
                    DataKeeper.getRootSharedPreferences().getString("token", "0").equals("0");
                    // The same files value used as the cover id is the key for the stream lookup,
                    // and its reply comes back as case 2.
                    String videoid = jsonObject.getString("files");
                    Log.d(TAG,videoid);
                    FarmHttpRequest.getRtmpVideo(videoid,2,this);
                }
                break;
            case 2:
                // The data field is used directly as the video path.
                String data = responseJson.getString("data");
                playvideo(data);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // A playing player is stopped before release; in either branch it is released before
        // super.onDestroy runs.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
                player.release();
            } else {
                player.release();
            }
        }
        super.onDestroy();
    }
}

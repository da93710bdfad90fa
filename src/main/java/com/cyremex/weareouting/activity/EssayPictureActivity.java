/*
 * Shows an essay's pictures in a swipeable pager with one indicator dot per image, then loads the
 * essay itself from the server to fill in the author avatar, text, like count and read count.
 * Buttons let the user like the essay, post a comment, chat with the author, open the comment
 * list, open the linked shop, or share the essay to a WeChat chat as a mini program card. Each
 * server request carries an integer tag: 1 fetches the essay, 3 likes it and 4 adds a comment.
 * Every reply comes back through onHttpResponse, which branches on that tag. The essay and the
 * author id exist only after the tag 1 reply, so buying and sharing do nothing before it.
 */
package com.cyremex.weareouting.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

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
import com.cyremex.weareouting.adapter.MyViewPagerAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.Essay;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

import java.util.ArrayList;

/**
 * Serves as its own listener both for server replies, matched by request tag, and for clicks,
 * matched by view id.
 */
public class EssayPictureActivity extends AppCompatActivity implements OnHttpResponseListener, View.OnClickListener {

  private ImageView ivfengxiang, tvtochat, useravatar;
  private ImageView closeaction, addcomment;
  private TextView tvcontent;
  private EditText comment_content;
  private TextView tvcomment_content;
  private TextView tvtobuy;
  private TextView tvreadTotal, tvfans, tvgotopinglen;
  /**
   * Stays null until the tag 1 reply arrives; the buy and share actions check for this and return
   * early.
   */
  private Essay essay;
  /**
   * Essay id taken from the intent; like and comment requests send it as a string, and the fetch
   * parses it to a long.
   */
  private String oid = "";
  private String uid = "";
  private Intent intent;
  /**
   * The pager shows these images in this order, and the first one also becomes the share cover
   * image.
   */
  private String[] imglist;
  private ViewPager viewPager;
  private MyViewPagerAdapter myViewPagerAdapter;
  private LinearLayout points;
  private String TAG = "";
  private IWXAPI api;


  /**
   * Puts the image list under "imgs" and the essay id under "oid", the same keys onCreate reads
   * back.
   */
  public static Intent createIntent(Context context, ArrayList<String> imgs, String oid) {
    return new Intent(context, EssayPictureActivity.class).putExtra("imgs", imgs).putExtra("oid", oid);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_essay_picture);


    // The extras are read before initView runs, because the pager adapter and the number of dots
    // are both built from imglist.
    intent = getIntent();
    oid = intent.getStringExtra("oid");
    ArrayList<String> imglistex = intent.getStringArrayListExtra("imgs");
    // Copies the list into an array of the same size, which is the form the pager adapter is
    // given.
    imglist = new String[imglistex.size()];
    for (int i = 0; i < imglistex.size(); i++) {
      imglist[i] = imglistex.get(i);
    }
    // Views are looked up before the fetch is sent, so the reply handler can write into them when
    // the reply arrives.
    initView();
    initData();

  }

  private void initView() {
    tvtobuy = findViewById(R.id.tvtobuy);

    useravatar = findViewById(R.id.useravatar);
    tvcontent = findViewById(R.id.tvcontent);

    tvfans = findViewById(R.id.tvfans);
    tvreadTotal = findViewById(R.id.tvreadTotal);

    tvcomment_content = findViewById(R.id.tvcomment_content);
    comment_content = findViewById(R.id.comment_content);
    addcomment = findViewById(R.id.addcomment);
    tvgotopinglen = findViewById(R.id.tvgotopinglen);

    tvtochat = findViewById(R.id.tvtochat);
    ivfengxiang = findViewById(R.id.ivfengxiang);
    closeaction = findViewById(R.id.closeaction);

    viewPager = (ViewPager) findViewById(R.id.viewpager);
    //创建MyViewPagerAdapter适配器
    myViewPagerAdapter = new MyViewPagerAdapter(this, imglist);
    //给ViewPager添加内容适配器
    viewPager.setAdapter(myViewPagerAdapter);

    //根据图片数量创建ImageView对象
    points = (LinearLayout) findViewById(R.id.points);
    // Adds one 20 by 20 pixel dot per image, each with a 10 pixel left margin, so three images
    // give a row of three dots.
    for (int i = 0; i < imglist.length; i++) {
      ImageView iv = new ImageView(this);
      iv.setBackgroundResource(R.drawable.point_back);
      //创建布局参数对象
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
          20, 20);
      //设置左侧外边距
      lp.leftMargin = 10;
      //设置ImageView布局参数
      iv.setLayoutParams(lp);
      //给点添加父控件
      points.addView(iv);
    }

    //默认情况下选择第一个小白点
    points.getChildAt(0).setBackgroundResource(
        R.drawable.point_white);
    //默认选中第一张图片
    viewPager.setCurrentItem(0);

    // All these clicks go to onClick, which picks the action by view id.
    addcomment.setOnClickListener(this);
    tvcomment_content.setOnClickListener(this);
    tvgotopinglen.setOnClickListener(this);
    tvtochat.setOnClickListener(this);
    tvfans.setOnClickListener(this);
    ivfengxiang.setOnClickListener(this);
    closeaction.setOnClickListener(this);
    tvtobuy.setOnClickListener(this);
  }

  private void initData() {
    // Requests the essay with tag 1; the reply is handled by case 1 of onHttpResponse.
    FarmHttpRequest.getEssaybyid(Long.parseLong(oid), 1, this);
  }

  @Override
  public void onHttpResponse(int tag, String result, Exception e) {
    // A failed request is dropped with no message, and the views keep their layout defaults.
    if (e != null) {
      return;
    }
    // The body is parsed once, before the switch, and each case then checks for a null result on
    // its own.
    JSONObject essayvalue = JSON.parseObject(result);
    switch (tag) {
      case 1:
        if (essayvalue == null) {
          break;
        }
        JSONObject jb = essayvalue.getJSONObject("data");
        Log.d(TAG, essayvalue.getString("data"));
        String avatar = jb.getString("userAvatar");
        // A missing like count falls back to "0", giving case 3 a number it can add to.
        String likeCount = jb.getString("likeCount") == null ? "0" : jb.getString("likeCount");
        String rCount = jb.getString("readCount") == null ? "0" : jb.getString("readCount");
        String content = jb.getString("content");
        String fid = jb.getString("farmId");
        long eid = jb.getLong("id");
        // The author id is kept for the chat action; it stays empty until this reply arrives.
        uid = jb.getString("createdUser");
        essay = new Essay();
        essay.setId(eid);
        essay.setUserAvatar(avatar);
        essay.setLikeCount(likeCount);
        essay.setReadCount(rCount);
        essay.setContent(content);
        essay.setFarmId(fid);
        // Hides the buy button when there is no farm id or the id is "0", since there is then no
        // farm to open.
        if (essay.getFarmId() == null || essay.getFarmId().equals("0")) {
          tvtobuy.setVisibility(View.GONE);
        }
        // Joins the thumbnail download address and the avatar name with a slash.
        String avatarstr = String.format("%s/%s", "https://www.outdoorapp.example/downloadthumbImage", essay.getUserAvatar());
        Log.e(TAG, avatarstr);
        // Loads the avatar as a bitmap, showing a thumbnail at 5 percent of full size first, and
        // sets it on the avatar view when it is ready.
        Glide.with(this).asBitmap().load(avatarstr).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
          @Override
          public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            useravatar.setImageBitmap(resource);
          }
        });
        tvcontent.setText(essay.getContent());
        tvfans.setText(essay.getLikeCount());
        tvreadTotal.setText(essay.getReadCount());
        break;
      case 3:
        // The count shown on screen goes up only when the server answers with code "200". The new
        // value is read back from the text, so a displayed 12 becomes 13.
        if (essayvalue != null && "200".equals(essayvalue.getString("code"))) {
          tvfans.setText(String.valueOf(Integer.parseInt(tvfans.getText().toString()) + 1));
        }
        break;
      case 4:
        // A missing body or any code other than "200" leaves the typed text in place, so the user
        // can send it again.
        if (essayvalue == null || !"200".equals(essayvalue.getString("code"))) {
          CommonUtil.showShortToast(EssayPictureActivity.super.getBaseContext(), "评论失败，请重试");
          break;
        }
        comment_content.setText("");
        CommonUtil.showShortToast(EssayPictureActivity.super.getBaseContext(), "成功添加评论");
        break;
    }
  }

  /**
   * The lint check is suppressed because the switch branches on R.id values.
   */
  @SuppressLint("NonConstantResourceId")
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.closeaction:
        finish();
        break;
      case R.id.addcomment:
        // Only text of length zero is refused at this point.
        if (comment_content.getText().toString().equals("")) {
          CommonUtil.showShortToast(EssayPictureActivity.super.getBaseContext(), "评论内容不能为空");
        } else {
          // Posts the comment for this essay with tag 4, so its result is reported by case 4.
          FarmHttpRequest.addComment(oid, "0", comment_content.getText().toString(), 2, 4, this);
        }
        break;
      case R.id.tvcomment_content:
        // Swaps the placeholder text for the real input field.
        comment_content.setVisibility(View.VISIBLE);
        tvcomment_content.setVisibility(View.GONE);
        break;
      case R.id.tvfans:
        // The counter is raised by one when the server has recorded the like (tag 3).
        FarmHttpRequest.fansforessay(2, oid, 3, this);
        break;
      case R.id.tvtochat:
        // Opens a chat using the author id from the fetch; before that reply arrives the id passed
        // is empty.
        CommonUtil.toActivity(EssayPictureActivity.this, ChartActivity.createIntent(EssayPictureActivity.super.getBaseContext(), uid, ""));
        break;
      case R.id.ivfengxiang:
        fengxinagwx();
        break;
      case R.id.tvgotopinglen:
        // Opens the comment list for this essay, passing 0 and two empty strings along with the
        // essay id.
        CommonUtil.toActivity(EssayPictureActivity.this, CommentActivty.createIntent(EssayPictureActivity.super.getBaseContext(), 0, "", "", oid));
        break;
      case R.id.tvtobuy:
        // The shop needs the farm id, which exists only after case 1 has built the essay.
        if (essay == null) {
          break;
        }
        CommonUtil.toActivity(EssayPictureActivity.this, ShopingActivity.createIntent(EssayPictureActivity.super.getBaseContext(), essay.getFarmId()));

        break;

    }
  }

  /**
   * The card's title and description are both the essay text, and its page path carries the essay
   * id. The message is sent only after Glide has loaded the first image, scaled it to 200 by 200
   * and stored it as the cover bytes.
   */
  private void fengxinagwx() {
    if (essay == null) {
      return;
    }
    WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
    miniProgramObj.webpageUrl = String.format("http://www.outdoorapp.example/mobilepage/shop?fid=%s", essay.getId()); // 兼容低版本的网页链接
    miniProgramObj.miniprogramType = 0;// 正式版
    miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";     // 小程序原始id
    miniProgramObj.path = "/pages/essaypicdisplay/essaypicdisplay?id=" + essay.getId();            //小程序页面路径
    WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
    msg.title = String.format("%s", essay.getContent());                    // 小程序消息title
    msg.description = String.format("%s", essay.getContent());               // 小程序消息desc
    // Index 0 is the first picture in pager order.
    String imgstr = this.imglist[0];
    Glide.with(super.getBaseContext()).asBitmap().load(imgstr).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
      @Override
      public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        Bitmap bmp = Bitmap.createScaledBitmap(resource, 200, 200, true);
        msg.thumbData = CommonUtil.bmpToByteArray(bmp, false);  // 小程序消息封面图片
        // The API object is created inside the callback, so each share builds a new one and stores
        // it in api.
        api = WXAPIFactory.createWXAPI(EssayPictureActivity.super.getBaseContext(), "YOUR_WECHAT_APP_ID");
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction string that tags this
        // request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession; // 发送到会话
        api.sendReq(req);
      }
    });
  }
}

/*
 * Shows a swipeable gallery of images for either an essay (type 0) or a farm (type 1), next to the
 * author's avatar, like and read counts and text, all loaded from the server. Every server reply
 * comes back through onHttpResponse, keyed by the event number passed with each FarmHttpRequest
 * call, and it fills the essay, farm, uid and loginuser fields that later clicks rely on. For
 * farms, the page can navigate there through an installed map app, share to WeChat, and attach new
 * pictures. Each picked picture is shrunk if large and uploaded; the returned id goes through a
 * LiveDataBus channel to an observer, which then links it to the farm.
 */
package com.cyremex.weareouting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.MyViewPagerAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import com.cyremex.weareouting.model.Essay;
import com.cyremex.weareouting.model.Farm;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.model.ItemObject;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.DeviceInfoModel;
import com.cyremex.weareouting.util.FarmHttpRequest;
import com.cyremex.weareouting.util.FileParseUtils;
import com.cyremex.weareouting.util.GPSUtil;
import zuo.biao.library.util.JSON;
import com.cyremex.weareouting.util.LocationUtils;
import zuo.biao.library.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Handles its own clicks and its own HTTP replies, so a single onClick switch and a single
 * onHttpResponse switch hold the screen's logic; the event numbers 1 to 6 used in requests must
 * match the cases there.
 */
public class PictureActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {


    private String TAG = "PictureActivity";
    private Intent intent;
    private MyViewPagerAdapter myViewPagerAdapter;
    private TextView tvcontent;
    private TextView tvfans;
    private ImageView tvtochat;
    private TextView tvreadTotal;
    private ImageView useravatar;
    private TextView tvwhere;
    private TextView tvtobuy;
    private TextView tvgotopinglen;
    private ViewPager viewPager;
    private LinearLayout points;
    /**
     * Index of the dot that is currently highlighted, so the next page change can reset it to the
     * plain background before lighting the new one.
     */
    private int prePosition;
    private ImageView closeaction;
    private ImageView addcomment;
    private ImageView ivfengxiang;
    private EditText comment_content;
    private TextView tvcomment_content;
    private RelativeLayout addframimage;

    /**
     * 0 means essay and 1 means farm; initData and several click cases branch on it, and any other
     * value loads no content.
     */
    private int type = 0;
    private Essay essay;
    private Farm farm;
    /**
     * After getLocationPoint these hold the converted device position as strings; they stay null
     * if no location was obtained.
     */
    private String lon;
    private String lat;
    /**
     * Stays null until event 5 returns code "200", so sharing that needs the user's openid stops
     * early before then.
     */
    private ImUser loginuser;

    private IWXAPI api;

    /**
     * Id of the shown essay or farm; it is parsed as a long for essay loading and image attaching,
     * so it must be numeric.
     */
    private String oid = "";
    /**
     * Author id taken from the "createdUser" field of event 1 or 2 and used to open a chat; it is
     * empty until one of those replies arrives.
     */
    private String uid = "";
    /**
     * Set just before an upload id is posted and cleared by the observer, so only a value posted
     * after an upload triggers the attach request.
     */
    private boolean imgaction = false;
    /**
     * Kept so onDestroy can remove the observer, because observeForever does not detach with the
     * activity lifecycle.
     */
    private Observer<Object> imgObserver;

    /**
     * Image URLs in display order; the adapter, the dot row and both share thumbnails (index 0)
     * read it, so it must hold at least one entry.
     */
    private String[] imglist;
    /**
     * Last gallery pick, replaced on each result with request code 188.
     */
    private List<LocalMedia> selectList = new ArrayList<>();

    /**
     * Builds the launch intent; the extra keys "imgs", "oid" and "type" must match the ones
     * onCreate reads.
     */
    public static Intent createIntent(Context context, ArrayList<String> imgs, String oid,int type) {
        return new Intent(context, PictureActivity.class)
                .putExtra("imgs", imgs)
                .putExtra("oid", oid)
                .putExtra("type", type);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_picture_activity);
        // Registers with the WeChat SDK using a null app id here; the share methods create a
        // separate IWXAPI with the app id when they send.
        WXAPIFactory.createWXAPI(super.getBaseContext(), null).registerApp("YOUR_WECHAT_APP_ID");

        // Registration is posted to the main looper, so it runs after onCreate has returned
        // instead of inside it.
        new Handler(Looper.getMainLooper()).post(() -> {
            LiveDataBus.getInstance("PictureActivityEvent").observeForever(imgObserver = o -> {
                String collect = (String)o;
                // Values posted earlier, or by anything other than upimgfile, are ignored unless
                // the flag is set; resetting it first means one posted id causes one attach call.
                if(imgaction){
                    imgaction = false;
                    // The reply comes back as event 6, which only shows a success or failure
                    // toast.
                    FarmHttpRequest.supplementfarmimg(
                            Long.parseLong(collect),
                            Long.parseLong(oid),
                            6,
                            PictureActivity.this);
                }
            });
        });

        intent = getIntent();
        oid = intent.getStringExtra("oid");
        type = intent.getIntExtra("type",0);

        // The activity must be started with the "imgs" extra, as createIntent does; the list is
        // copied into an array for the adapter.
        ArrayList<String> imgs = intent.getStringArrayListExtra("imgs");
        imglist = new String[imgs.size()];
        for(int z=0;z<imgs.size();z++){
            imglist[z] = imgs.get(z);
        }
        // imglist must exist before initView, which builds the adapter and dots from it, and
        // initView must run before initData, which sets text on those views.
        getLocationPoint();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked because the observer is assigned only when the posted registration has run.
        if (imgObserver != null) {
            LiveDataBus.getInstance("PictureActivityEvent").removeObserver(imgObserver);
        }
    }

    public void initView() {
        tvtobuy = findViewById(R.id.tvtobuy);
        tvtochat = findViewById(R.id.tvtochat);
        closeaction = findViewById(R.id.closeaction);
        useravatar = findViewById(R.id.useravatar);
        tvfans = findViewById(R.id.tvfans);
        tvreadTotal = findViewById(R.id.tvreadTotal);
        tvcontent = findViewById(R.id.tvcontent);
        tvwhere = findViewById(R.id.tvwhere);
        tvtobuy = findViewById(R.id.tvtobuy);
        tvgotopinglen = findViewById(R.id.tvgotopinglen);
        viewPager = findViewById(R.id.viewpager);
        myViewPagerAdapter = new MyViewPagerAdapter(PictureActivity.this, imglist);
        viewPager.setAdapter(myViewPagerAdapter);
        points = findViewById(R.id.points);
        addcomment = findViewById(R.id.addcomment);
        comment_content = findViewById(R.id.comment_content);
        ivfengxiang = findViewById(R.id.ivfengxiang);
        tvcomment_content = findViewById(R.id.tvcomment_content);
        addframimage = findViewById(R.id.addframimage);
        // Adds one 20x20 dot per image with a 10-pixel left margin; the dots are indexed in the
        // same order as the pages.
        for (int i = 0; i < imglist.length; i++) {
            ImageView imageView = new ImageView(PictureActivity.this);
            imageView.setBackgroundResource(R.drawable.point_back);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
            layoutParams.leftMargin = 10;
            imageView.setLayoutParams(layoutParams);
            points.addView(imageView);
        }
        // Lights the first dot to match page 0; with an empty image list there would be no child
        // at index 0.
        points.getChildAt(0).setBackgroundResource(R.drawable.point_white);
        viewPager.setCurrentItem(0);

        tvcomment_content.setOnClickListener(this);
        closeaction.setOnClickListener(this);
        tvfans.setOnClickListener(this);
        tvgotopinglen.setOnClickListener(this);
        tvtochat.setOnClickListener(this);
        addcomment.setOnClickListener(this);
        tvtobuy.setOnClickListener(this);
        ivfengxiang.setOnClickListener(this);
        tvwhere.setOnClickListener(this);
        addframimage.setOnClickListener(this);
    }

    public void initData(){
        // An essay hides the location and buy buttons and loads itself as event 1; a farm loads
        // its details as event 2 and asks for products as event 3.
        switch (type){
            case 0:
                tvwhere.setVisibility(View.GONE);
                tvtobuy.setVisibility(View.GONE);
                FarmHttpRequest.getEssaybyid(Long.parseLong(oid), 1, PictureActivity.this);
                break;
            case 1:
                FarmHttpRequest.getFarmByid(oid, 2, PictureActivity.this);
                FarmHttpRequest.cheackfarmhaveproduct(oid,3,PictureActivity.this);
                break;
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // The modulo keeps the dot index inside the dot row; for example, with 3 images,
                // position 4 maps to dot 1. The dots are updated on every scroll callback, not
                // only on page selection.
                int newposition = i % imglist.length;
                points.getChildAt(prePosition).setBackgroundResource(R.drawable.point_back);
                points.getChildAt(newposition).setBackgroundResource(R.drawable.point_white);
                prePosition = newposition;
            }

            @Override
            public void onPageSelected(int position) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Requested for both types; event 5 fills loginuser.
        FarmHttpRequest.getLoginUserInfo(5,PictureActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.addframimage:
                // Adding pictures is offered only for farms; the picker allows 1 to 4 images and
                // returns with request code 188, which onActivityResult matches.
                if(this.type == 1){
                    PictureSelector.create(this)
                            .openGallery(PictureMimeType.ofImage())
                            .maxSelectNum(4)                                                             //最大图片选择数量
                            .minSelectNum(1)                                                            //最小选择数量
                            .imageSpanCount(4)
                            .selectionMode(PictureConfig.MULTIPLE)                                      //多选 or 单选
                            .forResult(188);
                }

                break;
            case R.id.tvwhere:
                // Each package check scans every installed package, and the list of choices is
                // built only from the apps found.
                boolean baiduMapInstalled = isAvilible("com.baidu.BaiduMap");
                boolean gaodeMapInstalled = isAvilible("com.autonavi.minimap");

                if (gaodeMapInstalled || baiduMapInstalled) {
                    List<ItemObject> items = new ArrayList<>();
                    if (isAvilible("com.baidu.BaiduMap")) {
                        items.add(new ItemObject(1L, "百度地图导航"));
                    }
                    if (isAvilible("com.autonavi.minimap")) {
                        items.add(new ItemObject(2L, "高德地图导航"));
                    }
                    // Both choices read coordinates from farm, so this relies on event 2 having
                    // already arrived.
                    FarmItemDialog choice = new FarmItemDialog(PictureActivity.this, items, "选择导航工具", 1, new FarmItemDialog.OnDialogItemClickListener() {
                        @Override
                        public void onDialogItemClick(int position, int tag, ItemObject object) {
                            // Item id 1 is the Baidu entry; farm coordinates are passed on as
                            // stored.
                            if (object.getId() == 1L) {
                                openBaiduMap(
                                        Double.parseDouble(farm.getLat()),
                                        Double.parseDouble(farm.getLon()),
                                        farm.getFramName()
                                );
                            }
                            if (object.getId() == 2L) {
                                // Item id 2 is the AMap entry; farm coordinates go through
                                // GPSUtil.bdToGaoDe first, and the two result values are passed to
                                // openGaoDeMap in reverse order.
                                double[] gps84_to_gcj02 = GPSUtil.bdToGaoDe(
                                        Double.parseDouble(farm.getLat()),
                                        Double.parseDouble(farm.getLon())
                                );
                                openGaoDeMap(
                                        gps84_to_gcj02[1],
                                        gps84_to_gcj02[0],
                                        "我们去郊游",
                                        farm.getFramName());
                            }

                        }
                    });
                    choice.show();
                } else {
                    // Neither map app is installed, so only a toast tells the user to install one.
                    CommonUtil.showShortToast(getBaseContext(), "该应用需要安装百度地图或者高德地图,才能提供该服务，请先下载安装该应用");
                    return;
                }
                break;
            case R.id.tvfans:
                // Sends a like as event 3, using kind 2 for essays and 1 for farms, and raises the
                // shown count at once without waiting for the reply, e.g. "12" becomes "13".
                if(type == 0){
                    FarmHttpRequest.fansforessay(2, oid, 3, PictureActivity.this);
                    // The label must hold a plain integer; it is filled from the server's count or
                    // defaulted to "0".
                    int fans = Integer.parseInt(tvfans.getText().toString());
                    fans++;
                    tvfans.setText(String.valueOf(fans));
                }
                if(type == 1){
                    FarmHttpRequest.fansforessay(1, oid, 3, PictureActivity.this);
                    int fans = Integer.parseInt(tvfans.getText().toString());
                    fans++;
                    tvfans.setText(String.valueOf(fans));
                }

                break;
            case R.id.tvcomment_content:
                comment_content.setVisibility(View.VISIBLE);
                tvcomment_content.setVisibility(View.GONE);
                break;
            case R.id.addcomment:
                String context = comment_content.getText().toString();
                // Only an exactly empty string is rejected; text made of spaces is still sent.
                if (!context.equals("")) {
                    // The reply arrives as event 4, which clears the input once the server keeps the comment.
                    FarmHttpRequest.addComment(this.oid, "0", comment_content.getText().toString(), 2, 4, PictureActivity.this);
                } else {
                    CommonUtil.showShortToast(getBaseContext(), "评论内容不能为空");
                }
                break;
            case R.id.tvgotopinglen:
                // Opens the full comment list for this id.
                CommonUtil.toActivity(PictureActivity.this, CommentActivty.createIntent(getBaseContext(), 0, "", "", oid));
                break;
            case R.id.tvtochat:
                // uid is empty until event 1 or 2 has set it.
                CommonUtil.toActivity(PictureActivity.this, ChartActivity.createIntent(getBaseContext(), uid, ""));
                break;
            case R.id.tvtobuy:
                CommonUtil.toActivity(PictureActivity.this, ShopingActivity.createIntent(getBaseContext(), oid));
                break;
            case R.id.closeaction:
                finish();
                break;
            case R.id.ivfengxiang:
                    // Shares as a WeChat mini program; nothing happens while farm is null.
                    this.fengxinagwx();
                break;
        }
    }

    /**
     * Gets every installed package name and checks whether the given one is among them; a null
     * package list yields false.
     */
    private boolean isAvilible(String packageName) {
        PackageManager packageManager = super.getBaseContext().getPackageManager();
        //获取手机系统的所有应用包名，如果一个包名相同则返回true
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        //存储所有应用
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String n = pinfo.get(i).packageName;
                pName.add(n);
            }
        }
        return pName.contains(packageName);
    }

    /**
     * Opens the AMap app through its URI scheme; the first two arguments end up in the "lon" and
     * "lat" query parameters, and appname becomes the point name.
     */
    private void openGaoDeMap(double lon, double lat, String pointname, String appname) {
        try {
            Intent intent = Intent.getIntent("androidamap://viewMap?sourceApplication=" + "XX" +
                    "&poiname=" + appname +
                    "&lat=" + lat +
                    "&lon=" + lon +
                    "&dev=0");
            CommonUtil.toActivity(PictureActivity.this, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the Baidu map app for driving directions from the stored device position to the farm.
     */
    private void openBaiduMap(double farmLat, double farmLon, String pointname) {

        try {
            String lat = this.lat;
            String lon = this.lon;
            // Double.parseDouble throws on a null field, so without a location this step fails and
            // the catch below stops the launch.
            double[] doubles = {Double.parseDouble(lon), Double.parseDouble(lat)};
            Intent intent = Intent.getIntent("intent://map/direction?" +
                    "origin=latlng:" + String.valueOf(doubles[0]) + "," + String.valueOf(doubles[1]) + "|name:我的位置" +
                    "&destination=latlng:" + farmLon + "," + farmLat + "|name:" + pointname +
                    "&mode=driving&" +
                    "referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            CommonUtil.toActivity(PictureActivity.this, intent);
            Log.e("GasStation", "百度地图客户端已经安装");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the device position as a "lon,lat" string and keeps it only when the first field is
     * not "0"; the other values computed here are not stored.
     */
    public void getLocationPoint() {
        LocationUtils locationUtils = new LocationUtils();
        String users = locationUtils.getLocations(super.getBaseContext());
        String[] split = users.split(",");
        // The non-short-circuit & evaluates both sides; the second field is then read as the
        // latitude.
        if (split.length > 0 & !split[0].equals("0")) {
            this.lon = split[0];
            this.lat = split[1];
            String address = locationUtils.convertAddress(super.getBaseContext(), Double.parseDouble(lon), Double.parseDouble(lat));
            String[] cityarea = address.split(",");
            // The raw GPS values are converted and passed through GPSUtil.retain6, and the results
            // overwrite the fields, so openBaiduMap uses the converted position.
            double[] gps84 = GPSUtil.gps84_To_bd09(Double.parseDouble(lon), Double.parseDouble(lat));
            lon = String.valueOf(GPSUtil.retain6(gps84[0]));
            lat = String.valueOf(GPSUtil.retain6(gps84[1]));
            String phoneModel = DeviceInfoModel.getInstance().getPhoneModel();
            String token = DataKeeper.getRootSharedPreferences().getString("token", "0");
            if (token.equals("0")) {
            }
        }
    }

    /**
     * Shares the farm page to the WeChat timeline, but only when a logged-in user with a WeChat
     * openid is known; farm must already be loaded.
     */
    private void showFxItemDialog() {

        if (loginuser == null) {
            CommonUtil.showShortToast(super.getBaseContext(), "您还没有登录");
            return;
        }
        // A user who is logged in without an openid gets a toast asking for WeChat login and
        // nothing is sent.
        if (loginuser.getOpenid() == null || loginuser.getOpenid().equals("")) {
            CommonUtil.showShortToast(super.getBaseContext(), "请使用微信登录");
        } else {
            //创建网页分享对象
            String url = String.format("http://www.app.example/mobilepage/shop?fid=%s", farm.getId());
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            //创建消息对象
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = farm.getFramName() + farm.getGeneral();
            msg.description = farm.getGeneral();

            // The thumbnail comes from the first gallery image, loaded in the background; the
            // request is sent only once the bitmap is ready.
            String href = this.imglist[0];

            Glide.with((Context) super.getBaseContext())
                    .asBitmap()
                    .load(href)                          //加载图片
                    .thumbnail(0.05f)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // The image is scaled to a fixed 200x200 before conversion to bytes
                            // for the message thumbnail.
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(resource, 200, 200, true);
                            byte[] bytes = CommonUtil.bmpToByteArray(thumbBmp, false);
                            msg.thumbData = bytes;
                            //初始化WXAPI
                            api = WXAPIFactory.createWXAPI(PictureActivity.super.getBaseContext(), "YOUR_WECHAT_APP_ID");
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = msg;
                            // Timeline scene, with the user's openid attached to the request.
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            req.userOpenId = loginuser.getOpenid();
                            //发起请求
                            api.sendReq(req);
                        }
                    });
        }
    }

    /**
     * Shares the farm as a WeChat mini program card to a chat; farm is assigned only by event 2,
     * which initData requests only for type 1, so essays return here.
     */
    public void fengxinagwx() {

        if (farm == null) {
            return;
        }
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        String url = String.format("http://www.app.example/mobilepage/shop?fid=%s", farm.getId());

        miniProgramObj.webpageUrl = url;                   //兼容低版本
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;               // 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "YOUR_MINIPROGRAM_ORIGINAL_ID";     // 小程序原始id
        miniProgramObj.path = "/pages/picdisplay/picdisplay?id=" + farm.getId();            //小程序页面路径
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = String.format("我们去郊游分享给您%s", farm.getFramName());                  // 小程序消息title
        msg.description = String.format("我们去郊游分享给您%s", farm.getFramName());            // 小程序消息desc
        String href = this.imglist[0];

        // The send happens in the Glide callback, so if the image never loads, nothing is shared.
        Glide.with(super.getBaseContext())
                .asBitmap()
                .load(href)                          //加载图片
                .thumbnail(0.05f)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(resource, 200, 200, true);
                        byte[] bytes = CommonUtil.bmpToByteArray(thumbBmp, false);
                        msg.thumbData = bytes;
                        //初始化WXAPI
                        api = WXAPIFactory.createWXAPI(PictureActivity.super.getBaseContext(), "YOUR_WECHAT_APP_ID");
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        // Chat scene; the transaction id is the current time in milliseconds.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        //发起请求
                        api.sendReq(req);
                    }
                });
    }



    /**
     * Routes every server reply by the event number given at request time; a body that does not
     * parse to an object is dropped, and the exception argument is not read.
     */
    @Override
    public void onHttpResponse(int eventName, String data, Exception e) {
        JSONObject jobj = JSON.parseObject(data);
        if (jobj == null) {
            return;
        }
        switch (eventName) {
            case 1:
                JSONObject data2 = jobj.getJSONObject("data");
                Log.d(TAG, jobj.getString("data"));
                String userAvatar1 = data2.getString("userAvatar");
                String likeCount1;
                // A missing count is shown as "0" so the label always holds a number that the like
                // click can parse.
                if (data2.getString("likeCount") == null) {
                    likeCount1 = "0";
                } else {
                    likeCount1 = data2.getString("likeCount");
                }
                String readCount1;
                if (data2.getString("readCount") == null) {
                    readCount1 = "0";
                } else {
                    readCount1 = data2.getString("readCount");
                }
                String content1 = data2.getString("content");
                // The essay's author becomes the chat target.
                this.uid = data2.getString("createdUser");
                essay = new Essay();
                essay.setUserAvatar(userAvatar1);
                essay.setLikeCount(likeCount1);
                essay.setReadCount(readCount1);
                essay.setContent(content1);
                String href = String.format("%s/%s", "https://www.app.example/downloadthumbImage", essay.getUserAvatar());
                Log.e(TAG, href);
                // Glide.with(this) ties the avatar load to this activity.
                Glide.with(this)
                        .asBitmap()
                        .load(href)                          //加载图片
                        .thumbnail(0.05f)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                useravatar.setImageBitmap(resource);                  //设置Bitmap
                            }
                        });
                tvcontent.setText(essay.getContent());
                tvfans.setText(essay.getLikeCount());
                tvreadTotal.setText(essay.getReadCount());
                break;
            // Farm details: builds the Farm object that the navigation and share actions need,
            // fills the labels and loads the avatar.
            case 2:
                JSONObject data3 = jobj.getJSONObject("data");
                Log.d(TAG, data3.toString());
                farm = new Farm();
                farm.setFramName(data3.getString("framName"));
                farm.setId(data3.getLong("id"));
                farm.setUserAvatar(data3.getLong("userAvatar"));
                String likeTotal = data3.getString("likeTotal");
                // Null or empty like totals become "0"; readTotal is set as received.
                farm.setLikeTotal(likeTotal == null || likeTotal.isEmpty() ? "0" : likeTotal);
                farm.setReadTotal(data3.getString("readTotal"));
                farm.setGeneral(data3.getString("general"));
                farm.setLon(data3.getString("lon"));
                farm.setLat((data3.getString("lat")));
                tvcontent.setText(farm.getGeneral());
                tvfans.setText(farm.getLikeTotal());
                tvreadTotal.setText(farm.getReadTotal());
                // The farm's creator becomes the chat target.
                this.uid = data3.getString("createdUser");
                String href1 = String.format("%s/%s", "https://www.app.example/downloadthumbImage", farm.getUserAvatar());
                Glide.with(this)
                        .asBitmap()
                        .load(href1)                          //加载图片
                        .thumbnail(0.05f)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                useravatar.setImageBitmap(resource);                  //设置Bitmap
                            }
                        });


                break;
            case 4:
                // Any code other than "200" keeps the typed comment so it can be sent again.
                if (!"200".equals(jobj.getString("code"))) {
                    CommonUtil.showShortToast(super.getBaseContext(),"评论失败，请重试");
                    break;
                }
                comment_content.setText("");
                CommonUtil.showShortToast(super.getBaseContext(),"成功添加评论");
                break;
            // Both the product check and like replies use event 3; a code of "100" hides the buy
            // button.
            case 3:
                String code = jobj.getString("code");
                if(code.equals("100")){
                    tvtobuy.setVisibility(View.GONE);
                }
                break;
            // On any other code loginuser stays null and the share checks treat the user as not
            // logged in.
            case 5:
                String code2 = jobj.getString("code");
                if (code2.equals("200")) {
                    JSONObject dataobj = jobj.getJSONObject("data");
                    Log.d(TAG, dataobj.toString());
                    loginuser = new ImUser();
                    loginuser.setId(dataobj.getLong("id"));
                    loginuser.setOpenid(dataobj.getString("openid"));
                    loginuser.setAvatar(dataobj.getLong("avatar"));
                    loginuser.setName(dataobj.getString("name"));
                }
                break;
            // Result of linking an uploaded image to the farm.
            case 6:
                CommonUtil.showShortToast(super.getBaseContext(),"200".equals(jobj.getString("code")) ? "成功添加图片" : "添加图片失败");
                break;
        }
    }

    /**
     * Handles the picker result: files at or below 1000 KB are uploaded as they are, larger ones
     * are scaled down first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia item : selectList){
                        try {
                            File file = new File(item.getPath());
                            long fileSize = file.length();
                            double sizekb = (double) fileSize / 1024;
                            // Size in KB is bytes divided by 1024; for example, 1,536,000 bytes is
                            // 1500 KB, which is over 1000, so that image is scaled down.
                            if (!(sizekb > 1000)) {
                                upimgfile(file);
                            } else {
                                // 大于1000KB的图片先缩放到最长边720像素再上传
                                Uri fullPhotoUri = FileParseUtils.getImageContentUri(super.getBaseContext(), file);
                                if (fullPhotoUri == null) {
                                    // A null Uri returns from the whole method, so the remaining
                                    // items in this pick are not uploaded.
                                    return;
                                }
                                Bitmap bitmap;
                                try (InputStream in = getContentResolver().openInputStream(fullPhotoUri)) {
                                    bitmap = BitmapFactory.decodeStream(in);
                                }
                                int height = bitmap.getHeight();
                                int width = bitmap.getWidth();
                                // The longer side sets the scale, so both sides end up at or below
                                // 720 pixels.
                                int image_max = height > width ? height : width;

                                // For a 3000x2000 image, scal is 720/3000 = 0.24, giving 720x480;
                                // a smaller image would be scaled up by the same formula.
                                double scal = (double) 720 / image_max;

                                int scal_width = (int) ((double) bitmap.getWidth() * scal);
                                int scal_height = (int) ((double) bitmap.getHeight() * scal);
                                bitmap = Bitmap.createScaledBitmap(bitmap, scal_width, scal_height, true);
                                Bitmap finalBitmap = bitmap;
                                // The scaled bitmap is written to a file so it can be uploaded
                                // like a small original.
                                File outputFile = FileParseUtils.bitmapToFile(finalBitmap, super.getBaseContext());
                                upimgfile(outputFile);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
            }
        }
    }

    /**
     * 上传补充的农场图片
     *
     * @param outputFile 输出文件
     */
    private void upimgfile(File outputFile) {
        // Uploads asynchronously through OkHttp; on success the server's id starts the attach step
        // in the observer registered in onCreate, which sends it as event 6.
        FarmHttpRequest.upsupplementfarmimg(outputFile, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                android.util.Log.d("文件上传", "服务器连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String uuid;
                try {
                    // The "data" field must parse as a long; a null body, bad JSON or a
                    // non-numeric id all throw RuntimeException and end the upload quietly with a
                    // log line.
                    uuid = String.valueOf(Long.parseLong(com.alibaba.fastjson.JSON.parseObject(response.body().string()).getString("data")));
                } catch (RuntimeException e) {
                    android.util.Log.d("文件上传", "服务器返回数据无效");
                    return;
                }
                // This runs on an OkHttp worker thread. Flag and id are handed to the observer in one
                // main-thread step, so each upload of a multiple pick attaches its own id.
                runOnUiThread(() -> {
                    // The flag must be set before setValue, since the observer checks it when the
                    // value is delivered.
                    imgaction = true;
                    LiveDataBus.getInstance("PictureActivityEvent").setValue(uuid);
                });
            }
        });
    }
}

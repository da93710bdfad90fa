/*
 * Builds a screen for creating or editing a chat room group with a name, a description, an avatar
 * image and the device location. The "gid" extra picks the mode: a non-zero id loads the existing
 * group to prefill the form and saves through editGroup, while zero creates one through addGroup.
 * The avatar passes from picker to cropper to upload. The uploaded image id lands in the shared
 * groupavatar field and is also sent as a local broadcast, which this activity's own receiver
 * turns into a thumbnail. The submit button refuses to send until name, description and
 * groupavatar are all non-empty.
 */
package com.cyremex.weareouting.activity;

import zuo.biao.library.ui.CutPictureActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.model.JimGroup;
import com.cyremex.weareouting.util.GPSUtil;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.util.LocationUtils;
import com.cyremex.weareouting.util.MyLocalReceiver;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import com.cyremex.weareouting.util.StringUtil;

/**
 * One activity serves both create and edit, switching on gid.
 */
public class AddGroupActivity extends BaseActivity {
    /**
     * The id travels as a String extra and onCreate parses it with Long.parseLong, so it must be a
     * numeric string; "0" opens the screen in create mode.
     */
    public static Intent createIntent(Context context, String gid) {
        return new Intent(context, AddGroupActivity.class)
                .putExtra("gid", gid);
    }

    private EditText chat_house_name;
    private EditText chat_house_desc;
    private TextView topbar_title;
    private TextView tvacer;
    /**
     * Zero means create mode; any other value is the id of the group being edited.
     */
    private long gid = 0;
    private ImageView selectimage;
    private Button lladdGroup;
    /**
     * city, lon, lat and uaddress are filled by initData; lon and lat are sent with the group on
     * submit.
     */
    private String city;
    private String lon;
    private String lat;
    private String uaddress;
    private PopupWindow pop;

    /**
     * Request code for the crop screen; the gallery and camera pickers use 188 instead.
     */
    private static final int REQUEST_TO_CUT_PICTURE = 21;

    private LocalBroadcastManager localBroadcastManager;
    private MyLocalReceiver myLocalReceiver;
    private IntentFilter intentFilter;
    /**
     * Holds the server-side image id of the avatar; it stays empty until an upload succeeds or
     * edit mode loads the existing group, and submit is blocked while it is empty.
     */
    private String groupavatar="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        intent = getIntent();
        // initView needs gid to choose between create and edit, so it is parsed first.
        gid=Long.parseLong(intent.getStringExtra("gid"));
        // initView runs before initData because initData writes into tvacer, which initView looks
        // up.
        initView();
        initData();
        initEvent();

        localBroadcastManager= LocalBroadcastManager.getInstance(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(context); //实例化本地广播器对象
        myLocalReceiver=new MyLocalReceiver();
        // When the upload broadcast arrives, the listener builds a 100x100 thumbnail URL from the
        // "imgid" extra and loads it as a bitmap into selectimage.
        myLocalReceiver.addWinListener(new MyLocalReceiver.WinEvent() {
            @Override
            public void DoEvent(Context context, Intent intent) {
                String imgId=intent.getStringExtra("imgid");
                String src=String.format("%s/%s?size=100x100", "http://www.imageserver.example/downloadImage",imgId);
                Log.d("111", src);
                Glide.with(context)
                        .asBitmap()
                        .load(src)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                selectimage.setImageBitmap(resource);
                            }
                        });
            }
        });
        intentFilter=new IntentFilter();
        // This action string must match the one set on the intent sent after an upload in
        // onActivityResult.
        intentFilter.addAction("CHAR_HOUSE_IMAGE");//设置要接收的广播消息
        // The receiver registered here is released in onDestroy.
        localBroadcastManager.registerReceiver(myLocalReceiver,intentFilter);
        //添加接收广播的意图
    }

    @Override
    public void initView() {

        chat_house_name = findView(R.id.chat_house_name);
        chat_house_desc = findView(R.id.chat_house_desc);
        topbar_title = findView(R.id.topbar_title);
        tvacer = findView(R.id.tvacer);
        // Checks run in order (name, description, avatar), and the first empty one shows its toast
        // and stops the submit.
        lladdGroup = findView(R.id.lladdGroup, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chat_house_name.getText().toString().equals("")) {
                    showShortToast("聊天室名不能为空");
                    return;
                }
                if (chat_house_desc.getText().toString().equals("")) {
                    showShortToast("聊天室名描述不能为空");
                    return;
                }
                if (groupavatar.equals("")) {
                    showShortToast("聊天室图片不能为空");
                    return;
                }

                // Edit mode sends the group with its id through editGroup; create mode sends the
                // same fields without an id through addGroup.
                if(gid!=0){
                    JimGroup jimGroup= new JimGroup();
                    jimGroup.setId(gid);
                    jimGroup.setLon(lon);
                    jimGroup.setLat(lat);
                    jimGroup.setGroupAvatar(groupavatar);
                    jimGroup.setGroupName(chat_house_name.getText().toString());
                    jimGroup.setGroupDescribe(chat_house_desc.getText().toString());
                    HttpRequest.editGroup(jimGroup, 10, new OnHttpResponseListener() {
                        @Override
                        public void onHttpResponse(int i, String s, Exception e) {
                            // The screen closes only when the reply parses to a non-null object
                            // whose "code" is "200"; any other reply leaves the form open with no
                            // message.
                            JSONObject json=JSON.parseObject(s);
                            if(json!=null && "200".equals(json.getString("code"))){
                                showShortToast("成功修改聊天室");
                                finish();
                            }
                        }
                    });

                }else {
                    JimGroup jimGroup= new JimGroup();
                    jimGroup.setLon(lon);
                    jimGroup.setLat(lat);
                    jimGroup.setGroupAvatar(groupavatar);
                    jimGroup.setGroupName(chat_house_name.getText().toString());
                    jimGroup.setGroupDescribe(chat_house_desc.getText().toString());

                    HttpRequest.addGroup(jimGroup, 0, new OnHttpResponseListener() {
                        @Override
                        public void onHttpResponse(int i, String s, Exception e) {
                            JSONObject json=JSON.parseObject(s);
                            if(json!=null && "200".equals(json.getString("code"))){
                                showShortToast("成功添加聊天室");
                                finish();
                            }
                        }
                    });
                }

            }
        });


        // In edit mode the title and button text change and the group is fetched by id. Filling
        // groupavatar from the reply lets the user save without picking a new picture.
        if (gid!=0){
            topbar_title.setText("修改聊天室");
            lladdGroup.setText("保存修改");
            HttpRequest.getGroupByid(String.valueOf(gid), 100, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int i, String s, Exception e) {
                    JSONObject json= JSON.parseObject(s);
                    if(json!=null && "200".equals(json.getString("code"))){
                        JSONObject odata=json.getJSONObject("data");
                        // The name, avatar id and description are read from the "data" object and
                        // shown in the form, and the avatar thumbnail is loaded like an uploaded
                        // one.
                        String groupName=odata.getString("groupName");
                        groupavatar=odata.getString("groupAvatar");
                        String groupDescribe=odata.getString("groupDescribe");
                        chat_house_name.setText(groupName);
                        chat_house_desc.setText(groupDescribe);
                        String src=String.format("%s/%s?size=100x100","http://www.imageserver.example/downloadImage",groupavatar);
                        Log.d("111",src);
                        Glide.with(context)
                                .asBitmap()
                                .load(src)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        selectimage.setImageBitmap(resource);
                                    }
                                });
                    }
                }
            });
        }

        // Tapping the image opens the album/camera/cancel sheet.
        selectimage = findView(R.id.selectimage, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPop();
            }
        });
    }

    @Override
    public void initData() {
        // getLocations returns a comma-separated string, read here as longitude then latitude; for
        // example "116.40,39.90" gives lon "116.40" and lat "39.90".
        LocationUtils lu = new LocationUtils();
        String address = lu.getLocations(context);
        String[] adrs = address.split(",");

        if (adrs.length > 0) {
            lon = adrs[0];
            lat = adrs[1];

            android.util.Log.d("转换前", String.format("%s:%s", lon, lat));
            lu.convertAddress(context, Double.parseDouble(lon), Double.parseDouble(lat));
            // Reverse geocoding picks the branch: a found Address gives a detailed label and
            // converted coordinates, while null falls back to the saved user profile.
            Address iaddress = lu.getAddress(context, Double.parseDouble(lon), Double.parseDouble(lat));
            if (iaddress != null) {
                String adminArea = iaddress.getAdminArea();
                city = iaddress.getLocality();

                String SubLocality = iaddress.getSubLocality();
                String featureName = iaddress.getFeatureName();
                // The four parts are joined with no separator to make the label shown in tvacer.
                uaddress = String.format("%s%s%s%s", adminArea, city, SubLocality, featureName);
                //获得转换后的经纬度
                double[] jwd=GPSUtil.gps84_To_bd09(Double.parseDouble(lon), Double.parseDouble(lat));
                lon = String.valueOf(GPSUtil.retain6(jwd[0]));
                lat = String.valueOf(GPSUtil.retain6(jwd[1]));
                android.util.Log.d("转换后", String.format("%s:%s", lon, lat));
            } else {
                // The fallback reads the cached "userinfo" JSON from the root shared preferences
                // as an ImUser and takes its city, lon and lat, using the city alone as the label.
                ImUser iuser = JSON.parseObject(DataKeeper.getRootSharedPreferences().getString("userinfo", "")
                        , ImUser.class);
                city = iuser.getCity();
                lon = iuser.getLon();
                lat = iuser.getLat();
                uaddress = city;
            }

            tvacer.setText(uaddress);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any OK result is read as a picker result. Each selected path goes to cutPicture, and the
        // album picker allows at most one image.
        if (resultCode == RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(intent);
            for (LocalMedia localMedia : selectList) {
                cutPicture(localMedia.getPath());
            }
        }
        // A crop result carries the cropped file path in "RESULT_PICTURE_PATH", and that file is
        // uploaded with an OkHttp callback.
        if (requestCode == REQUEST_TO_CUT_PICTURE && intent != null) {
            String iPath = intent.getStringExtra("RESULT_PICTURE_PATH");
            HttpRequest.upFile(new File(iPath), new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // On a failed upload the failure is only logged, and groupavatar keeps its
                    // previous value.
                    android.util.Log.d("文件上传","服务器连接失败");
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The reply's "data" field is the new image id. It is stored in groupavatar
                    // for submit and broadcast so the receiver shows the thumbnail.
                    String data = response.body().string();
                    com.alibaba.fastjson.JSONObject js = com.alibaba.fastjson.JSON.parseObject(data);
                    String sid = js.getString("data");
                    groupavatar=sid;
                    android.util.Log.d("上传文件",String.format("文件ID%s",sid));
                    // This local intent shadows the method parameter and only carries the image id
                    // under the action the receiver listens for.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("imgid", groupavatar);
                    intent.putExtras(bundle);
                    intent.setAction("CHAR_HOUSE_IMAGE");
                    localBroadcastManager.sendBroadcast(intent);
                }
            });


        }
    }

    /**
     * Rejects paths that StringUtil.isFilePath does not accept, then opens the crop screen. The
     * output goes to DataKeeper.imagePath under a name made of "photo" and the current
     * milliseconds, and the crop result returns with REQUEST_TO_CUT_PICTURE.
     */
    private void cutPicture(String localPath) {
        if (!StringUtil.isFilePath(localPath)) {
            showShortToast("找不到图片");
            return;
        }

        String picName = "photo" + System.currentTimeMillis();
        toActivity(CutPictureActivity.createIntent(context, localPath, DataKeeper.imagePath, picName, 200), REQUEST_TO_CUT_PICTURE);
    }

    /**
     * The bottom sheet is built fresh on every call. The window is dimmed to alpha 0.5 while it
     * shows, and the dismiss listener restores 1.0.
     */
    private void showPop() {
        View bottomView = View.inflate(this, R.layout.layout_bottom_dialog, null);
        TextView mAlbum = (TextView) bottomView.findViewById(R.id.tv_album);
        TextView mCamera = (TextView) bottomView.findViewById(R.id.tv_camera);
        TextView mCancel = (TextView) bottomView.findViewById(R.id.tv_cancel);
        pop = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new ColorDrawable(00000000));
        // Being outside-touchable and focusable lets a tap outside the sheet or the back key
        // dismiss it, which also runs the alpha restore.
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        pop.setAnimationStyle(R.style.main_menu_photo_anim);
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Album and camera both start a picker with request code 188, whose result arrives
                // in onActivityResult; cancel falls through to default and only closes the sheet.
                switch (v.getId()) {
                    case R.id.tv_album:
                        //相册
                        PictureSelector.create(AddGroupActivity.this)
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(1)// 最大选择照片数量 int
                                .minSelectNum(1)// 最小选择照片数量 int
                                .imageSpanCount(4)// 每行显示个数 int
                                // 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                                .selectionMode(PictureConfig.MULTIPLE)
                                .forResult(188);
                        break;
                    case R.id.tv_camera:
                        //拍照
                        PictureSelector.create(AddGroupActivity.this)
                                .openCamera(PictureMimeType.ofImage())
                                .forResult(188);
                        break;
                    default:
                        break;
                }
                // Closing here dismisses the sheet after any of the three choices, which also
                // triggers the dismiss listener that undims the window.
                closePopupWindow();
            }
        };
        mAlbum.setOnClickListener(listener);
        mCamera.setOnClickListener(listener);
        mCancel.setOnClickListener(listener);
    }

    /**
     * The null and isShowing checks make repeated calls harmless, and clearing pop means the next
     * showPop starts from a new window.
     */
    public void closePopupWindow() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }


    @Override
    protected void onDestroy() {
        // This matches the registerReceiver call in onCreate, so broadcasts stop reaching the
        // receiver once the activity is gone.
        localBroadcastManager.unregisterReceiver(myLocalReceiver);
        super.onDestroy();
    }

    /**
     * Overrides BaseActivity's hook; all click handling is already attached in initView, so
     * nothing is added here.
     */
    @Override
    public void initEvent() {

    }
}

/*
 * Shows a profile screen in one of two modes, chosen by the "uid" extra: an empty uid shows the
 * logged-in user read from the "userinfo" JSON in shared preferences, and any other uid loads that
 * user from the server. In own-profile mode, tapping the avatar row opens a bottom popup to pick
 * or take a photo. The photo is cropped, uploaded, and its returned file id is saved as the avatar
 * on the server and in "userinfo". A local "USER_AVATAR_ACTION" broadcast is then sent, which the
 * receiver registered in onCreate catches to redraw the avatar and name. The fields uid, loginUser
 * and the inherited intent are shared by the click handler, the result handler and the network
 * callbacks.
 */
package com.cyremex.weareouting.activity;

import zuo.biao.library.ui.CutPictureActivity;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.util.MyLocalReceiver;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.util.CommonUtil;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import com.cyremex.weareouting.util.StringUtil;

/**
 * Click handling is routed through the single onClick below, which switches on the view id; only
 * views registered with this listener in initView reach it.
 */
public class PersonActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout LayHead;
    private LinearLayout layNicename;
    private TextView tvNicename;
    private TextView tvAccount;
    private LinearLayout layewm;
    private ImageView ivHead;
    /**
     * Matched in onActivityResult to recognise the cropper's result; the photo picker instead
     * reports with request code 188.
     */
    private static final int REQUEST_TO_CUT_PICTURE = 21;
    private LinearLayout llaccount;
    /**
     * Holds the displayed user, taken from preferences in own-profile mode or from the server
     * response otherwise; in other-user mode it stays null until that response arrives, which is
     * why some click cases check it.
     */
    private ImUser loginUser;
    private PopupWindow pop;
    /**
     * Keeps the uploaded file id between the avatar update request and its response, where it is
     * parsed as a long.
     */
    private String useravatar;
    private LocalBroadcastManager localBroadcastManager;
    private MyLocalReceiver myLocalReceiver;
    private IntentFilter intentFilter;
    /**
     * An empty string selects own-profile mode; every uid.equals("") test in this class depends on
     * this convention.
     */
    private String uid="";
    private TextView gotonametv;
    private Button AddUser;



    /**
     * Pass an empty string as uid to open the current user's own profile.
     */
    public static Intent createIntent(Context context,String uid ) {
        return new Intent(context, PersonActivity.class).putExtra("uid",uid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //指定当前界面的布局
        setContentView(R.layout.fm_person_activity);
         localBroadcastManager=LocalBroadcastManager.getInstance(this);
         intent = getIntent();
         // uid has to be read before initView, because initView chooses its mode from it.
         uid = intent.getStringExtra("uid");
        initView();
        initData();
        initEvent();
        myLocalReceiver = new MyLocalReceiver();

        // The event rereads "userinfo" from preferences instead of using the in-memory user,
        // because upUserAvatar saves the new avatar there before it broadcasts.
        myLocalReceiver.addWinListener(new MyLocalReceiver.WinEvent() {
            @Override
            public void DoEvent(Context context, Intent intent) {
                String userString = DataKeeper.getRootSharedPreferences().getString("userinfo",  "");
                loginUser = JSON.parseObject(userString,ImUser.class);
                // The avatar id is appended as a path segment, so an avatar of 123 loads
                // ".../downloadthumbImage/123".
                String url = String.format("%s/%s",  "http://www.media-server.example/downloadthumbImage",loginUser.getAvatar());
                Glide.with(context)
                        .asBitmap()
                        .load(url)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource,
                                                        Transition<? super Bitmap> transition) {
                                //显示图片到界面
                                ivHead.setImageBitmap(resource);
                            }
                        });

                tvNicename.setText(loginUser.getName());
            }
        });
        intentFilter = new IntentFilter();
        intentFilter.addAction("USER_AVATAR_ACTION");
        // The receiver is registered here and unregistered in onDestroy, so it only receives
        // events while this activity exists.
        localBroadcastManager.registerReceiver(myLocalReceiver,intentFilter);

    }

    @Override
    protected void onDestroy() {
        localBroadcastManager.unregisterReceiver(myLocalReceiver);
        super.onDestroy();
    }

    @Override
    public void initView() {
        // Views looked up with this as a second argument get the click listener: the head,
        // nickname, QR code, account rows and the AddUser button.
        LayHead = findView(R.id.LayHead,this);
        layNicename = findView(R.id.layNicename, this);
        layewm = findView(R.id.layewm, this);
        tvNicename = findView(R.id.tvNicename);
        tvAccount = findView(R.id.tvAccount);
        ivHead = findView(R.id.ivHead);
        llaccount = findView(R.id.llaccount, this);
        gotonametv = findView(R.id.gotonametv);
        AddUser = findView(R.id.AddUser,this);

        // In own-profile mode, the stored user JSON fills the avatar, name and account at once,
        // and the add-friend button is hidden; INVISIBLE keeps its layout space.
        if(uid.equals("")){
            AddUser.setVisibility(View.INVISIBLE);
            String userString = DataKeeper.getRootSharedPreferences().getString("userinfo", "");
            loginUser = JSON.parseObject(userString, ImUser.class);
            String url = String.format("%s/%s", "http://www.media-server.example/downloadthumbImage", loginUser.getAvatar());
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource,
                                                    Transition<? super Bitmap> transition) {
                            //显示图片到界面
                            ivHead.setImageBitmap(resource);
                        }
                    });


            tvNicename.setText(loginUser.getName());
            tvAccount.setText(loginUser.getAccount());

        }

       else {
            // In other-user mode, the account row is relabelled and the user is fetched
            // asynchronously with request code 100; the views keep their layout defaults until the
            // response arrives.
            gotonametv.setText("朋友圈动态");
            Log.d("uid===========",uid);
            HttpRequest.getUserinfobyUid(uid, 100, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                    // The body is parsed before the error check; an exception or a body that does
                    // not parse both end the callback with nothing shown.
                    JSONObject jresult = JSON.parseObject(resultJson);
                    if (e != null || jresult == null) {
                        return;
                    }
                    // The user object is read from the "data" member of the response.
                    loginUser = JSON.parseObject(jresult.getString("data"), ImUser.class);
                    if (loginUser == null) {
                        return;
                    }
                    String url = String.format("%s/%s", "http://www.media-server.example/downloadthumbImage", loginUser.getAvatar());
                    Glide.with(context)
                            .asBitmap()
                            .load(url)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource,
                                                            Transition<? super Bitmap> transition) {
                                    //显示图片到界面
                                    ivHead.setImageBitmap(resource);
                                }
                            });


                    tvNicename.setText(loginUser.getName());
                    tvAccount.setText(loginUser.getAccount());
                }
            });

        }
    }



    /**
     * Left empty; all setup happens in initView and in the receiver registration in onCreate.
     */
    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }



    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.LayHead:
                // The avatar can only be changed on the user's own profile; the click is ignored
                // otherwise.
                if(uid.equals("")) {
                    showPop();
                }
                break;
            case R.id.layNicename:
                if(uid.equals("")) {
                    // Opens the nickname editor with request code 23.
                    toActivity(EditUserNameActivty.createIntent(context, 200, "修改昵称", "请输入昵称"),23,true);
                }
                break;
            case R.id.layewm:
              // Skipped while another user's data has not loaded yet, so the QR screen always gets
              // a real id.
              if (loginUser == null) break;
              CommonUtil.toActivity(context, QRCodeActivity.createIntent(context,String.valueOf(loginUser.getId())));
                break;
            case R.id.llaccount:
               if(uid.equals("")) {
                   CommonUtil.toActivity(context, AccountActivity.createIntent(context));
               }
               else {
                   // The launching intent is reused as the broadcast: first it is sent as
                   // "GOTO_ESSAY", then the extras type 0 and uid are added and it is sent again
                   // as "ESSAY_TYPE_CHANAGE", after which this screen closes.
                   intent.setAction("GOTO_ESSAY");
                   localBroadcastManager.sendBroadcast(intent );
                   intent.putExtra("type",0);
                   intent.putExtra("uid",uid);
                   intent.setAction("ESSAY_TYPE_CHANAGE");
                   localBroadcastManager.sendBroadcast(intent );
                   finish();
               }

                break;
            case R.id.AddUser:
                if (loginUser == null) break;
                String userstring =  DataKeeper.getRootSharedPreferences().getString("userinfo","");
                ImUser selfuser = JSON.parseObject(userstring,ImUser.class);
                // Copies the displayed user's account, id, avatar and name into the QR code user
                // type and passes it as JSON to the add-friend screen.
                QRCodeActivity.userInfo _user = new QRCodeActivity.userInfo();
                _user.setAccount(loginUser.getAccount());
                _user.setUid(loginUser.getId());
                _user.setAvatar(loginUser.getAvatar());
                _user.setName(loginUser.getName());
                _user.setUid(loginUser.getId());
                String userjson =  JSON.toJSONString(_user);
                CommonUtil.toActivity(context, AddFriendActivity.createIntent(context,userjson));
            break;
        }
    }

    /**
     * Builds the bottom photo-source popup and dims the window to half opacity while it shows; the
     * dismiss listener restores full opacity, so every way of closing it undoes the dimming.
     */
    private void showPop() {
        View bottomView = View.inflate(this, R.layout.layout_bottom_dialog, null);
        TextView mAlbum = (TextView) bottomView.findViewById(R.id.tv_album);
        TextView mCamera = (TextView) bottomView.findViewById(R.id.tv_camera);
        TextView mCancel = (TextView) bottomView.findViewById(R.id.tv_cancel);

        pop = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable and focusable lets a tap outside
        // the popup dismiss it.
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = 0.5f;
        getWindow().setAttributes(attributes);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.alpha = 1f;
                getWindow().setAttributes(attributes);
            }
        });
        pop.setAnimationStyle(R.style.main_menu_photo_anim);
        //设置显示位置
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // One listener serves album, camera and cancel. The storage permission check runs first
        // for all three, and while permission is being requested it returns without closing the
        // popup.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //存储权限处理
                int writeExternalStorage = ContextCompat.checkSelfPermission(getApplication(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // The storage permission request uses request code 100.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && writeExternalStorage != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    return;
                }
                switch (view.getId()) {
                    case R.id.tv_album:
                        //选择照片
                        PictureSelector.create(PersonActivity.this)
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(1)
                                .minSelectNum(1)
                                .imageSpanCount(4)
                                .selectionMode(2)
                                .forResult(188);
                        break;
                    case R.id.tv_camera:
                        //拍照
                        if (Build.VERSION.SDK_INT >= 23) {
                            int checkPermission = ContextCompat.checkSelfPermission(context,
                                    Manifest.permission.CAMERA);
                            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(context,
                                        new String[]{Manifest.permission.CAMERA}, 123);
                                return;
                            }
                        }
                        PictureSelector.create(PersonActivity.this)
                                .openCamera(PictureMimeType.ofImage())
                                .forResult(188);

                        break;
                    default:
                        break;
                }
                // Reached after an album or camera launch or a cancel tap.
                closePopupWindow();
            }
        };
        mAlbum.setOnClickListener(listener);
        mCamera.setOnClickListener(listener);
        mCancel.setOnClickListener(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //图片选择回调
        if (resultCode == RESULT_OK) {
            // 图片、视频、音频选择结果回调
            List<LocalMedia> pictureList = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia localMedia : pictureList) {
                cutPicture(localMedia.getPath());
            }
        }

        //图片裁剪回调
        if (requestCode == REQUEST_TO_CUT_PICTURE) {
            if (data == null) return;
            String picturePath = data.getStringExtra("RESULT_PICTURE_PATH");
            //上传头像
            File file = new File(picturePath);
            // The upload runs through an OkHttp callback; a connection failure is only logged, and
            // the avatar stays unchanged.
            HttpRequest.upFile(file, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    android.util.Log.d("文件上传","服务器连接失败");

            }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A successful reply is JSON whose "data" member holds the stored file id; a
                    // non-2xx status, an unparsable body or a missing id stops the chain here.
                    if (!response.isSuccessful()) return;
                    String r =  response.body().string();
                  JSONObject jresult = JSON.parseObject(r);
                  if (jresult == null) return;
                   String filepath = jresult.getString("data");
                   if (filepath == null) return;
                    upUserAvatar(filepath);
                    android.util.Log.d("上传文件",String.format("文件ID%s",filepath));
                }
            });
        }


    }

    /**
     * Records the file id in the server profile with request code 0. It only continues when the
     * response "code" is the string "200". Then it rewrites the cached user so the avatar change
     * is kept on this device.
     */
    private void upUserAvatar(String filepath) {
        useravatar = filepath;
        HttpRequest.upUserAvatar(useravatar, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                JSONObject jresult = JSON.parseObject(resultJson);
                if (e != null || jresult == null || !"200".equals(jresult.getString("code"))) {
                    return;
                }
                SharedPreferences sharedPreferences =  DataKeeper.getRootSharedPreferences();

                String userString = sharedPreferences.getString("userinfo",  "");
                loginUser = com.alibaba.fastjson.JSON.parseObject(userString,ImUser.class);
                // The file id must be numeric here, since Long.parseLong throws on any other text.
                loginUser.setAvatar(Long.parseLong(useravatar));
                String user =   JSON.toJSONString(loginUser);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("userinfo",user);
                // commit writes synchronously, so the updated JSON is stored before the broadcast
                // below is sent.
                editor.commit();
                Intent intent = new Intent();
                // Received by this activity's own receiver and by any other local receiver
                // registered for this action.
                intent.setAction("USER_AVATAR_ACTION");
                localBroadcastManager.sendBroadcast(intent );
            }
        });
    }

    private void cutPicture(String path) {
        // A path that StringUtil.isFilePath rejects shows a toast and starts no crop.
        if (StringUtil.isFilePath(path) == false) {
            showShortToast("找不到图片");
            return;
        }
        //图片裁剪
        toActivity(CutPictureActivity.createIntent(context, path
                , DataKeeper.imagePath
                , "photo" + System.currentTimeMillis()
                , 200)
                , REQUEST_TO_CUT_PICTURE);
    }

    public void closePopupWindow() {
        // Does nothing when no popup is showing; clearing pop means the next showPop builds a
        // fresh one.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }






}

/*
 * Shows the signed-in user's profile and lets the user change the avatar or open nickname editing.
 * Loading starts with a profile request under id 1. Its reply, handled in onHttpResponse, fills
 * the shared user field, the two labels and the avatar image. An image picked from the gallery
 * returns through onActivityResult with request code 188, where it is shrunk and handed to
 * upimgfile. upimgfile uploads the image, sets it as the avatar, then posts to the "LoginEvent"
 * bus, which onCreate observes to reload the profile, so a finished avatar change refreshes the
 * screen.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.cyremex.weareouting.R;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import com.cyremex.weareouting.util.FileParseUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener  {
    private ImageView ivgoback;
    private ImageView tvuseradv;
    private TextView tvaccount;
    private TextView tvnicename;
    private String[] arraysettings;
    private ImageView ivupimg;
    /**
     * Filled only by the id 1 reply; before that arrives, the nickname handed to the editor is
     * whatever a fresh ImUser returns.
     */
    private ImUser user = new ImUser();
    private ImageView iveditusernice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        InitView();
        InitData();
        // The observer is registered from a posted task, so it attaches after onCreate returns; it
        // calls InitData on every LoginEvent, including the one upimgfile posts after an avatar
        // change.
        Handler updatemailbox = new Handler(Looper.getMainLooper());
        updatemailbox.post(() -> {
            LiveDataBus.getInstance("LoginEvent").observe(this, o -> {
                InitData();
            });
        });
    }

    private void InitView() {
        ivgoback  = findViewById(R.id.ivgoback);
        tvuseradv  = findViewById(R.id.tvuseradv);
        tvaccount  = findViewById(R.id.tvaccount);
        tvnicename  = findViewById(R.id.tvnicename);
        ivupimg  = findViewById(R.id.ivupimg);
        iveditusernice  = findViewById(R.id.iveditusernice);

        ivgoback.setOnClickListener(this);
        ivupimg.setOnClickListener(this);
        iveditusernice.setOnClickListener(this);
    }

    private void InitData() {
        // Response id 1 routes the reply to the id==1 branch of onHttpResponse.
        FarmHttpRequest.getUserinfobyUid("0",1,this);
    }

    @Override
    public void onClick(View view) {
        String token = DataKeeper.getRootSharedPreferences().getString("token", "0");
        switch (view.getId()) {
            case R.id.ivgoback:
                finish();
                break;
            case R.id.ivupimg:
                // Opens an image-only picker limited to exactly one selection; 188 must match the
                // request-code check in onActivityResult.
                PictureSelector.create(UserInfoActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(4)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(188);
                break;
            case R.id.iveditusernice:
                // Passes the nickname from the last profile reply; request code 1 is not acted on
                // in onActivityResult, which only handles 188.
                Intent intent = NicenameActive.createIntent(super.getBaseContext(),user.getName());
                CommonUtil.toActivity(UserInfoActivity.this,intent,1,false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            if(requestCode == 188){
                List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                // maxSelectNum(1) means this loop normally runs once; a null content Uri returns
                // from the whole method, skipping any later items.
                for(LocalMedia item : result){
                    try {
                        File file = new File(item.getPath());
                        long size = file.length();
                        Uri uri = FileParseUtils.getImageContentUri(super.getBaseContext(),file);
                        if (uri == null) {
                            return;
                        }
                        Bitmap bitmap;
                        // try-with-resources closes the stream even if decoding throws.
                        try (InputStream in = getContentResolver().openInputStream(uri)) {
                            bitmap =  BitmapFactory.decodeStream(in);
                        }
                        // The longer side is scaled to 360 pixels, keeping the aspect ratio: a
                        // 720x480 image gives scan 0.5 and becomes 360x240, while an image whose
                        // longer side is 180 gets scan 2.0 and is enlarged.
                        int compare = bitmap.getHeight() > bitmap.getWidth() ? bitmap.getHeight() : bitmap.getWidth();
                        double scan = (double)360 / compare;
                        int height = (int)(bitmap.getHeight() * scan);
                        int width = (int)(bitmap.getWidth() * scan);
                        // 使用scan进行调整大小
                        Bitmap adjustedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        File ffile = FileParseUtils.bitmapToFile(adjustedBitmap,super.getBaseContext());
                        // Each picked image is uploaded separately; an IOException here only
                        // prints the stack trace and moves to the next item.
                        upimgfile(ffile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void upimgfile(File bitmap) {
        FarmHttpRequest.upFile(bitmap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("文件上传", "服务器连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-success replies and unparsable bodies end silently; otherwise the "data"
                // field of the upload reply is taken as the stored file id.
                if (!response.isSuccessful()) return;
                com.alibaba.fastjson.JSONObject oj = JSON.parseObject(response.body().string());
                if (oj == null) return;
                String fileid = oj.getString("data");
                // Id 2 tags this avatar update; the inline listener, not the activity's
                // onHttpResponse, handles its reply.
                FarmHttpRequest.upUserAvatar(fileid, 2, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int i, String s, Exception e) {
                        if (e != null) {
                            Log.d("头像更新", "头像更新失败", e);
                            return;
                        }
                        // Posting LoginEvent triggers the observer set up in onCreate, which
                        // re-fetches the profile and so loads the new avatar.
                        LiveDataBus.getInstance("LoginEvent").postValue("登录成功");
                    }
                });
            }
        });
    }

    @Override
    public void onHttpResponse(int id, String response, Exception e) {
        // Only a null parse result is guarded; for id 1 the reply must contain a data object with
        // all five fields read below.
        JSONObject json =  zuo.biao.library.util.JSON.parseObject(response);
        if (json == null) {
            return;
        }
        if(id==1){
            JSONObject data = json.getJSONObject("data");
            user.setId(data.getLong("id"));
            user.setAvatar(data.getLong("avatar"));
            user.setName(data.getString("name"));
            user.setPassword(data.getString("password"));
            user.setAccount(data.getString("account"));
            tvnicename.setText("昵称:"+user.getName());
            tvaccount.setText("帐号:"+user.getAccount());
            // The numeric avatar id becomes the last path segment of the thumbnail download URL.
            String avatar = String.format("%s/%s", "https://media.example/downloadthumbImage", user.getAvatar());
            // Glide first delivers the 5% thumbnail and then the full bitmap, and both pass
            // through onResourceReady into the image view.
            Glide.with(super.getBaseContext())
                    .asBitmap()
                    .load(avatar)
                    .thumbnail(0.05f) //设置缩略图原图的百分比
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            tvuseradv.setImageBitmap(resource);
                        }
                    });
        }
    }
    /**
     * No extras are needed, because onCreate requests the profile with uid "0" on start.
     */
    public static Intent createIntent(Context mainActivity) {
        return new Intent(mainActivity,UserInfoActivity.class);
    }
}

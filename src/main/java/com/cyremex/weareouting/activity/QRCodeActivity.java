/*
 * Shows a user's QR card. The user id arrives in the launching Intent, and the profile is fetched
 * over HTTP. The avatar, the name and a QR code built from the profile are then displayed.
 * initView sends the request, and its callback loads the avatar with Glide, sets the name, shows
 * the progress view and starts a worker thread that calls setQRCode. setQRCode encodes selected
 * profile fields as JSON into a bitmap off the UI thread, then posts to the UI thread to hide the
 * progress view and show the bitmap. The bitmap is kept in a field so onDestroy can recycle it.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.WriterException;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.util.HttpRequest;
import com.zxing.encoding.EncodingHandler;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

public class QRCodeActivity extends BaseActivity implements OnBottomDragListener {
    private static final String TAG = "QRCodeActivity";
    private ImageView ivQRCodeHead;
    private TextView tvQRCodeName;
    private ImageView ivQRCodeCode;
    private View ivQRCodeProgress;

    /**
     * Written on the worker thread in setQRCode and read on the UI thread; recycled and cleared in
     * onDestroy.
     */
    private Bitmap qRCodeBitmap;

    private String userId = "";
    private ImUser loginUser;

    /**
     * The id is read back in onCreate under the same extra key; ScanActivity passes an empty
     * string here.
     */
    public static Intent createIntent(Context context, String id) {
        return new Intent(context, QRCodeActivity.class)
                .putExtra("INTENT_ID", id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_activity, this);
        intent = getIntent();
        // getStringExtra returns null when the extra is absent, which replaces the "" default.
        userId = intent.getStringExtra("INTENT_ID");

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        autoSetTitle();

        ivQRCodeHead = (ImageView) findView(R.id.ivQRCodeHead);
        tvQRCodeName = (TextView) findView(R.id.tvQRCodeName);
        ivQRCodeCode = (ImageView) findView(R.id.ivQRCodeCode);
        ivQRCodeProgress = findView(R.id.ivQRCodeProgress);
        Log.d("用户ID", userId);
        // Request code 100. The callback maps the "data" member of the response to ImUser. A
        // missing body or missing data logs and stops, leaving the name, avatar and code empty and
        // the progress view hidden.
        HttpRequest.getUserinfobyUid(userId, 100, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                JSONObject jsonObject = JSON.parseObject(resultJson);
                loginUser = jsonObject == null ? null : JSON.parseObject(jsonObject.getString("data"), ImUser.class);
                if (loginUser == null) {
                    Log.e(TAG, "getUserinfobyUid  loginUser == null >> return;");
                    return;
                }
                // The avatar URL is the thumbnail endpoint with the user's avatar value as its
                // last path segment.
                String imgurl = String.format("%s/%s", "http://www.app-server.example/downloadthumbImage", loginUser.getAvatar());
                // Loads asynchronously as a Bitmap into ivQRCodeHead, independently of QR
                // generation.
                Glide.with(context)
                        .asBitmap()
                        .load(imgurl)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                ivQRCodeHead.setImageBitmap(resource);
                            }
                        });
                tvQRCodeName.setText(loginUser.getName());
                // Stays visible until the UI step at the end of setQRCode hides it.
                ivQRCodeProgress.setVisibility(View.VISIBLE);
                // Encoding runs on a worker thread; setQRCode posts back to the UI thread itself,
                // so it may be called from any thread.
                runThread("QRCodeActivityinitData", new Runnable() {
                    @Override
                    public void run() {

                        runUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        //生成用户二维码
                        setQRCode(loginUser);
                    }
                });
            }
        });

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }


    /**
     * 初始化二维码
     */
    protected void setQRCode(ImUser user) {
        // Only a null user is rejected. Returning here skips the UI step, so the progress view
        // stays visible.
        if (user == null) {

            Log.e(TAG, "setQRCode  user == null || StringUtil.isNotEmpty(user.getPhone(), true) == false >> return;");
            return;
        }
        try {
            // The QR payload is a JSON object holding uid, account, avatar and name copied from
            // the user, so the userInfo fields decide what a scanner receives.
            userInfo contact = new userInfo();
            contact.setAccount(user.getAccount());
            contact.setUid(user.getId());
            contact.setAvatar(user.getAvatar());
            contact.setName(user.getName());
            String contactJson = JSON.toJSONString(contact);
            // The side length in pixels is twice the qrcode_size dimension; for example, a
            // dimension that resolves to 300px gives a 600x600 bitmap.
            int widthAndHeight = (int) (getResources().getDimension(R.dimen.qrcode_size) * 2);

            qRCodeBitmap = EncodingHandler.createQRCode(contactJson, widthAndHeight);

        } catch (WriterException e) {
            e.printStackTrace();

            Log.e(TAG, "initData  try {" + "Bitmap qrcode = EncodingHandler.createQRCode(contactJson, ivQRCodeCode.getWidth()); >> "
                    + "} catch (WriterException e) {" + e.getMessage());
        }

        // This also runs when encoding threw. qRCodeBitmap then holds its earlier value, which is
        // null on the first call, so the image view shows nothing.
        runUiThread(new Runnable() {

            @Override
            public void run() {
                ivQRCodeProgress.setVisibility(View.GONE);
                ivQRCodeCode.setImageBitmap(qRCodeBitmap);
            }
        });


    }


    /**
     * A bottom drag from right to left is ignored; the other direction closes the screen.
     */
    @Override
    public void onDragBottom(boolean rightToLeft) {
        if (rightToLeft) {
            return;
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The code bitmap is recycled only if it is not already recycled, then the field is
        // nulled. After that, the image view is cleared and dropped.
        ivQRCodeProgress = null;
        if (qRCodeBitmap != null) {
            if (!qRCodeBitmap.isRecycled()) {
                qRCodeBitmap.recycle();
            }
            qRCodeBitmap = null;
        }
        if (ivQRCodeCode != null) {
            ivQRCodeCode.setImageBitmap(null);
            ivQRCodeCode = null;
        }
    }

    /**
     * Serialized by JSON.toJSONString in setQRCode, so its getters determine the keys of the QR
     * payload. Renaming a getter changes what scanners read.
     */
    public static class userInfo {
        private long uid;
        private String account;
        private long avatar;
        private String name;

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public long getAvatar() {
            return avatar;
        }

        public void setAvatar(long avatar) {
            this.avatar = avatar;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}

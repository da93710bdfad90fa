/*
 * Camera QR scanner built on CaptureActivity. onCreate hands the preview surface and viewfinder to
 * init, and handleDecode forwards the decoded text to AddFriendActivity. The light button toggles
 * the torch, and the forward action opens QRCodeActivity.
 */
package com.cyremex.weareouting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.Result;
import com.cyremex.weareouting.R;
import com.zxing.activity.CaptureActivity;
import com.zxing.view.ViewfinderView;

import zuo.biao.library.interfaces.ActivityPresenter;
import com.cyremex.weareouting.util.CommonUtil;

/**
 * 扫描二维码
 **/

public class ScanActivity extends CaptureActivity implements ActivityPresenter, View.OnClickListener {
    public static final String TAG = "ScanActivity";

    public static Intent createIntent(Context context) {
        return new Intent(context, ScanActivity.class);
    }

    @Override
    public void initEvent() {
        findViewById(R.id.ivCameraScanLight).setOnClickListener(this);
    }

    //生命周期>>

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scan_activity);
        // Must follow setContentView, because both views are looked up in the layout.
        init(this, (SurfaceView) findViewById(R.id.svCameraScan), (ViewfinderView) findViewById(R.id.vfvCameraScan));

        initView();
        initData();
        initEvent();
    }

    @Override
    public void handleDecode(Result obj, Bitmap barcode) {
        String result = obj.toString();

        // The whole decoded text is passed, for example the JSON payload QRCodeActivity encodes.
        // AddFriendActivity starts before super.handleDecode runs.
        startActivity(AddFriendActivity.createIntent(context, result));

        super.handleDecode(obj, barcode);
    }

    //生命周期<<


    //用户行为监听>>


    @Override
    public void onReturnClick(View v) {
        finish();
    }

    @Override
    public void onForwardClick(View v) {
        // An empty id is passed, so QRCodeActivity requests user info for "".
        CommonUtil.toActivity(context, QRCodeActivity.createIntent(context, ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCameraScanLight:
                // Sets the torch to the opposite of its current state.
                switchLight(isOn() == false);
                break;
        }
    }
    //用户行为监听<<


    //getset

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public boolean isAlive() {
        return false;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}

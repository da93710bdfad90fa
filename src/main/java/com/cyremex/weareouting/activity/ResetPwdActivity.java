/*
 * First step of a password reset. The user enters a phone number, requests an SMS code and types
 * it in; the server validates the code, and on success ResetPwdTwoActivity opens with the phone
 * number. Clicks send request 101 (send code) or 102 (validate), and onHttpResponse dispatches on
 * those codes. After a successful send, a Timer ticks once a second on its own thread and posts
 * the tick count to mHandler, which shows a countdown on the main thread and then restores the
 * label. The label text doubles as the flag for whether a new code may be requested.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.util.StringUnit;

import java.util.Timer;
import java.util.TimerTask;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {

    private EditText txt_mobile;
    private EditText txt_code;
    private Button butNext;
    private TextView tvgetmoblecode;
    private String mobile = "";
    private String code = "";
    public Timer mTimer;
    /**
     * Created in a field initializer, so it is bound to the main thread's Looper, which lets Timer
     * ticks update views. msg.what is the tick count: count 1 shows "119秒", count 119 shows "1秒",
     * and count 120 takes the else branch, which restores the idle label, resets maxtime and
     * cancels the timer.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what < maxtime) {//在倒计时期间更新ui显示剩余时间
                tvgetmoblecode.setTextColor(Color.RED);
                tvgetmoblecode.setTextSize(14);
                tvgetmoblecode.setText(String.format("%s秒", maxtime - msg.what));

            } else {//倒计时结束恢复默认状态
                tvgetmoblecode.setTextColor(Color.parseColor("#62c8f9"));
                tvgetmoblecode.setTextSize(12);
                tvgetmoblecode.setText("获取验证码");
                maxtime = 120;
                mTimer.cancel();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Number of the next tick, reset to 1 before each countdown; maxtime below is the countdown
     * length in seconds.
     */
    private int count = 1;
    private int maxtime = 120;

    public static Intent createIntent(Context context) {
        return new Intent(context, ResetPwdActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        txt_mobile = (EditText) findView(R.id.txt_mobile);
        txt_mobile.setInputType(InputType.TYPE_CLASS_PHONE);
        txt_code = (EditText) findView(R.id.txt_code);
        txt_code.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        txt_code.setTransformationMethod(new PasswordTransformationMethod());
        butNext = (Button) findView(R.id.butNext, this);
        tvgetmoblecode = (TextView) findView(R.id.tvgetmoblecode, this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, so the mobile value is current when it is passed on
        // after validation.
        mobile = txt_mobile.getText().toString();
        code = txt_code.getText().toString();
        switch (v.getId()) {
            case R.id.butNext:
                // Sent without local checks; the result is handled under request code 102.
                HttpRequest.validmoblecode(mobile,code,102,this);
                break;
            case R.id.tvgetmoblecode:
                // A request goes out only while the label shows its idle text. During the wait for
                // the reply and during the countdown the label differs, so taps do nothing.
                if (tvgetmoblecode.getText().toString().equals("获取验证码")) {
                    if (!StringUnit.isMobilePhone(mobile)) {
                        showShortToast("输入手机号码不正确");
                        return;
                    }
                    //发送验证码
                    tvgetmoblecode.setText("己发送");
                    // The label already left its idle text, which blocks repeat taps until
                    // onHttpResponse restores it or the countdown ends.
                    HttpRequest.getMobileCode(mobile, 101, this);

                }
                break;
            default:
                break;
        }
    }


    //设置计时器
    public void timerTask() {

        // First run after 1s, then every 1s. mTimer must already be assigned, as onHttpResponse
        // does before calling. The task runs on the Timer thread and only sends messages; once
        // count passes maxtime it also cancels the timer.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (count <= maxtime) {
                    mHandler.sendEmptyMessage(count);
                } else {
                    mTimer.cancel();
                }
                count++;
            }
        }, 1000, 1000);

    }

    @Override
    protected void onDestroy() {
        // Stops the ticks and drops queued messages before super, so the handler no longer updates
        // the views of a destroyed screen.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        JSONObject jsonObject = JSON.parseObject(resultJson);
        // For an empty or unparsable reply to 101, the label is restored so the user can retry;
        // for 102 nothing is shown.
        if (jsonObject == null) {
            if (requestCode == 101) {
                tvgetmoblecode.setText("获取验证码");
            }
            return;
        }
        switch (requestCode) {
            case 101://获取验证码
                if (jsonObject.getString("code").equals("200")) {
                    //发送成功后开始倒计时
                    try {
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        // a cancelled Timer cannot be reused
                        mTimer = new Timer();
                        // Starts the new countdown from its full length.
                        count = 1;
                        timerTask();
                    } catch (IllegalStateException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    tvgetmoblecode.setText("获取验证码");
                }
                break;
            case 102:
                if(jsonObject.getString("code").equals("200")){
                    toActivity(ResetPwdTwoActivity.createIntent(context,mobile));
                }else{
                    showShortToast("验证码错误");
                }

                break;
        }
    }
}

/*
 * Lets the user type a new nickname and send it to the server. The cancel button closes the
 * screen, and submit either rejects empty text or starts the upload. The HTTP callback for request
 * code 100 reports the result, closes the screen on success and posts to the LoginEvent bus.
 */
package com.cyremex.weareouting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;

public class NicenameActive extends Activity implements View.OnClickListener, OnHttpResponseListener {
    private EditText etEditTextInfo;
    private Button btcancel;
    private Button btSubmit;
    private String content;
    /**
     * Builds the launch intent; the string goes into the content extra, which onCreate reads back
     * into the content field.
     */
    public static Intent createIntent(Context context, String content){
        return new Intent(context,NicenameActive.class)
                .putExtra("content",content);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nicename);
        Intent intent = super.getIntent();
        content = intent.getStringExtra("content");
        initView();
    }
    private void initView() {
        etEditTextInfo = (EditText) findViewById(R.id.etEditTextInfo);
        btcancel = (Button) findViewById(R.id.btcancel);
        btSubmit = (Button) findViewById(R.id.btSubmit);
        btcancel.setOnClickListener(this);
        btSubmit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btcancel:
                finish();
                break;
            case R.id.btSubmit:
                String usernameVal =etEditTextInfo.getText().toString();
                // Only the exact empty string is rejected; text made only of spaces passes the
                // check and is sent as typed.
                if(usernameVal.equals("")){
                    CommonUtil.showShortToast(super.getBaseContext(), "昵称不能为空");
                }else {
                    // Request code 100 tags this call so onHttpResponse can tell its reply apart,
                    // and this activity receives the callback.
                    FarmHttpRequest.upUserName(usernameVal,100,this);
                }
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String result, Exception exception) {
        // If the result parses to null, the callback returns without showing any message.
        JSONObject obj = JSON.parseObject(result);
        if (obj == null) {
            return;
        }
        String code = obj.getString("code");
        if(requestCode==100){
            if(!"200".equals(code)){
                CommonUtil.showShortToast(super.getBaseContext(),"修改失败");
                return;
            }
            CommonUtil.showShortToast(super.getBaseContext(),"成功修改用户昵称");
            finish();
            // Once finish() has been requested, a value is posted on the LoginEvent channel of
            // LiveDataBus so observers elsewhere can react to the changed nickname.
            LiveDataBus.getInstance("LoginEvent").postValue("登录成功");
        }


    }
}

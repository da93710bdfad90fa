/*
 * Signs a user in with phone number and password. It also closes itself when a registration has
 * already stored a token. Login sends the current position together with the credentials. A
 * code-200 reply stores token and userinfo in the root shared preferences, posts LoginEvent and
 * finishes. Other screens read those keys; LiveWatchActivity, for example, parses userinfo into
 * ImUser.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.util.LocationUtils;

import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;

/**
 * 手机号密码登录页面
 * 登录成功后保存 token 和 userinfo（ImUser 的 JSON），发出 LoginEvent 后关闭。
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {

    private EditText etmobilephone;
    private EditText etpwd;

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etmobilephone = findViewById(R.id.etmobilephone);
        etpwd = findViewById(R.id.etpwd);
        findViewById(R.id.ivgoback).setOnClickListener(this);
        findViewById(R.id.tvlogin).setOnClickListener(this);
        findViewById(R.id.tvregister).setOnClickListener(this);
        findViewById(R.id.tvforgetpwd).setOnClickListener(this);

        //手机号注册成功后已保存 token，通知已登录并关闭登录页
        LiveDataBus.getInstance("RegisterEvent").observe(this, o -> {
            // A stored token of "0", or no token at all, counts as not logged in, so a
            // RegisterEvent without a token leaves this screen open.
            if (!DataKeeper.getRootSharedPreferences().getString("token", "0").equals("0")) {
                LiveDataBus.getInstance("LoginEvent").postValue("登录成功");
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivgoback:
                finish();
                break;
            case R.id.tvregister:
                // Register and forgot-password both open LoginRegisterActivity, told apart by the
                // second argument, 0 or 1.
                CommonUtil.toActivity(this, LoginRegisterActivity.createIntent(super.getBaseContext(), 0));
                break;
            case R.id.tvforgetpwd:
                CommonUtil.toActivity(this, LoginRegisterActivity.createIntent(super.getBaseContext(), 1));
                break;
            case R.id.tvlogin:
                String mobile = etmobilephone.getText().toString();
                String pwd = etpwd.getText().toString();
                if (mobile.equals("")) {
                    CommonUtil.showShortToast(super.getBaseContext(), "登录手机号不能为空");
                    return;
                }
                if (pwd.equals("")) {
                    CommonUtil.showShortToast(super.getBaseContext(), "登录密码不能为空");
                    return;
                }
                //位置为 "经度,纬度"，没有定位时为 "0,0"
                String[] points = new LocationUtils().getLocations(super.getBaseContext()).split(",");
                // With "116.40,39.90", longitude 116.40 and latitude 39.90 are sent; without a
                // position both go as "0".
                HttpRequest.login(mobile, pwd, points[0], points[1], "", 1, this);
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
        JSONObject result = JSON.parseObject(resultJson);
        // A null parse and any non-200 code both show the wrong-credentials toast, and the screen
        // stays open.
        if (result == null || !result.getString("code").equals("200")) {
            CommonUtil.showShortToast(super.getBaseContext(), "手机号或密码错误");
            return;
        }
        JSONObject data = result.getJSONObject("data");
        // The user object is parsed into ImUser and written back as JSON, so only the fields
        // ImUser maps are stored.
        ImUser user = JSON.parseObject(data.getString("user"), ImUser.class);
        SharedPreferences.Editor editor = DataKeeper.getRootSharedPreferences().edit();
        editor.putString("token", data.getString("token"));
        editor.putString("userinfo", JSON.toJSONString(user));
        // commit writes synchronously, so the token is stored before LoginEvent observers run.
        editor.commit();

        LiveDataBus.getInstance("LoginEvent").postValue("登录成功");
        finish();
    }
}

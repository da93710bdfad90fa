/*
 * Second step of a password reset. It takes the phone number from the Intent and collects the new
 * password twice. It checks locally that the password is non-empty and that both entries match,
 * then sends an update request with code 100. A reply whose code is "200" shows a success toast
 * and opens LoginActivity; any other reply, including an unparsable one, shows a failure toast.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.util.HttpRequest;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;

public class ResetPwdTwoActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {
    private EditText txt_pwd;
    private EditText txt_pwdtwo;
    private Button buteditpwd;
    String mobile="";
    public static Intent createIntent(Context context,String mobile){
        return new Intent(context,ResetPwdTwoActivity.class).putExtra("mobile",mobile);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd_two);
        intent=getIntent();
        // Null if the screen was launched without this extra.
        mobile=intent.getStringExtra("mobile");
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        buteditpwd=(Button)findView(R.id.buteditpwd,this);
        txt_pwd = (EditText) findView(R.id.txt_pwd);
        txt_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        txt_pwd.setTransformationMethod(new PasswordTransformationMethod());
        txt_pwdtwo = (EditText) findView(R.id.txt_pwdtwo);
        txt_pwdtwo.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        txt_pwdtwo.setTransformationMethod(new PasswordTransformationMethod());
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onClick(View v) {
        String pwd=txt_pwd.getText().toString();
        String pwdtwo=txt_pwdtwo.getText().toString();
        switch (v.getId()){
            case R.id.buteditpwd:
                // Only the first field is checked for emptiness; the equality check then rejects
                // an empty second entry whenever the first is not empty.
                if(pwd.equals("")){
                    showShortToast("密码不能为空");
                    return;
                }
                if(!pwd.equals(pwdtwo)){
                    showShortToast("两次输入密码不一致");
                    return;
                }
                HttpRequest.updateuserpwd(mobile,pwd,100,this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        JSONObject jsonObject=JSON.parseObject(resultJson);
        switch (requestCode){
            case 100:
                // The null check and the literal-first equals cover a missing body and a missing
                // code alike.
                if(jsonObject != null && "200".equals(jsonObject.getString("code"))){
                    showShortToast("恭喜您成功修改密码");
                    toActivity(LoginActivity.createIntent(context));
                }else{
                    showShortToast("修改密码失败，请返回上一页面重新重置密码");
                }
                break;
        }
    }
}

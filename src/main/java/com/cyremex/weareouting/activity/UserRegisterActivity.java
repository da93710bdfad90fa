/*
 * Registers a phone account: it checks the input locally, sends a registration request, and acts
 * on the JSON reply. onCreate sets the layout, and initView binds the views and routes clicks from
 * the two buttons to onClick. Validation errors and the server outcome are written into the msg
 * TextView. A reply code of "200" clears the form and opens the login screen, and any other reply
 * shows a failure message. The reply is handled by an anonymous listener, not by this class's own
 * onHttpResponse.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.util.HttpRequest;

import zuo.biao.library.ui.BottomMenuView;
import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;

public class UserRegisterActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener, BottomMenuView.OnBottomMenuItemClickListener, OnHttpResponseListener {
    private EditText etAccount;
    private EditText etPwd;
    private EditText etPwd2;
    private Button butregister;
   private Button btu_log;
    private String city;
    private String lon;
    private String lat;
    private TextView msg;

    public static Intent createIntent(Context context) {
        return new Intent(context, UserRegisterActivity.class);
    }

    //BaseActivity
    //生命周期、onCreate<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_userregister_activity);
        initView();
        initData();

    }


    //UI显示区(操作UI)<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    @Override
    public void initView() {


        // The returned view is not kept; its clicks reach onClick through this listener.
        findView(R.id.btu_log,this);
        msg=(TextView)findView(R.id.msg);

        etAccount = (EditText) findView(R.id.etAccount);
        // The account is a phone number, so a phone keypad is requested.
        etAccount.setInputType(InputType.TYPE_CLASS_PHONE);


        etPwd = (EditText) findView(R.id.etPwd);
        etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The transformation method is what masks the typed characters.
        etPwd.setTransformationMethod(new PasswordTransformationMethod());

        etPwd2 = (EditText) findView(R.id.etPwd2);
        etPwd2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPwd2.setTransformationMethod(new PasswordTransformationMethod());

        butregister = (Button)findView(R.id.butregister,this);
    }



    //Data数据区(操作Data)<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    @Override
    public void initData() {//必须调用


    }


    //Event事件区(只要存在事件监听代码就是)<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    @Override
    public void initEvent() {


    }



    /**监听(如点击等)器
     */

    @Override
    public void onClick(View v) {
        // Only views registered with this listener reach here, and it tells them apart by id.
        switch (v.getId()) {
            case R.id.btu_log:
                toActivity(LoginActivity.createIntent(context));
                break;
            case R.id.butregister://注册
                String password = etPwd.getText().toString();
                String password2 = etPwd2.getText().toString();
                String phone = etAccount.getText().toString();
                // Checks run in order and stop at the first failure without sending anything:
                // empty phone, empty password, then mismatch; for example, "abc" and "abd" show
                // the mismatch message. Input is not trimmed, so spaces count as content.
                if (phone.equals("")) {
                    msg.setText("登录账号不能为空");
                    return;
                } else if (password.equals("")) {
                    msg.setText("登录密码不能为空");
                    return;
                } else if (!password.equals(password2)) {
                    msg.setText("您两次密码输入不一致");
                    return;
                }
                // Sends an empty first string, the phone, the password, city, lon, lat and 0; the
                // reply goes to the anonymous listener below.
                HttpRequest.register("", phone, password, city, lon, lat ,0,
                    new OnHttpResponseListener() {//可以用lambda表达式写在外面，这里简化代码
                        @Override
                        public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                            // fastjson parses the body into a map-like object whose values keep
                            // their JSON types.
                            JSONObject JB = JSON.parseObject(resultJson);
                            // a failed request yields no parsable body
                            String re = JB == null || JB.get("code") == null ? "" : JB.get("code").toString();
                            // The code is compared as text, so {"code":200} and {"code":"200"}
                            // both succeed, while {"code":500}, a missing code or an empty result
                            // give failure.
                            if (re.equals("200")) {
                                // The form is cleared before leaving, so returning here shows
                                // empty fields.
                                etPwd.setText("");
                                etPwd2.setText("");
                                etAccount.setText("");
                                msg.setText("恭喜您成功注册账号!可以使用该账号登录系统了");
                                toActivity(LoginActivity.createIntent(context));
                            } else msg.setText("注册失败");
                        }
                    });
                break;

            default:
                break;
        }
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
    }

    @Override
    public void onBottomMenuItemClick(int position) {
    }


    /**网络返回数据解析
     */


    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {

    }


}

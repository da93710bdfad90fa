/*
 * Runs phone-number registration, or password reset when launched with action 1, which only
 * changes the title and button text. onClick validates the form and sends request 1 (send SMS
 * code) or request 2 (verify code). onHttpResponse matches the request code in its switch and,
 * once the code is verified, chains request 3 (password update) itself. m_mobile and m_pwd carry
 * the submitted values from the tap to that third request, whose token is stored in shared
 * preferences before a "RegisterEvent" post and finish().
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;
import com.cyremex.weareouting.util.StringUtil;

import java.lang.reflect.Field;

/**
 * 用户手机号注册页面
 *
 */
public class LoginRegisterActivity extends AppCompatActivity implements OnHttpResponseListener, View.OnClickListener {
    //协议同意和不同意的Flag
    private boolean selectTarget = false;

    //注册或重置密码
    private int action = 0;


    //注册界面获取的参数信息
    private String m_mobile;

    /**
     * Password kept from the submit tap until the code check succeeds and request 3 sends it.
     */
    private String m_pwd;

    //用户使用协议
    private TextView educationxieyi;

    //界面布局控件
    private TextView tvtitle;

    private ImageView ivgoback;
    //发送验证码按钮
    private TextView getmovilecode;
    //注册手机号输入框
    private EditText etmobilephone;
    //注册验证码输入框
    private EditText etmobilepw;
    /**
     * New password and its repeat; the submit path requires both to be non-empty and equal.
     */
    private EditText etpwd;
    private EditText etpwdagin;
    //注册提示按钮
    private TextView tvregister;
    //是否同意协议图片
    private ImageView ivxyselect;

    private String TAG = "RegisterActivity";

    /**
     * Action 1 selects reset mode; any other value, or a missing extra (read as 0), keeps
     * registration.
     */
    public static Intent createIntent(Context context,int action){
        return new Intent(context, LoginRegisterActivity.class).putExtra("action",action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        //读取操作类型，1 表示重置密码
        action = super.getIntent().getIntExtra("action",0);
        // Must follow setContentView, because InitView finds views in this layout, and must follow
        // the action read, which decides the titles.
        InitView();




    }

    private void InitView(){
        tvtitle= findViewById(R.id.tvtitle);

        ivgoback= findViewById(R.id.ivgoback);
        getmovilecode= findViewById(R.id.getmovilecode);

        etmobilephone= findViewById(R.id.etmobilephone);
        etmobilepw= findViewById(R.id.etmobilepw);

        etpwd= findViewById(R.id.etpwd);
        etpwdagin= findViewById(R.id.etpwdagin);
        tvregister= findViewById(R.id.tvregister);

        ivxyselect= findViewById(R.id.ivxyselect);


        // The verification code field and both password fields mask their input as password text.
        etmobilepw.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etpwd.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etpwdagin.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);

        educationxieyi = findViewById(R.id.educationxieyi);


        ivgoback.setOnClickListener(this);
        getmovilecode.setOnClickListener(this);
        tvregister.setOnClickListener(this);
        ivxyselect.setOnClickListener(this);
        educationxieyi.setOnClickListener(this);

        // Only the labels change in reset mode; the submit flow below is the same for both
        // actions.
        if(action==1)
        {
            tvtitle.setText("找回重置密码");
            tvregister.setText("重置密码");

        }
    }

    @Override
    public void onClick(View v) {


        // All four fields are read on every tap, before the switch, whichever view was clicked.
        String mobile= etmobilephone.getText().toString();
        String mobilecode= etmobilepw.getText().toString();
        String pwd= etpwd.getText().toString();
        String pwdagin= etpwdagin.getText().toString();

        switch (v.getId()){
            case R.id.ivgoback:
                finish();
                break;
            case R.id.getmovilecode:

                // Empty check first, then the format check in StringUtil.isPhone; either failure
                // shows a toast and ends the tap.
                if(mobile.equals("")){
                    CommonUtil.showShortToast(super.getBaseContext(),"登录手机号不能为空");
                    return;
                }
                if (!StringUtil.isPhone(mobile)) {
                    CommonUtil.showShortToast(super.getBaseContext(),"输入手机号不正确");
                    return;
                }

                //获取验证码
                if(getmovilecode.getText().toString().equals("获取验证码")) {
                    // The button label doubles as the send guard. Once it shows the sent text,
                    // further taps only show a toast, until a failed or unparsable response to
                    // request 1 restores the original label.
                    getmovilecode.setText("验证码已发");
                    FarmHttpRequest.getMobileCode(mobile, 1, this);
                }
                else
                    CommonUtil.showShortToast(super.getBaseContext(),"验证码已发");


                break;
            case R.id.ivxyselect:


                // Toggles the agreement flag and swaps between the two drawables so the image
                // matches the flag.
                Drawable select = getResources().getDrawable(R.drawable.select_1);
                Drawable no_select = getResources().getDrawable(R.drawable.select_01);

                if(selectTarget==true)
                {
                    selectTarget=false;
                    ivxyselect.setImageDrawable(no_select);
                }
                else
                {
                    selectTarget=true;
                    ivxyselect.setImageDrawable(select);
                }

                break;

            case R.id.educationxieyi:

                //跳转到用户协议页面
                CommonUtil.toActivity(this,SecretActivity.createIntent(super.getBaseContext()));
                break;


            case R.id.tvregister:

                // Checks run in a fixed order: agreement, phone empty, phone format, code,
                // password, repeat, match. The first failure stops the tap. Only the agreement
                // failure uses a dialog instead of a toast.
                if(selectTarget==false)
                {
                    alertmsg("同意用户服务条款和隐私协议才能注册");
                    return;
                }

                if(mobile.equals("")){
                    CommonUtil.showShortToast(super.getBaseContext(),"登录手机号不能为空");
                    return;
                }

                if(!StringUtil.isPhone(mobile)){

                    CommonUtil.showShortToast(super.getBaseContext(),"输入手机号不正确");
                    return;
                }
                if(mobilecode.equals("")){
                    CommonUtil.showShortToast(super.getBaseContext(),"短信验证码不能为空");
                    return;
                }

                if(pwd.equals("")){
                    CommonUtil.showShortToast(super.getBaseContext(),"登录密码不能为空");
                    return;
                }
                if(pwdagin.equals("")){
                    CommonUtil.showShortToast(super.getBaseContext(),"二次输入密码不能为空");
                    return;
                }
                if(!pwd.equals(pwdagin)){
                    CommonUtil.showShortToast(super.getBaseContext(),"两次密码输入不一致");
                    return;
                }

                // Stored in fields because the password update is sent later, from the response
                // handler, after request 2 succeeds.
                m_mobile =mobile;
                m_pwd =pwd;
                FarmHttpRequest.validmoblecode(mobile,mobilecode,2, this);
                break;
        }

    }

    @Override
    public void onHttpResponse(int callback, String result, Exception exception) {
        // When parsing yields null, request 1 gets its send label back so the user can retry, and
        // every request shows a failure toast.
        JSONObject resultj= JSON.parseObject(result);
        if (resultj == null) {
            if (callback == 1) {
                getmovilecode.setText("获取验证码");
            }
            CommonUtil.showShortToast(super.getBaseContext(), "操作失败");
            return;
        }

        switch (callback) {

            case 1:
                // Success means the code field equals the string "200"; any other value takes the
                // failure branch.
                if(resultj.getString("code").equals("200")) {
                    CommonUtil.showShortToast(super.getBaseContext(), "验证码已经发送，请查收");

                }
                else
                {
                    getmovilecode.setText("获取验证码");
                    CommonUtil.showShortToast(super.getBaseContext(), "验证码发送失败");
                }
                break;
            case 2:
                if(resultj.getString("code").equals("200")) {

                    // A verified code chains straight to the password update as request 3, using
                    // the mobile and password saved at submit time.
                    FarmHttpRequest.updateuserpwd(m_mobile,m_pwd,3,this);

                }
                else
                {
                    CommonUtil.showShortToast(super.getBaseContext(),"验证码错误");
                }
                break;
            case 3:
                if(resultj.getString("code").equals("200")) {

                    JSONObject datajson = resultj.getJSONObject("data");

                    String token= datajson.getString("token");
                    // commit() writes the token synchronously, so it is on disk before the event
                    // is posted and the screen closes.
                    SharedPreferences.Editor editor= DataKeeper.getRootSharedPreferences().edit();
                    editor.putString("token",String.valueOf(token));
                    editor.commit();

                    // Observers of the RegisterEvent channel receive the value "0".
                    LiveDataBus.getInstance("RegisterEvent").postValue("0");
                    finish();

                }
                else{

                    CommonUtil.showShortToast(super.getBaseContext(), "操作失败");

                }
                break;

        }




    }



    //提示消息框
    public  void alertmsg(String msg) {

        // Shows msg in a dialog with one button that just cancels it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.show();

        // Reaches through AlertDialog's private mAlert controller to its mMessageView to gray the
        // message text. If either field is absent, the exception is printed and the message keeps
        // its default color.
        try {
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(alert);
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextColor(Color.GRAY);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // The positive button exists only after show(), so it is fetched here and grayed as well.
        Button positive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setTextColor(Color.GRAY);
    }





}

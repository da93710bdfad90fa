/*
 * Finishes a sign-up that starts from an outside login. The launching intent carries the profile
 * (nickname, sex, city, avatar, openId), a type of 0 or 1, and, for type 1, a uid. The user enters
 * a phone number and SMS code; request 1 sends the code and request 2 verifies it. On success the
 * profile and number go into an ImUser, which the type-specific register-login call sends as
 * request 3. Request 3's token is saved, then the activity finishes and posts to "LoginEvent".
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;
import com.cyremex.weareouting.util.StringUtil;

/**
 * 微信登录，账号待验证页面
 *
 */

public class LoginWxRegisterActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    //默认手机号
    private String mobile="";

    //默认验证码
    private String mobilecode="";

    //界面布局控件
    private TextView tvtitle;
    private ImageView ivgoback;
    private TextView getmovilecode;
    private TextView tvregister;
    private EditText etmobilephone;
    private EditText etmobilepw;

    //注册传递进来的变量
    private String nicename;
    private Integer sex;
    private String city;
    private String avatarurl;
    private String openId;
    private Integer type;

    //支付宝类型所使用的
    private String zfbuid;

    /**
     * zfbuid travels under the key "uid", which onCreate reads back into zfbuid.
     */
    public static Intent createIntent(Context context, int type,String nicename,Integer sex,String city,String avatarurl,String openId,String zfbuid){
        return new Intent(context, LoginWxRegisterActivity.class).putExtra("type",type)
                .putExtra("nicename",nicename).putExtra("sex",sex).putExtra("city",city)
                .putExtra("avatarurl",avatarurl).putExtra("openId",openId).putExtra("uid",zfbuid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_wx);

        Intent intent= super.getIntent();

        //获取微信界面所传递过来的用户信息
        nicename = intent.getStringExtra("nicename");
        // Missing sex or type extras default to 0, so a launch without a type behaves as type 0.
        sex= intent.getIntExtra("sex",0);
        city= intent.getStringExtra("city");
        avatarurl= intent.getStringExtra("avatarurl");
        openId= intent.getStringExtra("openId");

        type= intent.getIntExtra("type",0);
        zfbuid= intent.getStringExtra("uid");

        // InitView has to run before the type check below, which uses the tvtitle it finds.
        InitView();

        if(type==1)
            tvtitle.setText("支付宝注册");

    }

    private void InitView(){
        ivgoback= findViewById(R.id.ivgoback);
        etmobilephone= findViewById(R.id.etmobilephone);
        etmobilepw= findViewById(R.id.etmobilepw);
        getmovilecode= findViewById(R.id.getmovilecode);
        tvregister= findViewById(R.id.tvregister);

        tvtitle= findViewById(R.id.tvtitle);


        getmovilecode.setOnClickListener(this);
        ivgoback.setOnClickListener(this);
        tvregister.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Both inputs are copied into the fields on every tap; request 2's handler later reads
        // mobile from here when it builds the user.
        mobile = etmobilephone.getText().toString();
        mobilecode= etmobilepw.getText().toString();

        switch (v.getId()){
            case R.id.ivgoback:
                finish();
                break;

            case R.id.getmovilecode: //获取验证码
                //判断手机号是否为空
                if(mobile.equals("")){
                    CommonUtil.showShortToast(super.getBaseContext(),"登录手机号不能为空");
                    return;
                }

                if (!StringUtil.isPhone(mobile)) {
                    CommonUtil.showShortToast(super.getBaseContext(),"输入手机号不正确");
                    return;
                }

                //获取验证码
                if(getmovilecode.getText().toString().equals("获取验证码"))
                {
                    // The label acts as the send guard, as in the phone registration screen. A
                    // failed or unparsable request 1 restores it.
                    getmovilecode.setText("验证码已发");
                    FarmHttpRequest.getMobileCode(mobile, 1 , this);
                }
                else

                    CommonUtil.showShortToast(super.getBaseContext(),"验证码已经发送");

                break;

            case R.id.tvregister: //登录操作
                //验证验证码，进行注册登录
                FarmHttpRequest.validmoblecode(mobile,mobilecode,2,this);
                break;


        }
    }


    @Override
    public void onHttpResponse(int callback, String result, Exception exception) {
        JSONObject resultj= JSON.parseObject(result);
        // A null parse result resets the send label for request 1 and shows a network failure
        // toast for any request.
        if (resultj == null) {
            if (callback == 1)
                getmovilecode.setText("获取验证码");
            CommonUtil.showShortToast(super.getBaseContext(), "网络请求失败");
            return;
        }

        switch (callback) {

            case 1:
                if(resultj.getString("code").equals("200")) {
                    CommonUtil.showShortToast(super.getBaseContext(), "验证码已经发送，请查收");

                }
                else
                {
                    // A non-200 reply to request 1 only restores the label, with no toast.
                    getmovilecode.setText("获取验证码");
                }
                break;
            case 2:
                if(resultj.getString("code").equals("200")) {

                    // The account is the verified phone number; the rest comes from the launching
                    // intent.
                    ImUser user = new ImUser();

                    user.setCity(city);
                    user.setAccount(mobile);
                    user.setName(nicename);
                    user.setOpenid(openId);
                    user.setSex(sex);
                    user.setAvatarurl(avatarurl);

                    //注册用户信息，微信方式
                    if(type==0)
                        FarmHttpRequest.wxRegisterLogin(user,avatarurl,3, this);

                    // Only types 0 and 1 send request 3; any other type stops here without a
                    // message.
                    if(type==1)
                    {

                        // Only type 1 attaches the uid before its register-login call.
                        user.setZfbUid(zfbuid);
                        //注册用户信息，支付宝方式
                        FarmHttpRequest.zfbRegisterLogin(user,avatarurl,3, this);
                    }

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

                    // The token is committed synchronously before the screen closes and the login
                    // event fires.
                    SharedPreferences.Editor editor= DataKeeper.getRootSharedPreferences().edit();
                    editor.putString("token", token);
                    editor.commit();

                    finish();
                    CommonUtil.showShortToast(super.getBaseContext(),"登录成功");
                    // Observers of the LoginEvent channel receive the success text as the value.
                    LiveDataBus.getInstance("LoginEvent").postValue("登录成功");


                }
                else{
                    // Any reply to request 3 whose code is not "200" ends with this toast, and the
                    // screen stays open.
                    Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
                }

                break;
        }

    }


}

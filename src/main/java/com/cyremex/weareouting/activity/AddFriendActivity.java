/*
 * Shows a user taken from a scanned code and lets the viewer either add them as a friend or open a
 * chat with them. onCreate parses the "code" extra as JSON with the keys account, avatar, name and
 * uid into adduser, and only then calls initView and initData, which both read it. initView wires
 * the two buttons and loads the logged-in user from shared preferences, and initData loads the
 * avatar image and the name.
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
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.util.HttpRequest;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

public class AddFriendActivity extends BaseActivity{


    private TextView tvQRCodeName;
    private ImageView ivQRCodeHead;
    private TextView tvaddfriend;
    private TextView tvcancleadd;

    private ImUser loginUser;//当前登陆用户
    private ImUser adduser;//需要添加的用户
    /**
     * The payload travels under the "code" key, which onCreate reads back.
     */
    public static Intent createIntent(Context context, String data ) {
        return new Intent(context, AddFriendActivity.class).putExtra("code", data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_friend_activity);
        String qr=getIntent().getStringExtra( "code" );
        Log.d("data",qr);
        JSONObject jsonObject=JSON.parseObject( qr );
        adduser=new ImUser();
        adduser.setAccount( jsonObject.getString( "account" ) );
        // The avatar is a numeric id, later used as a path segment of the image address.
        adduser.setAvatar( jsonObject.getLong( "avatar" ) );
        adduser.setName( jsonObject.getString( "name" ) );
        adduser.setId( jsonObject.getLong( "uid" ) );
        // adduser has to be filled before these calls, because both the button handlers and
        // initData read it.
        initView();
        initData();
    }
    @Override
    public void initView() {//必须调用
        tvQRCodeName = findView(R.id.tvQRCodeName);
        ivQRCodeHead = findView(R.id.ivQRCodeHead);
        tvaddfriend=findView(R.id.tvaddfriend, new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // A response that does not parse, or whose code is anything other than "200",
                // shows a failure toast and leaves the screen open; success shows a confirmation
                // and finishes.
                HttpRequest.AddFriend(adduser.getId(), 1, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        JSONObject json = JSON.parseObject(resultJson);
                        if (json == null || !"200".equals(json.getString("code"))) {
                            showShortToast("添加好友失败");
                            return;
                        }
                        Log.d("返回",resultJson);
                        showShortToast(String.format("您己添加%s为好友",adduser.getName()));
                        finish();
                    }
                });
            }
        });
        // The logged-in user is read from the JSON stored under "userinfo", with an empty string
        // as the default.
        loginUser = JSON.parseObject(DataKeeper.getRootSharedPreferences().getString("userinfo", ""), ImUser.class);
        tvcancleadd=findView(R.id.tvcancleadd, new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // When both ids are equal, a "cannot chat with yourself" toast is shown instead of
                // opening the chat.
                if (loginUser.getId()==adduser.getId()){
                    showShortToast("不能与自己聊天");
                }else {
                    // Opens the chat for the scanned account, passes an empty second argument and
                    // closes this screen.
                    toActivity(ChartActivity.createIntent(context, adduser.getAccount(), ""));
                    finish();
                }
            }
        });

    }

    @Override
    public void initData() {//必须调用



        // The avatar id is appended as a path segment to the image download address, and a query
        // asks for a 100x100 size.
        String headUrl=String.format("%s/%s?size=100x100", "http://www.appserver.example/downloadImage", adduser.getAvatar());
        // The bitmap is loaded asynchronously and set on the image view only when it is ready.
        Glide.with(context).asBitmap().load(headUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                ivQRCodeHead.setImageBitmap(resource);

            }

        });
        // The name appears at once, before the avatar image arrives.
        tvQRCodeName.setText(adduser.getName());
    }

    @Override
    public void initEvent() {//必须调用

    }

}

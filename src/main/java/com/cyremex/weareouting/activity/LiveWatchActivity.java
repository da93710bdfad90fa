package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyremex.weareouting.R;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;

/**
 * A joined live room (from ChatGroupAdapter): name, cover, description and likes from
 * getGroupByid (request 10). The stream name is "<uid>_<vid>" with a vid the broadcaster draws
 * at random and sends only to startlivevideo; the room answer does not carry it, so no stream is
 * played here.
 */
public class LiveWatchActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private ImageView ivgoback;
    private ImageView ivGroupAvatar;
    private TextView tvGroupName;
    private TextView tvgroupcontent;
    private TextView tvliketotal;

    public static Intent createIntent(Context context, String gid) {
        return new Intent(context, LiveWatchActivity.class).putExtra("gid", gid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_watch);
        ivgoback = findViewById(R.id.ivgoback);
        ivGroupAvatar = findViewById(R.id.ivGroupAvatar);
        tvGroupName = findViewById(R.id.tvGroupName);
        tvgroupcontent = findViewById(R.id.tvgroupcontent);
        tvliketotal = findViewById(R.id.tvliketotal);
        ivgoback.setOnClickListener(this);
        FarmHttpRequest.getGroupByid(getIntent().getStringExtra("gid"), 10, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivgoback) {
            finish();
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
        JSONObject result = JSON.parseObject(resultJson);
        if (requestCode == 10 && result != null && result.getString("code").equals("200")) {
            JSONObject data = result.getJSONObject("data");
            tvGroupName.setText(data.getString("groupName"));
            tvgroupcontent.setText(data.getString("groupDescribe"));
            tvliketotal.setText(data.getString("likeTotal") == null ? "0" : data.getString("likeTotal"));
            String url = String.format("%s/%s", "https://media.example/downloadthumbImage", data.getString("groupAvatar"));
            Glide.with(super.getBaseContext()).asBitmap().load(url).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    ivGroupAvatar.setImageBitmap(resource);
                }
            });
        }
    }
}

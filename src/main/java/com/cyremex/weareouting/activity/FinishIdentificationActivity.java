/*
 * Shows the signed-in user's real-name verification result: onCreate requests it under code 1, and
 * onHttpResponse fills the type, status and masked contact fields from the reply's data object.
 * Both the back icon and the finish button close the screen.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;

/*
*
* 完成认证提示框
* */
public class FinishIdentificationActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private ImageView ivgoback;
    private TextView tvfinishide;
    private TextView tvsmphone;  //实名
    private TextView tvidestate; //认证状态
    private TextView tvidetype; //认证类型

    public static Intent createIntent(Context context){
        Intent intent=new Intent(context,FinishIdentificationActivity.class);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finishidentification);
        ivgoback=findViewById(R.id.ivgoback);
        tvfinishide=findViewById(R.id.tvfinishide);
        tvsmphone=findViewById(R.id.tvsmphone);
        tvidestate=findViewById(R.id.tvidestate);
        tvidetype=findViewById(R.id.tvidetype);

        tvfinishide.setOnClickListener(this);
        ivgoback.setOnClickListener(this);
        // Request code 1, the only code onHttpResponse handles.
        FarmHttpRequest.getLoginIdentification(1,FinishIdentificationActivity.this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivgoback:
                this.finish();
                break;
            case R.id.tvfinishide:
               // Closes the screen the same way as the back icon.
               super.finish();
                break;
        }
    }

    @Override
    public void onHttpResponse(int which, String response, Exception e) {
        if(which==1){ //得到认证消息
            JSONObject jsonObject=JSON.parseObject(response);
            // A reply that does not parse leaves the three fields with their layout text.
            if(jsonObject==null){
                return;
            }
            JSONObject data=jsonObject.getJSONObject("data");
            String name=data.getString("name");
            String phome=data.getString("phome");
            // type 0 is enterprise (as IdentificationActivity sends it) and any other value personal.
            // Only status 1 counts as passed.
            int type=data.getInteger("type");
            int status=data.getInteger("status");
            tvidetype.setText(String.format("认证类型：%s",type==0?"企业认证":"个人认证"));
            tvidestate.setText(String.format("认证状态：%s",status==1?"认证通过":"认证没通过"));
            // The regex keeps the first three and last four of a run of eleven digits and masks
            // the middle four, e.g. 13812345678 becomes 138****5678; a value with no such run is
            // shown unchanged.
            tvsmphone.setText(String.format("实名：%s 联系方式：%s",name,phome.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2")));
        }
    }
}

/*
 * Collects a name and a phone number for a company or personal identity check and submits them.
 * The type extra picks the title, the hint and the empty-name message. onClick checks the fields
 * and sends addIdentification with request code 1. A code-200 reply either opens
 * FinishIdentificationActivity or shows a pending-review toast, and the screen closes in both
 * cases. Any other code keeps the screen open.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import com.cyremex.weareouting.util.StringUtil;

/*
*
* 实名认证信息填写
* */
public class IdentificationInfoActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private ImageView ivgoback;
    private TextView tvidetitle;
    private EditText etidename;
    private EditText etidephone;
    private Button btSubmit;
    /**
     * 0 is company and 1 is person, as IdentificationActivity passes it.
     */
    private int type;

    public static Intent createIntent(Context context, int type) {
        return new Intent(context, IdentificationInfoActivity.class)
                .putExtra("type", type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identification_info);
        // A missing extra defaults to 0, so the screen then shows the company wording.
        type = getIntent().getIntExtra("type", 0);
        initView();
    }

    private void initView() {
        ivgoback = findViewById(R.id.ivgoback);
        tvidetitle = findViewById(R.id.tvidetitle);
        etidename = findViewById(R.id.etidename);
        etidephone = findViewById(R.id.etidephone);
        btSubmit = findViewById(R.id.btSubmit);

        // Any type other than 0 gets the personal wording.
        tvidetitle.setText(type == 0 ? "企业认证" : "个人认证");
        etidename.setHint(type == 0 ? "请输入企业名称" : "请输入真实姓名");

        ivgoback.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivgoback:
                finish();
                break;
            case R.id.btSubmit:
                String name = etidename.getText().toString();
                String phone = etidephone.getText().toString();
                // The checks run in this order: empty name, empty phone, phone format. The first
                // failure shows its toast, and nothing is sent.
                if (name.equals("")) {
                    CommonUtil.showShortToast(getBaseContext(), type == 0 ? "企业名称不能为空" : "姓名不能为空");
                    return;
                }
                if (phone.equals("")) {
                    CommonUtil.showShortToast(getBaseContext(), "手机号码不能为空");
                    return;
                }
                if (!StringUtil.isPhone(phone)) {
                    CommonUtil.showShortToast(getBaseContext(), "输入手机号不正确");
                    return;
                }
                FarmHttpRequest.addIdentification(type, name, phone, 1, this);
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String result, Exception exception) {
        JSONObject obj = JSON.parseObject(result);
        // Only request code 1 is handled, and a null parse shows no message at all.
        if (requestCode == 1 && obj != null) {
            if ("200".equals(obj.getString("code"))) {
                // status 1: passed at once; otherwise it waits for review.
                JSONObject data = obj.getJSONObject("data");
                if (data != null && data.getIntValue("status") == 1) {
                    CommonUtil.toActivity(this, FinishIdentificationActivity.createIntent(getBaseContext()));
                } else {
                    CommonUtil.showShortToast(getBaseContext(), "已提交实名认证，请等待平台审核");
                }
                // Runs after either branch, so returning from the finish screen does not lead back
                // to this form.
                finish();
            } else {
                CommonUtil.showShortToast(getBaseContext(), "操作失败");
            }
        }
    }
}

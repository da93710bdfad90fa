/*
 * Sends a refund request with the typed reason for the order whose id came in the intent. An empty
 * reason blocks the send. On success it broadcasts, sets RESULT_OK and closes; on failure it shows
 * a toast and stays open.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;

/**
 * Refund request for an order: the reason goes to applyrefunds (request 1). On success
 * "ORDER_RESH" reloads the old order list (MyOrderFragment), and the screen closes with RESULT_OK.
 */
public class RefundsCauseActivty extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private ImageView ivgoback;
    private EditText etrefundscause;
    private long oid;

    public static Intent createIntent(Context context, long orderId) {
        return new Intent(context, RefundsCauseActivty.class).putExtra("oid", orderId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refunds_cause);
        // A missing extra gives order id 0, which is still sent.
        oid = getIntent().getLongExtra("oid", 0);
        ivgoback = findViewById(R.id.ivgoback);
        etrefundscause = findViewById(R.id.etrefundscause);
        ivgoback.setOnClickListener(this);
        findViewById(R.id.btsubmit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivgoback:
                finish();
                break;
            case R.id.btsubmit:
                String cause = etrefundscause.getText().toString();
                // Only an empty string is rejected; text made only of spaces is sent, since it is
                // not trimmed.
                if (cause.equals("")) {
                    CommonUtil.showShortToast(this, "退款原因不能为空");
                    return;
                }
                FarmHttpRequest.applyrefunds(oid, cause, 1, this);
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
        JSONObject result = JSON.parseObject(resultJson);
        // Every reply comes here whatever its request code; a null parse or a non-200 code counts
        // as failure.
        if (result != null && "200".equals(result.getString("code"))) {
            CommonUtil.showShortToast(this, "已提交退款申请");
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ORDER_RESH"));
            // Set before finish so the caller receives RESULT_OK; the back button closes without
            // setting any result.
            setResult(RESULT_OK);
            finish();
        } else {
            CommonUtil.showShortToast(this, "申请退款失败");
        }
    }
}

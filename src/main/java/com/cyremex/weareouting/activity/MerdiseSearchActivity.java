/*
 * Collects a product name, hands it back through a local broadcast, then closes. The TYPE extra
 * set by createIntent decides which action and extras are sent. A value of 0 broadcasts
 * PRODUCT_TYPE_CHANAGE with type 0 and the text under merdise. Any other value broadcasts
 * PRODUCT_ISREBATE_PRODUCT with the text under proname.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyremex.weareouting.R;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;

public class MerdiseSearchActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {

    private ImageView searchiv;
    private EditText farmname;
    private TextView formTitle;
    private TextView farmname_desc;
    /**
     * Read once in onCreate from the TYPE extra, and 0 when the extra is absent.
     */
    private int type = 0;

    private LocalBroadcastManager localBroadcastManager;
    public static Intent createIntent(Context context,int type) {
        return new Intent(context, MerdiseSearchActivity.class).putExtra("TYPE",type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merdise_search, this);
        intent = super.getIntent();
        type = intent.getIntExtra("TYPE",0);
        initView();
        initData();
        initEvent();
        // Fetched after the views are set up; only onClick uses it, and clicks arrive after
        // onCreate returns.
        localBroadcastManager = LocalBroadcastManager.getInstance(MerdiseSearchActivity.this.context);
    }

    @Override
    public void initView() {
        searchiv = (ImageView) findView(R.id.searchiv,this);
        farmname = (EditText) findView(R.id.farmname);
        formTitle = (TextView)findView(R.id.formTitle);
        farmname_desc = (TextView)findView(R.id.farmname_desc);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.searchiv){
            // The text is sent as typed, including an empty string; nothing stops a blank search.
            String farmname_value = farmname.getText().toString();
            if(type == 0){
                Intent intent = new Intent();
                intent.putExtra("type",0);
                intent.putExtra("merdise",farmname_value);
                intent.setAction("PRODUCT_TYPE_CHANAGE");
                localBroadcastManager.sendBroadcast(intent);
                finish();
            }else {
                Intent intent = new Intent();
                intent.putExtra("proname",farmname_value);
                intent.setAction("PRODUCT_ISREBATE_PRODUCT");
                localBroadcastManager.sendBroadcast(intent);
                finish();
            }

        }
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        finish();
    }
}

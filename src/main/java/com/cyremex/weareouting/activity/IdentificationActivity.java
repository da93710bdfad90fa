/*
 * Offers a choice between enterprise and personal real-name verification and opens
 * IdentificationInfoActivity with the matching type code, 0 for enterprise and 1 for personal. The
 * back icon closes the screen.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyremex.weareouting.R;
import com.cyremex.weareouting.util.CommonUtil;

/*
*
* 选择认证窗口
* */
public class IdentificationActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivgoback;
    private TextView qyyanzhang;
    private TextView personyanzhang;
    /**
     * Takes no extras; the verification type is chosen on this screen and passed on to the form.
     */
    public static Intent createIntent(Context context){
        Intent intent=new Intent(context, IdentificationActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identification);

        ivgoback=findViewById(R.id.ivgoback);
        qyyanzhang=findViewById(R.id.qyyanzhang);
        personyanzhang=findViewById(R.id.personyanzhang);

        qyyanzhang.setOnClickListener(this);
        personyanzhang.setOnClickListener(this);
        ivgoback.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivgoback:
                this.finish();
                break;
            case R.id.qyyanzhang:
                //跳转到企业实名认证
                CommonUtil.toActivity(IdentificationActivity.this,IdentificationInfoActivity.createIntent(getBaseContext(),0));
                break;
            case R.id.personyanzhang:
                //跳转到个人实名认证
                CommonUtil.toActivity(IdentificationActivity.this,IdentificationInfoActivity.createIntent(getBaseContext(),1));
                break;
        }
    }
}

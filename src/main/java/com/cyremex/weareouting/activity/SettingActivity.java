/*
 * Settings screen with four on/off switches stored as one comma-joined preference, a logout row,
 * and rows that open the privacy, complaint and account screens. InitData splits the "setting"
 * string, default "1,1,1,1", into arraysettings, and drawsetting both repaints the four icons and
 * writes the array back. Each switch tap flips its slot and calls drawsetting, so the preference
 * is saved on every change. The complaint and account rows check the "token" preference and send
 * users whose token is "0" to login first.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.cyremex.weareouting.R;
import zuo.biao.library.util.DataKeeper;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout ltexitlogin;
    private LinearLayout ltsecret;
    private LinearLayout ltcomplain;
    private LinearLayout ltaccountinfo;
    private ImageView settimg_1;
    private ImageView settimg_2;
    private ImageView settimg_3;
    private ImageView settimg_4;
    private ImageView ivgoback;

    /**
     * One "0" or "1" per switch, indexes 0 to 3 matching settimg_1 to settimg_4; any value other
     * than "0" shows as on.
     */
    private String[] arraysettings;

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        InitView();
        InitData();
    }

    private void InitView() {
        ivgoback = this.findViewById(R.id.ivgoback);
        ltexitlogin = this.findViewById(R.id.ltexitlogin);
        ltsecret = this.findViewById(R.id.ltsecret);
        ltcomplain = this.findViewById(R.id.ltcomplain);

        settimg_1 = this.findViewById(R.id.settimg_1);
        settimg_2 = this.findViewById(R.id.settimg_2);
        settimg_3 = this.findViewById(R.id.settimg_3);
        settimg_4 = this.findViewById(R.id.settimg_4);

        ltaccountinfo = this.findViewById(R.id.ltaccountinfo);

        ivgoback.setOnClickListener(this);

        ltexitlogin.setOnClickListener(this);

        ltsecret.setOnClickListener(this);

        ltcomplain.setOnClickListener(this);

        ltaccountinfo.setOnClickListener(this);

        settimg_1.setOnClickListener(this);
        settimg_2.setOnClickListener(this);
        settimg_3.setOnClickListener(this);
        settimg_4.setOnClickListener(this);

    }

    private void InitData() {
        String ssettings = DataKeeper.getRootSharedPreferences().getString("setting", "1,1,1,1");
        // drawsetting reads indexes 0 to 3, so the stored string needs at least four parts; extra
        // parts are ignored and dropped at the next save.
        arraysettings = ssettings.split(",");
        drawsetting();
    }

    // Shows each switch state and saves the settings back to preferences
    private void drawsetting() {
        Resources res = getResources();
        Drawable iconon = res.getDrawable(R.drawable.on);
        Drawable iconoff = res.getDrawable(R.drawable.off);

        if (arraysettings[0].equals("0"))
            settimg_1.setImageDrawable(iconoff);
        else
            settimg_1.setImageDrawable(iconon);
        if (arraysettings[1].equals("0"))
            settimg_2.setImageDrawable(iconoff);
        else
            settimg_2.setImageDrawable(iconon);
        if (arraysettings[2].equals("0"))
            settimg_3.setImageDrawable(iconoff);
        else
            settimg_3.setImageDrawable(iconon);
        if (arraysettings[3].equals("0"))
            settimg_4.setImageDrawable(iconoff);
        else
            settimg_4.setImageDrawable(iconon);

        // Always rebuilds exactly four fields, e.g. "1,0,1,1" after switch 2 is turned off.
        String s = String.format("%s,%s,%s,%s", arraysettings[0], arraysettings[1], arraysettings[2], arraysettings[3]);

        SharedPreferences sp = DataKeeper.getRootSharedPreferences();
        SharedPreferences.Editor mEdit = sp.edit();
        mEdit.putString("setting", String.valueOf(s));
        // Also runs on first display, so the default value is written even before any tap.
        mEdit.commit();
    }

    @Override
    public void onClick(View v) {
        SharedPreferences sp = DataKeeper.getRootSharedPreferences();
        // "0" means logged out; read once per tap for the login checks below.
        String token = sp.getString("token", "0");
        switch (v.getId()) {
            case R.id.ivgoback:
                finish();
                break;
            case R.id.ltexitlogin:
                SharedPreferences.Editor mEdit = sp.edit();
                // Logout only resets the token and notifies ExitLoginEvent listeners; the switch
                // settings are kept.
                mEdit.putString("token", "0");
                LiveDataBus.getInstance("ExitLoginEvent").postValue("0");
                mEdit.commit();
                finish();
                break;
            case R.id.ltcomplain:
                if(token.equals("0")) {
                    // Logged-out users go to login instead of the complaint screen.
                    CommonUtil.toActivity(SettingActivity.this, LoginActivity.createIntent(super.getBaseContext()));
                }else {
                    CommonUtil.toActivity(SettingActivity.this, ComplaintActive.createIntent(super.getBaseContext()));
                }
                break;
            case R.id.ltsecret:
                // The privacy page opens without a login check.
                CommonUtil.toActivity(SettingActivity.this, SecretActivity.createIntent(super.getBaseContext()));
                break;
            case R.id.ltaccountinfo:
                if (token.equals("0")) {
                    CommonUtil.toActivity(SettingActivity.this, LoginActivity.createIntent(super.getBaseContext()));
                } else
                    CommonUtil.toActivity(SettingActivity.this, AccountActivity.createIntent(super.getBaseContext()));
                break;
            case R.id.settimg_1:
                // "0" becomes "1" and any other value becomes "0"; the same toggle repeats for
                // each switch below.
                if (arraysettings[0].equals("0"))
                    arraysettings[0] = "1";
                else
                    arraysettings[0] = "0";
                drawsetting();
                break;
            case R.id.settimg_2:
                if (arraysettings[1].equals("0"))
                    arraysettings[1] = "1";
                else
                    arraysettings[1] = "0";
                drawsetting();
                break;
            case R.id.settimg_3:
                if (arraysettings[2].equals("0"))
                    arraysettings[2] = "1";
                else
                    arraysettings[2] = "0";
                drawsetting();
                break;
            case R.id.settimg_4:
                if (arraysettings[3].equals("0"))
                    arraysettings[3] = "1";
                else
                    arraysettings[3] = "0";
                drawsetting();
                break;
        }
    }
}

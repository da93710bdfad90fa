/*
 * Edits the user's partner profile: a label, a role, a money choice, a time choice and a free-text
 * description. InitView fetches any saved profile with request code 0. If one comes back, its id
 * is kept, the fields are filled and addaction turns false, so submit edits with code 2 instead of
 * adding with code 1. The three pickers share one paramters list and write the chosen name into
 * their TextView. alertmsg shows every validation and result message, and finishOnDismiss decides
 * whether closing that dialog also closes the screen.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.ItemObject;
import com.cyremex.weareouting.model.PartnerPerson;
import com.cyremex.weareouting.util.FarmHttpRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PartnerCreadActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener{
    private  String TAG = "PartnerCreadActivity";
    private ImageView ivgoback;
    private TextView tvrole;
    private TextView tvmoney;
    private TextView tvpaytime;
    private EditText partner_content;
    private TextView tvaddpartner;
    private EditText tvpartnerlable;
    public static Intent createIntent(Context context) {
        return new Intent(context, PartnerCreadActivity.class);
    }
    /**
     * Id of the saved profile, held as text. It stays "0" until the code 0 reply supplies one, and
     * it is parsed to a long only when editing.
     */
    private String pid="0";
    /**
     * True until a saved profile is loaded; on submit it selects an add (request 1) or an edit
     * (request 2).
     */
    private boolean addaction = true;
    /**
     * Set only after a successful add or edit, so the next dismissed alert closes the activity;
     * validation alerts shown before that leave it false.
     */
    private boolean finishOnDismiss = false;
    /**
     * Shared by all three pickers; each clears and refills it before building its dialog, so it
     * holds one picker's items at a time.
     */
    private List<ItemObject> paramters = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner_cread);
        Intent intent = super.getIntent();
        InitView();
    }
    private void InitView() {
        ivgoback = (ImageView) findViewById(R.id.ivgoback);
        tvrole = (TextView) findViewById(R.id.tvrole);
        tvmoney = (TextView) findViewById(R.id.tvmoney);
        tvpaytime = (TextView) findViewById(R.id.tvpaytime);
        partner_content = (EditText) findViewById(R.id.partner_content);
        tvaddpartner = (TextView) findViewById(R.id.tvaddpartner);
        tvpartnerlable = findViewById(R.id.tvpartnerlable);
        partner_content = (EditText) findViewById(R.id.partner_content);

        ivgoback.setOnClickListener(this);
        tvrole.setOnClickListener(this);
        tvmoney.setOnClickListener(this);
        tvpaytime.setOnClickListener(this);
        tvaddpartner.setOnClickListener(this);
        tvpartnerlable.setOnClickListener(this);
        /*历史记录*/
        FarmHttpRequest.getLoginPartnerPerson(0,this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case  R.id.ivgoback:
                finish();
                break;
            case R.id.tvaddpartner:
               String partnerLable =tvpartnerlable.getText().toString();
               String  playRole= tvrole.getText().toString();
               String investableMoney=tvmoney.getText().toString();
               String investableTime=tvpaytime.getText().toString();
               String personalAdvantage=partner_content.getText().toString();

               // Fields are checked in a fixed order and only the first empty one is reported; for
               // example, with both label and role empty, only the label message appears.
               if(partnerLable.equals("")){
                   alertmsg("合伙人标签不能为空");
                   return;
               }
               if(playRole.equals("")){
                   alertmsg("担任合伙人角色不能为空");
                   return;
               }
               if(investableMoney.equals("")){
                    alertmsg("可投入资金不能为空");
                    return;
               }
               if(investableTime.equals("")){
                    alertmsg("可投入时间不能为空");
                    return;
                }
               if(personalAdvantage.equals("")){
                    alertmsg("合伙内容不能为空");
                    return;
                }
                PartnerPerson partnerPersonpost = new PartnerPerson();
                partnerPersonpost.setPartnerLable(partnerLable);
                partnerPersonpost.setPlayRole(playRole);
                partnerPersonpost.setInvestableMoney(investableMoney);
                partnerPersonpost.setInvestableTime(investableTime);
                partnerPersonpost.setPersonalAdvantage(personalAdvantage);
                // addaction does not change between the two checks, so exactly one of add or edit
                // is sent.
                if(addaction){
                    FarmHttpRequest.addPartnerPerson(partnerPersonpost,1,this);
                }
                if(!addaction){
                    // pid must hold decimal digits here; the id string from the code 0 reply is
                    // parsed as is, and a non-numeric value throws NumberFormatException.
                    long idpost = Long.parseLong(pid);
                    partnerPersonpost.setId(idpost);
                    FarmHttpRequest.editPartnerPerson(partnerPersonpost,2,this);
                }

                break;
            case R.id.tvrole:
                   selectRole();
                break;
            case R.id.tvmoney:
                selectMoney();
                break;
            case R.id.tvpaytime:
                   selectTime();
                break;
        }
    }
    /**
     * Shows msg in a dialog with one button. Pressing it cancels the dialog, which also dismisses
     * it, so the dismiss listener runs and finishes the activity when finishOnDismiss is set.
     */
    public void alertmsg(String msg) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (finishOnDismiss) {
                    finish();
                }
            }
        });
        // The colors can only be changed after show() has created the dialog's views, so the
        // tweaks below come after it.
        AlertDialog dialog = alertDialog.show();
        try {
            // Reaches the private mAlert controller and its mMessageView by reflection to turn the
            // message grey; if either field is missing, the exception is printed and the message
            // keeps its default color.
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextColor(Color.GRAY);//设置内容的字体颜色
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(Color.GRAY);//设置按钮的字体颜色
    }
    /**
     * Fills the shared list with seven role choices and opens a FarmItemDialog; its click callback
     * copies the picked item's name into tvrole.
     */
    private void selectRole() {
        paramters.clear();
        paramters.add(new ItemObject(0L, "公务人员"));
        paramters.add(new ItemObject(1L, "工程师"));
        paramters.add(new ItemObject(2L, "工人"));
        paramters.add(new ItemObject(3L, "商人"));
        paramters.add(new ItemObject(4L, "农民"));
        paramters.add(new ItemObject(5L, "无业人员"));
        paramters.add(new ItemObject(6L, "保密"));
        FarmItemDialog dialog = new FarmItemDialog(this, paramters, "选择职业", 1, new FarmItemDialog.OnDialogItemClickListener() {

            @Override
            public void onDialogItemClick(int pos, int pid, ItemObject po) {
                tvrole.setText(po.getName());
            }
        });
        dialog.show();
    }
    /**
     * Same pattern for tvmoney. Only the item's name is written, so the numeric ids given here
     * never reach the submitted text.
     */
    private void selectMoney() {
        paramters.clear();
        paramters.add(new ItemObject(0L, "户外运动"));
        paramters.add(new ItemObject(1L, "室内运动"));
        paramters.add(new ItemObject(2L, "智力运动"));
        paramters.add(new ItemObject(3L, "冒险"));
        paramters.add(new ItemObject(2L, "保密"));
        FarmItemDialog dialog = new FarmItemDialog(this, paramters, "选择爱好", 1, new FarmItemDialog.OnDialogItemClickListener() {

            @Override
            public void onDialogItemClick(int pos, int pid, ItemObject po) {
                tvmoney.setText(po.getName());
            }
        });
        dialog.show();
    }
    /**
     * Same pattern for tvpaytime; the chosen name is what submit later sends as the investable
     * time.
     */
    private void selectTime() {
        paramters.clear();
        paramters.add(new ItemObject(0L, "技术"));
        paramters.add(new ItemObject(1L, "管理"));
        paramters.add(new ItemObject(2L, "创作"));
        paramters.add(new ItemObject(2L, "睡觉"));
        paramters.add(new ItemObject(4L, "保密"));

        FarmItemDialog dialog = new FarmItemDialog(this, paramters, "选择特长", 1, new FarmItemDialog.OnDialogItemClickListener() {

            @Override
            public void onDialogItemClick(int pos, int pid, ItemObject po) {
                tvpaytime.setText(po.getName());
            }
        });
        dialog.show();
    }

    @Override
    public void onHttpResponse(int requestCode, String result, Exception exception) {
        // If the result parses to null, the callback ends without any message.
        JSONObject obj = JSON.parseObject(result);
        if (obj == null) {
            return;
        }

        switch(requestCode){
            case 1:
                String code1 = obj.getString("code");
                // Only code 200 is acted on for an add; any other code shows nothing and leaves
                // the form as it is.
                if(code1.equals("200")){
                    // Set so that dismissing the success alert also closes the screen.
                    finishOnDismiss = true;
                    alertmsg("成功添加社交信息");
                }
                break;
            case 2:
                String code2 = obj.getString("code");
                if(code2.equals("200")){
                    finishOnDismiss = true;
                    alertmsg("成功修改社交信息");
                }
                break;
            case 0:
                String code = obj.getString("code");
                // Code 100 shows a prompt and leaves addaction true, so a later submit adds a new
                // profile.
                if("100".equals(code)){
                    alertmsg("您还没有填写社交标签");
                }
                if("200".equals(code)) {
                    // From here on, submits become edits of the record whose id is stored in pid,
                    // and the five saved values are copied back into their views.
                    addaction = false;
                    JSONObject jsonData = obj.getJSONObject("data");
                    pid  = jsonData.getString("id");

                    String partnerLable=jsonData.getString("partnerLable");
                    String  playRole=jsonData.getString("playRole");
                    String investableMoney=jsonData.getString("investableMoney");
                    String investableTime=jsonData.getString("investableTime");
                    String personalAdvantage=jsonData.getString("personalAdvantage");
                    tvpartnerlable.setText(partnerLable);
                    tvrole.setText(playRole);
                    tvmoney.setText(investableMoney);
                    tvpaytime.setText(investableTime);
                    partner_content.setText(personalAdvantage);

                }
                break;
        }
    }
}

/*
 * Loads one order by the id passed in the intent, shows its number, amount and product lines next
 * to the user's delivery phone and address, and starts a WeChat or Alipay payment for it. onCreate
 * reads the id and binds the views, then fires two requests whose replies come back to this
 * activity's onHttpResponse under request codes 1 (contact details) and 2 (order details). onClick
 * switches the pay type, toggles the contact fields between edit and save (uploading them on
 * save), and on the pay button checks the form before sending the pay request. submitTarget blocks
 * a second submission until a pay request fails. The Alipay result comes back from a worker thread
 * through mHandler, which shows the outcome and closes the screen.
 */
package com.cyremex.weareouting.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.ShopCarAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.FmFarmOrder;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import com.cyremex.weareouting.util.PayResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConfirmOrderActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private String TAG = "ConfirmOrderActivity";
    private ImageView ivgoback;

    private EditText etphone;
    private EditText etaddress;
    private TextView tveditcontact;

    private TextView tv_ordernumber;
    private TextView tv_orderprice;

    private RecyclerView orderproduct;
    private EditText etremark;
    private List<FmFarmOrder> orderlist;
    private ImageView ivwxzf;
    private ImageView ivzfbzf;

    private TextView topay_order;
    //判断提交的标志
    private boolean submitTarget=false;
    /**
     * Pay type chosen by the two icons: 0 is WeChat, 1 is Alipay. It starts at 0, so WeChat is
     * used unless the Alipay icon is tapped.
     */
    private int paytype = 0;
    /**
     * Order id kept as the string from the intent; InitData and both pay requests run it through
     * Long.parseLong, so it must hold a decimal long.
     */
    private String oid;
    /**
     * Assigned only inside the WeChat pay callback, just before the request is sent.
     */
    private IWXAPI api;

    /**
     * Puts the order id under the "oid" key that onCreate reads back.
     */
    public static Intent createIntent(Context context, String oid ) {
        return new Intent(context, ConfirmOrderActivity.class)
                .putExtra("oid", oid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_confirm_order);
        //IWXAPI 是第三方app和微信通信的openapi接口，将该app注册到微信
        WXAPIFactory.createWXAPI(super.getBaseContext(), null).registerApp("YOUR_WECHAT_APP_ID");
        // The id must be read before InitData, which parses it for the order request.
        oid = super.getIntent().getStringExtra("oid");
        // InitView must run first, because the responses started by InitData write into the views
        // it looks up.
        InitView();
        InitData();

    }

    /**
     * Looks up every view the activity uses and routes the five clickable ones to this activity's
     * onClick, which tells them apart by id.
     */
    private void InitView() {
        ivgoback = findViewById(R.id.ivgoback);

        etphone = findViewById(R.id.etphone);
        etaddress = findViewById(R.id.etaddress);
        tveditcontact = findViewById(R.id.tveditcontact);

        tv_ordernumber = findViewById(R.id.tv_ordernumber);
        tv_orderprice = findViewById(R.id.tv_orderprice);

        orderproduct = findViewById(R.id.orderproduct);

        etremark = findViewById(R.id.etremark);
        topay_order = findViewById(R.id.topay_order);

        ivwxzf = findViewById(R.id.ivwxzf);
        ivzfbzf = findViewById(R.id.ivzfbzf);
        tveditcontact.setOnClickListener(this);
        ivgoback.setOnClickListener(this);
        topay_order.setOnClickListener(this);
        ivwxzf.setOnClickListener(this);
        ivzfbzf.setOnClickListener(this);
    }

    /**
     * Both requests use this activity as their listener, and the request codes 1 and 2 pick the
     * branch in onHttpResponse. Each branch fills separate views, so the replies can arrive in
     * either order.
     */
    private void InitData() {
        //1、获取用户的联系方式
        FarmHttpRequest.getMemberInfo(1, this);
        //2、获取前一个页面的定单 调出数据
        FarmHttpRequest.getOrderById(Long.parseLong(oid), 2, this);

    }

    /**
     * Message code for an Alipay result; zfbpay posts it and mHandler matches on it.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created on the main thread when the activity is constructed, so handleMessage runs on the
     * main thread. This lets the result of the blocking Alipay call, made on a worker thread, show
     * a toast and finish the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:  //1

                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only the status "9000" counts as success; any other value, including null,
                    // takes the failure branch. Both branches close the screen.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        CommonUtil.showShortToast(ConfirmOrderActivity.super.getBaseContext(), "支付成功");
                        finish();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        CommonUtil.showShortToast(ConfirmOrderActivity.super.getBaseContext(), "支付失败");
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        Resources resources = getResources();
        // The focused drawable marks the selected pay icon and the normal one marks the other, so
        // the two icons behave like a radio pair.
        Drawable btnDrawable = resources.getDrawable(R.drawable.radio_button_focuse);
        Drawable btnDrawable2 = resources.getDrawable(R.drawable.radio_button_normal);

        switch (view.getId()) {
            case R.id.ivgoback:
                finish();
                break;
            case R.id.ivwxzf:
                ivzfbzf.setImageDrawable(btnDrawable2);
                ivwxzf.setImageDrawable(btnDrawable);
                paytype = 0;
                break;
            case R.id.ivzfbzf:
                ivzfbzf.setImageDrawable(btnDrawable);
                ivwxzf.setImageDrawable(btnDrawable2);
                paytype = 1;
                break;
            // The checks run in order and stop at the first that fails: phone not empty, phone
            // exactly 11 characters (only the length is checked, so "1380013800", which has 10, is
            // rejected), address not empty, contact details saved, and order not yet submitted.
            case R.id.topay_order:
                //判断用户的联系方式是否填写完整
                if (this.etphone.getText().toString().equals("")) {
                    CommonUtil.showShortToast(super.getBaseContext(), "手机号码不能为空");
                    return;
                }
                if (this.etphone.getText().toString().length() != 11) {
                    CommonUtil.showShortToast(super.getBaseContext(), "手机号码格式不正确");
                    return;
                }
                if (etaddress.getText().toString().equals("")) {
                    CommonUtil.showShortToast(super.getBaseContext(), "配送地点不能为空");
                    return;
                }
                // The label reads "保存联系方式" while the fields are open for editing and not yet
                // saved, so payment waits until they are saved.
                if (tveditcontact.getText().equals("保存联系方式")) {
                    CommonUtil.showShortToast(super.getBaseContext(), "请先保存联系方式");
                    return;
                }
                //判断定单是否已经提交
                if (submitTarget) {
                    CommonUtil.showShortToast(super.getBaseContext(), "定单己提交");
                    return;
                } else {
                    //当前定单未提交
                    submitTarget = true;
                    //判断支付类型
                    if (paytype == 0) {
                        Log.d("定单ID================", String.valueOf(oid));
                        //微信支付
                        String remark = this.etremark.getText().toString();
                        FarmHttpRequest.toPay(Long.parseLong(oid), remark, paytype, new OnHttpResponseListener() {
                            @Override
                            public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                                // A failed or empty reply clears the flag so the user can tap pay
                                // again. A successful reply leaves it set.
                                if (exception != null || resultJson == null) {
                                    submitTarget = false;
                                    CommonUtil.showShortToast(ConfirmOrderActivity.super.getBaseContext(), "支付请求失败");
                                    return;
                                }
                                Log.d("支付返回:===============", resultJson);
                                // Each field of the server's reply is copied into the WeChat
                                // PayReq under the key the server uses; sendReq only hands the
                                // request over, and nothing in this activity reads the payment
                                // outcome.
                                JSONObject jsonObject = JSON.parseObject(resultJson);
                                api = WXAPIFactory.createWXAPI(getBaseContext(), "YOUR_WECHAT_APP_ID");
                                PayReq request = new PayReq();
                                request.appId = jsonObject.getString("appid").toLowerCase();;
                                request.appId = jsonObject.getString("appid");
                                request.partnerId = jsonObject.getString("partnerid");
                                request.prepayId = jsonObject.getString("prepayid");
                                request.nonceStr = jsonObject.getString("noncestr");
                                request.timeStamp = jsonObject.getString("timestamp");
                                request.packageValue = jsonObject.getString("package");
                                request.sign = jsonObject.getString("sign");
                                request.extData         = "app data"; // optional
                                api.sendReq(request);

                            }
                        });

                    }
                    // Alipay path: the server returns a signed order string under "data", and
                    // zfbpay passes it to the Alipay SDK.
                    if (paytype == 1) {
                        //支付宝支付

                        String remark = this.etremark.getText().toString();
                        FarmHttpRequest.zfbtoPay(Long.parseLong(oid), remark, 0, new OnHttpResponseListener() {
                            @Override
                            public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                                // The reply is parsed only when no exception came back. A parse
                                // that yields null takes the same failure path, which clears
                                // submitTarget so the user can retry.
                                JSONObject jsonObject = exception == null ? JSONObject.parseObject(resultJson) : null;
                                if (jsonObject == null) {
                                    submitTarget = false;
                                    CommonUtil.showShortToast(ConfirmOrderActivity.super.getBaseContext(), "支付请求失败");
                                    return;
                                }
                                String payorder = jsonObject.getString("data");
                                zfbpay(payorder);
                            }
                        });
                        // This toast shows as soon as the request is sent, before any reply
                        // arrives.
                        CommonUtil.showShortToast(super.getBaseContext(), "支付宝支付");
                    }
                }
                break;
            // The label text holds the mode. "修改联系方式" unlocks both fields and changes the label to
            // save; any other label locks the fields, changes the label back to edit at once, and
            // uploads the values.
            case R.id.tveditcontact:
                if (tveditcontact.getText().toString().equals("修改联系方式")) {
                    this.etphone.setEnabled(true);
                    this.etphone.setInputType(InputType.TYPE_CLASS_TEXT);
                    this.etphone.setSelection(etphone.getText().length()); //光标移到文本末尾

                    this.etaddress.setEnabled(true);
                    this.etaddress.setInputType(InputType.TYPE_CLASS_TEXT);
                    this.tveditcontact.setText("保存联系方式");
                } else {
                    this.etphone.setEnabled(false);
                    this.etphone.setInputType(InputType.TYPE_CLASS_TEXT);

                    this.etaddress.setEnabled(false);
                    this.etaddress.setInputType(InputType.TYPE_CLASS_TEXT);
                    this.tveditcontact.setText("修改联系方式");
                    //上传联系方式 和 地址
                    FarmHttpRequest.upUserMobeilandAddress(this.etphone.getText().toString(), this.etaddress.getText().toString(), 15, new OnHttpResponseListener() {
                        @Override
                        public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                            JSONObject reply = exception == null ? JSON.parseObject(resultJson) : null;
                            if (reply == null || !"200".equals(reply.getString("code"))) {
                                etphone.setEnabled(true);
                                etaddress.setEnabled(true);
                                tveditcontact.setText("保存联系方式");
                                CommonUtil.showShortToast(ConfirmOrderActivity.super.getBaseContext(), "修改联系方式失败");
                                return;
                            }
                            CommonUtil.showShortToast(ConfirmOrderActivity.super.getBaseContext(), "成功修改联系方式");
                        }
                    });

                }
        }
    }

    /**
     * payV2 blocks until the user finishes in the Alipay UI, so it runs on a new thread. The
     * result map goes back to the main thread as a SDK_PAY_FLAG message handled by mHandler.
     */
    public void zfbpay(final String payorder) {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {

                // 构造PayTask 对象

                PayTask alipay = new PayTask(ConfirmOrderActivity.this);

                // 调用支付接口，获取支付结果

                Map<String, String> result = alipay.payV2(payorder, true);

                Log.i("msp", result.toString());

                Message msg = new Message();

                msg.what = SDK_PAY_FLAG;

                msg.obj = result;

                // mHandler belongs to the main thread, so the result is handled there rather than
                // on this worker thread.
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Handles the two InitData replies. An exception or a null parse shows one load-failure toast
     * and leaves the screen unchanged.
     */
    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
        JSONObject jsonObject = exception == null ? JSON.parseObject(resultJson) : null;
        if (jsonObject == null) {
            CommonUtil.showShortToast(super.getBaseContext(), "加载数据失败");
            return;
        }
        switch (requestCode) {
            case 1:
                String code=jsonObject.getString("code");
                // Contact details are shown only when the code is "200". The fields are locked and
                // the label set to edit when at least one of address or phone is non-empty;
                // otherwise the fields keep their current state. Both fields are set either way.
                if(code.equals("200")){
                    //获取到联系方式进行展示 配送地址 和 手机号码
                    JSONObject data = jsonObject.getJSONObject("data");
                    String address = data.getString("distributionAddress");
                    String phone = data.getString("distributionMobile");
                    if (address != null && phone != null) {
                        //修改联系方式按钮变成不可用
                        if (!address.equals("")||!phone.equals("")){

                            this.etphone.setEnabled(false);
                            this.etaddress.setEnabled(false);
                            this.tveditcontact.setText("修改联系方式");
                        }
                    }
                    this.etphone.setText(phone);
                    this.etaddress.setText(address);
              }



                break;
            // "data" holds the order header under "memberorder" and its lines under
            // "memberorderdetails". Each line becomes an FmFarmOrder row in ShopCarAdapter, and a
            // grid with one span shows them as a single column.
            case 2:
                JSONObject multipleresults = jsonObject.getJSONObject("data");
                JSONObject order = multipleresults.getJSONObject("memberorder");
                JSONArray details = multipleresults.getJSONArray("memberorderdetails");
                String orderNum = order.getString("orderNum");
                BigDecimal orderMoney = order.getBigDecimal("orderMoney");
                tv_ordernumber.setText(String.format("定单号：%s", orderNum));
                // The amount is formatted through BigDecimal's toString, so a value such as 12.50
                // keeps its trailing zero.
                tv_orderprice.setText(String.format("应付金额：%s", orderMoney));
                this.orderlist = new ArrayList<FmFarmOrder>();
                for (int i = 0; i < details.size(); i++) {
                    JSONObject detailsinfo = details.getJSONObject(i);
                    long proId = detailsinfo.getLong("proId");
                    String proName = detailsinfo.getString("proName");
                    String sellUnit = detailsinfo.getString("sellUnit");
                    String unitPrice = detailsinfo.getString("unitPrice");
                    String sellMoney = detailsinfo.getString("sellMoney");
                    Integer sellQuan = detailsinfo.getInteger("sellQuan");
                    long proimg = detailsinfo.getLong("proimg");
                    FmFarmOrder fmfarmorder = new FmFarmOrder();
                    fmfarmorder.setProId(proId);
                    fmfarmorder.setProName(proName);
                    fmfarmorder.setSellUnit(sellUnit);
                    fmfarmorder.setUnitPrice(unitPrice);
                    fmfarmorder.setSellMoney(sellMoney);
                    fmfarmorder.setSellQuan(sellQuan);
                    fmfarmorder.setProimg(proimg);
                    orderlist.add(fmfarmorder);
                }
                ShopCarAdapter shopCarAdapter = new ShopCarAdapter(orderlist);
                orderproduct.setAdapter(shopCarAdapter);
                orderproduct.setLayoutManager(new GridLayoutManager(super.getBaseContext(), 1));
                //在界面上加入数据

                break;

        }


    }

}

/*
 * Shows the user's balance and cash-out history, and sends new cash-out requests. onCreate binds
 * the views, attaches the balance-history fragment and starts two requests. Every reply comes back
 * through onHttpResponse and is told apart by request code. A successful cash-out clears the
 * amount field and broadcasts CASHOUT_ACTION so the fragment reloads. It then runs loadAccount
 * again, so the balance and the cash-out list are fetched anew.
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.CashoutAdapter;
import com.cyremex.weareouting.fragment.AccountRecyclerFragment;
import com.cyremex.weareouting.model.Cashout;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.util.StringUtil;

import java.math.BigDecimal;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;

/**
 * 我的账户: balance, balance history (AccountRecyclerFragment) and cash-out with its history.
 * Request codes: 1 balance, 2 cash-out, 3 cash-out history.
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {
    private ImageView ivgoback;
    private TextView tvbalance;
    private EditText etmoney;
    private Button btcashout;
    private RecyclerView rvcashout;
    /**
     * Kept from onCreate so the cash-out reply can notify receivers inside this process.
     */
    private LocalBroadcastManager localBroadcastManager;

    public static Intent createIntent(Context context) {
        return new Intent(context, AccountActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Views are bound before initData starts the requests, because the response handler writes
        // into tvbalance and rvcashout.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        ivgoback = findView(R.id.ivgoback, this);
        tvbalance = findView(R.id.tvbalance);
        etmoney = findView(R.id.etmoney);
        btcashout = findView(R.id.btcashout, this);
        rvcashout = findView(R.id.rvcashout);
        // The RecyclerView draws nothing without a layout manager, even after the cash-out adapter
        // is set.
        rvcashout.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void initData() {
        // The fragment loads the balance history itself and reloads on CASHOUT_ACTION.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.accountlist, AccountRecyclerFragment.createInstance(AccountRecyclerFragment.RANGE_RECOMMEND))
                .commit();
        loadAccount();
    }

    /** The balance (request code 1) and the first page of cash-outs (3). */
    private void loadAccount() {
        HttpRequest.getUserAccount(1, this);
        HttpRequest.getUserCashoutHistory(1, 3, this);
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivgoback:
                finish();
                break;
            case R.id.btcashout:
                String money = etmoney.getText().toString();
                // An empty amount stops here with a toast, and no request is sent.
                if (money.equals("")) {
                    showShortToast("提现金额不能为空");
                    return;
                }
                if (!StringUtil.isNumeric(money)) {
                    showShortToast("金额只能为数字");
                    return;
                }
                // The amount goes as a BigDecimal, so the typed decimal digits are kept exactly;
                // "12.50" stays 12.50 and is not turned into a double approximation.
                HttpRequest.UserCashout(new BigDecimal(money), 2, this);
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // For every request code, a null parse ends handling without any toast; the exception
        // argument is not read.
        JSONObject obj = JSON.parseObject(resultJson);
        if (obj == null) {
            return;
        }
        String code = obj.getString("code");
        switch (requestCode) {
            case 1:
                if ("200".equals(code)) {
                    // Reads data.currentMoney; a value of "88.5" shows as 余额：88.5元.
                    tvbalance.setText(String.format("余额：%s元", obj.getJSONObject("data").getString("currentMoney")));
                }
                break;
            case 2:
                // "100": the amount is over the balance.
                if ("200".equals(code)) {
                    showShortToast("提现申请成功");
                    etmoney.setText("");
                    localBroadcastManager.sendBroadcast(new Intent("CASHOUT_ACTION"));
                    loadAccount();
                } else {
                    showShortToast("提现金额不能大于余额");
                }
                break;
            case 3:
                if ("200".equals(code)) {
                    // data holds a JSON array and each element maps to a Cashout; a new adapter
                    // replaces any earlier list.
                    List<Cashout> cashouts = JSON.parseArray(obj.getString("data"), Cashout.class);
                    rvcashout.setAdapter(new CashoutAdapter(cashouts));
                }
                break;
        }
    }
}

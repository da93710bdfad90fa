/*
 * Shows the user's shopping cart loaded from the server, keeps a running total of the checked
 * items and submits those items as an order. onCreate finds the views and requests the cart with
 * request type 1, and onHttpResponse turns the reply into farmorderlist and builds ShopCarAdapter
 * from it. Quantity, check and delete changes arrive as comma-separated strings on the
 * "ShopCarActivityEvent" LiveDataBus channel; actionShopCarEvent applies them to farmorderlist and
 * recomputes the total. The numbers 1, 2 and 3 passed to FarmHttpRequest come back as requestType,
 * which is how onHttpResponse separates cart loads, server removals and order submissions.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.ShopCarAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.FmFarmOrder;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ShopCarActivity extends AppCompatActivity implements OnHttpResponseListener, View.OnClickListener {
    private String TAG = "ShopCarActivity";
    private TextView tvtotalprice;
    private ShopCarAdapter shopCarAdapter;
    private RecyclerView order_list;
    /**
     * Sum of unit price times quantity over entries whose delFlag is true; actionShopCarEvent
     * resets it to zero and rebuilds it after each event.
     */
    private BigDecimal totalprice = BigDecimal.valueOf(0);
    private ImageView ivgoback;
    private TextView clearshopcar;
    private TextView addshopcar;
    /**
     * Blocks a second submission: set to true just before the type-3 request and set back to false
     * only when that reply's code is not "200".
     */
    private Boolean submitTarget = false;
    private String city = "长沙";
    private LinearLayout ltnologin;

    /**
     * Backing list of the adapter once the cart loads; an entry's delFlag marks it as checked,
     * which counts it in the total and puts it in the submitted order.
     */
    private List<FmFarmOrder> farmorderlist = new ArrayList<FmFarmOrder>();

    /**
     * Held in a field so onDestroy removes the same instance that was registered; each message is
     * cast to String, so anything else posted on this channel throws ClassCastException.
     */
    private final Observer<Object> shopCarObserver = message -> actionShopCarEvent((String) message);

    public static Intent createIntent(Context context) {
        return new Intent(context, ShopCarActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopcar);
        // Posting to the main looper defers the registration until after onCreate returns, still
        // on the main thread that observeForever requires.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(()-> {
            LiveDataBus.getInstance("ShopCarActivityEvent").observeForever(shopCarObserver);
        });

        InitView();
        InitData();
    }

    @Override
    protected void onDestroy() {
        // observeForever is not tied to the lifecycle, so without this removal the bus would keep
        // this activity and its views and keep delivering events to them.
        LiveDataBus.getInstance("ShopCarActivityEvent").removeObserver(shopCarObserver);
        super.onDestroy();
    }

    private void InitData() {
        FarmHttpRequest.shopcarlist(1,this);
    }

    private void InitView() {
        tvtotalprice = findViewById(R.id.tvtotalprice);
        order_list = findViewById(R.id.order_list);
        ivgoback = findViewById(R.id.ivgoback);
        clearshopcar = findViewById(R.id.clearshopcar);
        addshopcar = findViewById(R.id.addshopcar);
        ltnologin = findViewById(R.id.ltnologin);

        clearshopcar.setOnClickListener(this);
        ivgoback.setOnClickListener(this);
        addshopcar.setOnClickListener(this);
    }

    /**
     * Expects "action,proId,quantity,flag", e.g. "addpro,15,3,1" sets item 15 to quantity 3 and
     * checks it. All four fields are parsed before the action is read, so every event, deletes
     * included, needs four parts with numeric fields 2 to 4, or a parse exception is thrown.
     */
    private void actionShopCarEvent(String event) {
        String[] shopcareventtmp = event.split(",");
        long target_proid = Long.parseLong(shopcareventtmp[1]);
        int target_quantity = Integer.parseInt(shopcareventtmp[2]);
        int target_advice = Integer.parseInt(shopcareventtmp[3]);

        // Only the first entry with the product id is removed; with no match, remove(null) returns
        // false and no server request or refresh happens.
        if (shopcareventtmp[0].equals("delshopcarpro")) {
            FmFarmOrder fmrefor = null;
            for (FmFarmOrder temp_farmorder : farmorderlist) {
                if (temp_farmorder.getProId() == target_proid) {
                    fmrefor = temp_farmorder;
                    break;
                }
            }
            if (farmorderlist.remove(fmrefor)) {
                // Request type 2 only logs its reply, so the local entry is gone whatever the
                // server answers.
                FarmHttpRequest.removeshopcar(target_proid, 2, this);
                shopCarAdapter.notifyDataSetChanged();
            }
        }

        // Same handling as "addpro": the new quantity is stored and the item is checked only while
        // the quantity is above zero, so reducing it to 0 unchecks it.
        if (shopcareventtmp[0].equals("subtrac")) {
            for (FmFarmOrder temp_farmorder : farmorderlist) {
                if (temp_farmorder.getProId() == target_proid) {
                    temp_farmorder.setSellQuan(target_quantity);
                    temp_farmorder.setDelFlag(target_quantity > 0);
                }
            }
        }

        if (shopcareventtmp[0].equals("addpro")) {
            for (FmFarmOrder temp_farmorder : farmorderlist) {
                if (temp_farmorder.getProId() == target_proid) {
                    temp_farmorder.setSellQuan(target_quantity);
                    temp_farmorder.setDelFlag(target_quantity > 0);
                }
            }
        }

        // Uses only the fourth field: any nonzero value checks the item, 0 unchecks it, and the
        // quantity is left alone.
        if (shopcareventtmp[0].equals("selectpro")) {
            for (FmFarmOrder temp_farmorder : farmorderlist) {
                if (temp_farmorder.getProId() == target_proid) {
                    temp_farmorder.setDelFlag(target_advice != 0);
                }
            }
        }


        // Runs after every event, even one whose action matched nothing. Example: checked items at
        // "12.5" times 3 and "1.0" times 2 give 37.5 plus 2.0, shown as 39.5.
        totalprice = BigDecimal.valueOf(0);
        for (FmFarmOrder fee : farmorderlist) {
            if (fee.isDelFlag()) {
                // The price is stored as text (sellMoney.toString() on load) and goes through
                // double here, so the scale of the result follows Double's string form.
                BigDecimal unit_price = BigDecimal.valueOf(Double.parseDouble(fee.getUnitPrice()));
                BigDecimal unit_sellQuan = BigDecimal.valueOf(fee.getSellQuan());
                BigDecimal money = unit_price.multiply(unit_sellQuan);
                totalprice = totalprice.add(money);
            }
        }
        tvtotalprice.setText(String.format("￥:%s", totalprice.toString()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivgoback:
                this.finish();
                break;
            // Sends one type-2 removal per entry, then empties the local list at once without
            // waiting for any reply.
            case R.id.clearshopcar:
                for (FmFarmOrder temp_farmorder : farmorderlist) {
                    FarmHttpRequest.removeshopcar(temp_farmorder.getProId(),2,this);
                }
                farmorderlist.clear();
                if (shopCarAdapter != null) {
                    shopCarAdapter.notifyDataSetChanged();
                }
                break;
            // Only checked entries are sent; with none checked a toast is shown and nothing is
            // requested.
            case R.id.addshopcar:
                List<FmFarmOrder> orderlist = new ArrayList<>();
                for (FmFarmOrder temp_farmorder : farmorderlist) {
                    if (temp_farmorder.delFlag) {
                        orderlist.add(temp_farmorder);
                    }
                }

                if (orderlist.size() == 0) {
                    CommonUtil.showShortToast(super.getBaseContext(), "您还没选择商品！");
                    return;
                }

                // submitTarget is set to true just before the request and set back only when the
                // submission does not succeed, so other taps on this screen only show the toast.
                if (submitTarget) {
                    CommonUtil.showShortToast(super.getBaseContext(), "订单已经提交");
                    return;
                }
                // The checked entries are serialized by fastjson and sent with the city as request
                // type 3.
                String jsonAddOrderArray = JSONObject.toJSONString(orderlist);
                submitTarget = true;
                FarmHttpRequest.addorder(jsonAddOrderArray, city, 3, this);
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestType, String responseString, Exception e) {
        // A null or non-object reply leaves codestr empty, so no "200" branch runs and a failed
        // type-3 submission re-enables submitting.
        JSONObject jsonObject = JSON.parseObject(responseString);
        String codestr = jsonObject == null ? "" : jsonObject.getString("code");
        switch (requestType) {
            case 1://我的购物车
                if (codestr.equals("200")) {
                    JSONArray shopcardata = jsonObject.getJSONArray("data");
                    // The placeholder layout is hidden only when the cart has entries; parsed
                    // entries are appended to farmorderlist, not replacing what it holds.
                    if (shopcardata.size() > 0) {
                        ltnologin.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < shopcardata.size(); i++) {
                        JSONObject shopcarobj = shopcardata.getJSONObject(i);
                        Long proId = shopcarobj.getLong("proId");
                        String proName = shopcarobj.getString("proName");
                        Long dgproId = shopcarobj.getLong("dgproId");
                        String sellUnit = shopcarobj.getString("sellUnit");
                        BigDecimal sellMoney = shopcarobj.getBigDecimal("sellMoney");
                        int sellQuan = shopcarobj.getInteger("sellQuan");
                        long proimg = shopcarobj.getLong("proimg");
                        FmFarmOrder fmfarmorder = new FmFarmOrder();
                        fmfarmorder.setProId(proId);
                        fmfarmorder.setProName(proName);
                        fmfarmorder.setDgproId(dgproId);
                        fmfarmorder.setSellUnit(sellUnit);
                        fmfarmorder.setUnitPrice(sellMoney.toString());
                        fmfarmorder.setProimg(proimg);
                        fmfarmorder.setSellQuan(sellQuan);
                        // Every loaded item starts unchecked, so the total stays at zero until the
                        // user checks something.
                        fmfarmorder.setDelFlag(false);
                        farmorderlist.add(fmfarmorder);
                    }
                    shopCarAdapter = new ShopCarAdapter(farmorderlist);
                    order_list.setAdapter(shopCarAdapter);
                    order_list.setLayoutManager(new GridLayoutManager(super.getBaseContext(), 1));
                }
                break;
            case 2://服务器端移除商品
                if (codestr.equals("200")) {
                    Log.d(TAG,"服务器端删除购物车商品");
                }
                break;
            case 3:
                if(codestr.equals("200")){
                    String orderno = jsonObject.getString("data");
                    // On success the data field holds the order number for ConfirmOrderActivity,
                    // and submitTarget stays true so further taps only show the toast.
                    startActivity(ConfirmOrderActivity.createIntent(super.getBaseContext(),orderno));
                } else {
                    submitTarget = false;
                }
                break;
        }
    }
}

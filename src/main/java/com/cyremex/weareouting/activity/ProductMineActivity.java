/*
 * Shows the signed-in user's own products in a two-column grid with pull-to-refresh and paged
 * loading, and checks the user's verification status before opening the product creation screen.
 * Every server call passes this activity as its listener, and onHttpResponse picks the branch by
 * request code: 1 rebuilds the list from the first page, 2 appends a later page, and 3 handles the
 * verification reply. currentPage is shared by getFirstData, the load-more listener and
 * getMoreData. A value posted on the "ProductMineActivityEvent" bus reloads the first page; the
 * edit screen posts one after a successful save.
 */
package com.cyremex.weareouting.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.ProductMineAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.Product;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**我的商品*/
public class ProductMineActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener{
    private String TAG="ProductMineActivity";
    private LinearLayout ltnologin;
    private ImageView ivgoback;
    private TextView tvsubmit;
    private RecyclerView rv_mine_list;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * One-based number of the last page requested. getFirstData resets it to 1, and the load-more
     * listener increments it before sending the request, so it is not rolled back when a reply
     * cannot be parsed.
     */
    private int currentPage=1;
    private ProductMineAdapter productMineAdapter;
    private SwipeRefreshLayout mMainRefresh;

    public static Intent createIntent(Context context) {
        return new Intent(context, ProductMineActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myproduct);
        // Posting to the main looper registers the observer only after onCreate has returned.
        // observe(this, ...) ties it to this activity's lifecycle, so it delivers only while the
        // activity is started and is dropped on destroy; any posted value, whatever it holds,
        // triggers a full reload.
        @SuppressLint("WrongConstant")
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(()->
        {
            LiveDataBus.getInstance("ProductMineActivityEvent").observe(this, o ->
                    getFirstData());
        });
        InitView();
    }

    private void InitView()
    {
        ivgoback = findViewById(R.id.ivgoback);
        ltnologin=findViewById(R.id.ltnologin);
        mMainRefresh=findViewById(R.id.mMainRefresh);
        rv_mine_list=findViewById(R.id.rv_mine_list);
        tvsubmit=findViewById(R.id.tvsubmit);
        ivgoback.setOnClickListener(this);
        tvsubmit.setOnClickListener(this);
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstData();
                // The spinner is hidden as soon as the request is issued, without waiting for
                // onHttpResponse.
                mMainRefresh.setRefreshing(false);
            }
        });
        // Binds the views first and then loads, because the reply handler writes to ltnologin and
        // rv_list.
        getFirstData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.ivgoback:
                finish();
                break;
            case R.id.tvsubmit:
                //当点击提交按钮时，根据用户现在是否已经实名来判断跳转
                FarmHttpRequest.getLoginIdentification(3,this);
                break;
        }
    }

    /**
     * 调取第一页农产品信息
     */
    public void getFirstData()
    {
        currentPage=1;
        // Request code 1 makes the reply replace the whole list, not append to it.
        FarmHttpRequest.getProductList("",1,1,this);
    }

    public void getMoreData(){

        // Request code 2 makes the reply append to the current adapter, using the page number
        // already advanced by the load-more listener.
        FarmHttpRequest.getProductList("",currentPage,2,this);

    }

    /**
     * Builds one Product per array element, in array order, by reading each field by its key; an
     * empty array gives an empty list.
     */
    private List<Product> fromjsonArray(JSONArray jsonArray)
    {
        List<Product> results=new ArrayList<>();
        for(int i=0;i<jsonArray.size();i++)
        {
            Product product=new Product();
            product.setId(jsonArray.getJSONObject(i).getLong("id"));
            product.setRebatePrice(jsonArray.getJSONObject(i).getString("rebatePrice"));
            product.setProPrice(jsonArray.getJSONObject(i).getString("proPrice"));
            product.setSaleUnit(jsonArray.getJSONObject(i).getString("saleUnit"));
            product.setReadCount(jsonArray.getJSONObject(i).getString("readCount"));
            product.setFramName(jsonArray.getJSONObject(i).getString("framName"));
            product.setCity(jsonArray.getJSONObject(i).getString("city"));
            product.setProName(jsonArray.getJSONObject(i).getString("proName"));
            product.setProImg(jsonArray.getJSONObject(i).getString("proImg"));
            product.setUserName(jsonArray.getJSONObject(i).getString("username"));
            product.setProFeature(jsonArray.getJSONObject(i).getString("proFeature"));
            product.setUserName(jsonArray.getJSONObject(i).getString("username"));
            product.setUserAvatar(jsonArray.getJSONObject(i).getString("userAvatar"));
            product.setStatus(jsonArray.getJSONObject(i).getBoolean("status"));
            product.setIsundercarriage(jsonArray.getJSONObject(i).getBoolean("isundercarriage"));
            results.add(product);
        }
        return results;
    }

    /**
     * Shows a message with one button that closes the dialog, then tints the message and the
     * button gray.
     */
    public void alertmsg(String mymsg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mymsg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.show();

        // Reaches the dialog's private controller and its message view by reflection to recolor
        // the text. If either field is missing, the exception is printed and the message keeps its
        // default color, but the button below is still tinted.
        try {
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(alertDialog);
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextColor(Color.GRAY);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // getButton is called after show() because the dialog's buttons are only created once it
        // is shown.
        Button btnPositive = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
        btnPositive.setTextColor(Color.GRAY);
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // An unparseable or empty reply yields null and is dropped without a message; the
        // Exception argument is never read.
        JSONObject json=JSON.parseObject(resultJson);
        if(json==null){
            return;
        }
        switch (requestCode)
        {
            case 1:
                //获取第一段农产品数据
                JSONArray jarr=json.getJSONArray("data");
                Log.d(TAG,jarr.toString());
                List<Product> precallist= fromjsonArray(jarr);
                // The placeholder is hidden when the first page has items and shown when it is empty.
                if(precallist.size()>0){
                    ltnologin.setVisibility(View.GONE);
                }else{
                    ltnologin.setVisibility(View.VISIBLE);
                }
                // Each first-page reply creates a new adapter and sets the layout manager and
                // load-more listener again, so pages appended earlier are discarded.
                productMineAdapter=new ProductMineAdapter(precallist);
                    rv_mine_list.setLayoutManager(new GridLayoutManager(super.getBaseContext(),2));
                    rv_mine_list.setAdapter(productMineAdapter);
                    productMineAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                        @Override
                        public void onLoadMoreRequested() {
                            // Example: after a first load currentPage is 1; the first load-more
                            // request raises it to 2 and asks for page 2.
                            currentPage+=1;
                            getMoreData();
                        }
                    });
                break;
            case 2:
                //获取后续的商品数据
                JSONArray jmorearr=json.getJSONArray("data");
                List<Product> producList=fromjsonArray(jmorearr);

                productMineAdapter.addData(producList);
                // A page with fewer than 10 items counts as the last one. With 7 items,
                // loadMoreEnd stops further requests; with exactly 10, loadMoreComplete lets the
                // next scroll request another page.
                if(producList.size()<10)
                {
                    productMineAdapter.loadMoreEnd();
                }else{
                    productMineAdapter.loadMoreComplete();
                }
                break;
            case 3:
                // 执行实名认证查询回调
                @SuppressLint("WrongConstant")
                String code=json.getString("code");
                // Any code other than "200" is treated as "verification not done".
                if(code.equals("200"))
                {
                    JSONObject jsData=json.getJSONObject("data");
                    // Only status 1 opens the creation screen, passing "0" as its argument; any
                    // other status shows the pending message.
                    int tatus =jsData.getInteger("status");
                    if(tatus==1)
                    {
                        CommonUtil.toActivity(this,ProductCreadActivity.createIntent(super.getBaseContext(),"0"));
                    }else
                    {
                        alertmsg("您实名认证还没通过!您可以等待认证通过，或者联系平台管理人员督办!");
                    }
                }else
                {
                    alertmsg("您还没完成实名认证!");

                }
                break;

        }
    }
}

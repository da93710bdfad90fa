/*
 * Binds product rows that other users can take on for resale, with prices, seller, view count and
 * images. It wires three buttons: one opens the detail screen, one opens a chat with the product's
 * creator, and one submits a resale request. The resale flow is two chained server calls. First
 * the login identification check runs. Only if it does not return code "100" is the resale request
 * sent, with the city and coordinates given to the constructor. Each outcome is reported through
 * alertmsg as a dialog.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.ChartActivity;
import com.cyremex.weareouting.activity.MerdiseDetailActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.Product;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;

import java.lang.reflect.Field;
import java.util.List;

public class ProductRebatAdapter extends BaseQuickAdapter<Product, BaseViewHolder> {
    /**
     * City, longitude and latitude are fixed when the adapter is built and are sent with every
     * resale request from any row.
     */
    private String city;
    private String lon;
    private String lat;
    public ProductRebatAdapter(List<Product> data,String city,String lon,String lat) {
        super(R.layout.fragment_rebatproduct_item,data);
        this.city=city;
        this.lon=lon;
        this.lat=lat;
    }

    @Override
    protected void convert(BaseViewHolder helper, Product item) {
        helper.setText(R.id.tvid,String.valueOf(item.getId()));
        helper.setText(R.id.tvproname,item.getProName());
        // Only a null farm name falls back to the user name. An empty farm name is shown as empty.
        helper.setText(R.id.tvusername,(item.getFramName()==null?item.getUserName():item.getFramName()));
        helper.setText(R.id.tvprice,String.format("%s元",item.getProPrice()));
        helper.setText(R.id.rebateprice,item.getRebatePrice());
        helper.setText(R.id.tvreadtotal, String.format("查看%s次",item.getReadCount()==null?"0":item.getReadCount()));


        String useravatar=String.format("%s/%s","https://www.shop-host.example/downloadthumbImage",item.getUserAvatar());

        Glide.with(mContext)
                .asBitmap()
                .load(useravatar)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.useradv));

        String productimg=String.format("%s/%s","https://www.shop-host.example/downloadthumbImage",item.getProImg());

        Glide.with(mContext)
                .asBitmap()
                .load(productimg)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.productimg));

        helper.setOnClickListener(R.id.tvgoproductdetail, view -> {
            String productid=String.valueOf(item.getId());
            CommonUtil.toActivity((Activity) mContext, MerdiseDetailActivity.createIntent(mContext,productid));
        });

        helper.setOnClickListener(R.id.contactfarm,view->{
            // The chat screen is opened with the product's creator id and an empty second
            // argument.
            CommonUtil.toActivity((Activity) mContext,ChartActivity.createIntent(mContext,item.getCreatedUser(), ""));
        });

        helper.setOnClickListener(R.id.daisou, view -> {
            //先判断实名认证是否完成
            //再提交代售申请
            FarmHttpRequest.getLoginIdentification(3, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                    JSONObject jsonRoot= JSON.parseObject(resultJson);
                    // A reply that does not parse ends the flow with no dialog.
                    if(jsonRoot==null){ return; }
                    String code=jsonRoot.getString("code");
                    // Code "100" means the user has not completed identity verification. Any other
                    // code goes on to the resale request.
                    if(code.equals("100")){
                        alertmsg("需要实名认证才能代售商品");
                    }else{
                        // Request code 0 is passed to this call. The callback does not check it.
                        FarmHttpRequest.isrebatepproductadd(item.getId(), city, lon, lat, 0, new OnHttpResponseListener() {
                            @Override
                            public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                                JSONObject jsonroot=JSON.parseObject(resultJson);
                                if(jsonroot==null){ return; }
                                String code=jsonroot.getString("code");
                                // Only "200" counts as success. Every other code is reported with
                                // the already-reselling message.
                                if(code.equals("200")){
                                    alertmsg("成功代售该商品,进入个人中心可查看代售品");
                                }else{
                                    alertmsg("您已经代售该商品");
                                }

                            }
                        });
                    }
                }
            });




        });
    }

    /**
     * Shows a message dialog with a single button that cancels it, then turns the message and the
     * button grey. The message colour is reached through the dialog's private fields, so if those
     * fields are missing the exception is only printed and the message keeps its default colour.
     */
    public void  alertmsg(String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // show() must run before getButton, because the dialog's buttons exist only after it is
        // shown.
        AlertDialog alert = builder.show();
        // Recolour the message text through the dialog's private fields
        try {
            Field field = AlertDialog.class.getDeclaredField("mAlert");
            field.setAccessible(true);
            Object obj =  field.get(alert);
            field =  obj.getClass().getDeclaredField("mMessageView");
            field.setAccessible(true);
            TextView mMessageView = (TextView)field.get(obj);
            mMessageView.setTextColor(Color.GRAY);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        Button btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        // The button colour is set through public API, so it turns grey even when the reflective
        // message recolouring fails.
        btnPositive.setTextColor(Color.GRAY);
    }
}

/*
 * Binds the current user's resale rows: ids, names, view count, sale and resale prices, a
 * listed/unlisted label, and two images. The edit button opens the resale edit screen for the
 * product id. The other button sends a request to remove the resale entry and shows a toast when
 * the server returns "200". The row list itself is not changed here.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.ProductSubsituteEditActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.Product;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;

import java.util.List;

public class ProductRebatMineAdapter extends BaseQuickAdapter<Product,BaseViewHolder> {

    public ProductRebatMineAdapter(List<Product> data) {
        super(R.layout.fm_productrebatmine_item,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Product item) {
        helper.setText(R.id.tvid,String.valueOf(item.getId()));
        helper.setText(R.id.tvproname,item.getProName());
        helper.setText(R.id.tvusername,item.getUserName());
        // The read count is set as given, with no default for null, unlike the other product
        // adapters.
        helper.setText(R.id.tvreadtotal,item.getReadCount());
        helper.setText(R.id.tvsaleprice,item.getProPrice());
        helper.setText(R.id.tvsubprice,item.getRebatePrice());

        // A true flag shows the first state label and false shows the second.
        if(item.getIsundercarriage()){
            helper.setText(R.id.tvupstate,"已经上架");
        }else{
            helper.setText(R.id.tvupstate,"已经下架");
        }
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

        helper.setOnClickListener(R.id.tveditsubstitutepro, view -> {
            CommonUtil.toActivity((Activity) mContext,ProductSubsituteEditActivity.createIntent(mContext, String.valueOf(item.getId())));
        });

        helper.setOnClickListener(R.id.tvuptosale, view -> {
            // The reply is parsed only when there was no transport error. Any failure ends
            // silently.
            FarmHttpRequest.isrebatepproductdel(item.getId(), 0, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                    JSONObject jsonRoot= exception == null ? JSON.parseObject(resultJson) : null;
                    if(jsonRoot==null){
                        return;
                    }
                    String code=jsonRoot.getString("code");
                    if(code.equals("200")){
                        CommonUtil.showShortToast(mContext,"成功删除代售商品");
                    }
                }
            });

        });
    }
}

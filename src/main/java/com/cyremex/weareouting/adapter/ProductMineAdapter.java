/*
 * Binds the current user's own product rows: id, name, review state, view count, prices, seller
 * name, avatar and product image. It also wires four actions: open the product detail, edit the
 * product, delete it, and the list/unlist button. The delete and list/unlist requests share one
 * success rule, request code 1 with a server "code" of "200". On success each shows a toast and
 * posts 0 to the "ProductMineActivityEvent" LiveDataBus channel, so whatever observes that channel
 * can react. The row's original text colours are stored on the view so that recycled rows can
 * restore them.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.MerdiseDetailActivity;
import com.cyremex.weareouting.activity.ProductCreadActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.Product;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;

import java.util.List;

/**
 * The class-level onHttpResponse has an empty body. Every request made here passes its own
 * anonymous listener instead.
 */
public class ProductMineAdapter extends BaseQuickAdapter<Product, BaseViewHolder> implements OnHttpResponseListener {
    public ProductMineAdapter(List<Product> data) {
        super(R.layout.fragment_myproduct_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Product item) {
        helper.setText(R.id.tvid, String.valueOf(item.getId()));
        helper.setText(R.id.tvproname, item.getProName());
        // The boolean status chooses between the two review-state labels.
        helper.setText(R.id.prostate,(item.getStatus()?"已审":"未审"));
        // A null read count is shown as 0, so the text never contains "null".
        helper.setText(R.id.tvreadtotal, String.format("查看%s次",item.getReadCount()==null?"0":item.getReadCount()));
        helper.setText(R.id.tvproprice, String.format("%s元",item.getProPrice()));
        helper.setText(R.id.tvrebateprice, String.format("%s元",item.getRebatePrice()));
        // The farm name is preferred. When it is null or empty, the user's name is shown instead.
        String uname=(item.getFramName()==null || item.getFramName().isEmpty())?item.getUserName():item.getFramName();
        helper.setText(R.id.tvusername, uname);
        String useravatar=String.format("%s/%s","https://www.shop-host.example/downloadthumbImage",item.getUserAvatar());

        Glide.with(mContext)
                .asBitmap()
                .load(useravatar)
                .thumbnail(0.05f)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        helper.setImageBitmap(R.id.useradv, resource);

                    }
                });

        String productimg=String.format("%s/%s","https://www.shop-host.example/downloadthumbImage",item.getProImg());

        Glide.with(mContext)
                .asBitmap()
                .load(productimg)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.productimg));
        TextView upView=helper.getView(R.id.ivupimg);
        // The first time this view is bound, its default text colours are saved in its own tag,
        // keyed by its id. Later binds can then undo the red set in the other branch.
        if(upView.getTag(R.id.ivupimg)==null) upView.setTag(R.id.ivupimg, upView.getTextColors());
        // When the product is flagged as taken down, the saved default colour and the first label
        // are shown. Otherwise the label turns red with the second text. Both branches set the
        // colour so that a recycled view does not keep the previous row's colour.
        if(item.getIsundercarriage())
        {
            upView.setTextColor((ColorStateList) upView.getTag(R.id.ivupimg));
            helper.setText(R.id.ivupimg, "商品下架");
        }else{
            helper.setTextColor(R.id.ivupimg, mContext.getResources().getColor(R.color.red));
            helper.setText(R.id.ivupimg,"商品上架");
        }


        helper.setOnClickListener(R.id.rtgotodisplay, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.toActivity((Activity) mContext,MerdiseDetailActivity.createIntent(mContext,String.valueOf(item.getId())));
            }
        });


        helper.setOnClickListener(R.id.iveditimg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.toActivity((Activity) mContext,ProductCreadActivity.createIntent(mContext,String.valueOf(item.getId())));

            }
        });

        helper.setOnClickListener(R.id.ivdelimg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request code 1 sent here is the same value the callback checks before
                // treating the reply as a success.
                FarmHttpRequest.delPro(item.getId(), 1, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                        // Any reply that does not parse, or whose "code" is not "200", is ignored
                        // without a message.
                        JSONObject jsonRoot=JSON.parseObject(resultJson);
                        String code=jsonRoot==null?null:jsonRoot.getString("code");
                        if(requestCode==1 && "200".equals(code))
                        {
                            CommonUtil.showShortToast(mContext,"成功删除商品");
                            // Posting 0 to this channel is the only way this adapter tells its
                            // owning screen that the data changed. It never removes or updates
                            // rows itself.
                            LiveDataBus.getInstance("ProductMineActivityEvent").postValue(0);
                        }
                    }
                });
            }
        });

        helper.setOnClickListener(R.id.ivupimg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses the same request code and the same success test as delete, but with a
                // different toast text.
                FarmHttpRequest.flowPro(item.getId(), 1, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                        JSONObject jsonRoot=JSON.parseObject(resultJson);
                        String code=jsonRoot==null?null:jsonRoot.getString("code");
                        if(requestCode==1 && "200".equals(code))
                        {
                            CommonUtil.showShortToast(mContext,"操作成功");
                            LiveDataBus.getInstance("ProductMineActivityEvent").postValue(0);
                        }
                    }
                });
            }
        });

    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception exception) {

    }
}

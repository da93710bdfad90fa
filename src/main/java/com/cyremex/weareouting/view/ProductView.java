/*
 * Binds one Product to a list row and handles its buttons. bindView fills the ids, source, seller,
 * image, name, feature, price and a city-plus-distance text, draws the shelf toggle from the
 * undercarriage flag, and shows the delete, edit and shelf buttons only for the user's own
 * products. onClick works on the product saved by bindView: delete asks for confirmation first,
 * edit opens one of two editors by product source, the shelf toggle changes its background at once
 * and rolls it back if the request fails, and the message button opens a chat. Successful delete
 * and shelf requests broadcast PRODUCT_RESH so the list reloads.
 */
package com.cyremex.weareouting.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.cyremex.weareouting.activity.ChartActivity;
import com.cyremex.weareouting.activity.EditIsrebateropductActivit;
import com.cyremex.weareouting.activity.ProductPublishActivity;
import com.cyremex.weareouting.model.Product;
import com.cyremex.weareouting.util.HttpRequest;

import java.text.DecimalFormat;

import zuo.biao.library.base.BaseView;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

public class ProductView extends BaseView<Product> implements View.OnClickListener {
    /**
     * Product from the latest bindView; every click handler reads its id and flags from here.
     */
    public Product product;
    private TextView oldproid, proid, prosource;
    private ImageView ivProductImg;
    private TextView tvproname, tvxh, tvproprice;
    private TextView pushpersonacer, person;
    private Button tui;
    /**
     * These buttons, together with isundercarriage, get this view as click listener in createView.
     */
    public Button msgback, editpro, delproduct;
    private Button isundercarriage;

    private LocalBroadcastManager localBroadcastManager; // 发送广播刷新列表

    public ProductView(Activity activity, ViewGroup parent) {
        super(activity, com.cyremex.weareouting.R.layout.fm_product_view, parent);
    }

    @Override
    public View createView() {

        oldproid = (TextView) findViewById(com.cyremex.weareouting.R.id.oldproid);
        proid = (TextView) findViewById(com.cyremex.weareouting.R.id.proid);
        prosource = findView(com.cyremex.weareouting.R.id.prosource);
        pushpersonacer = findView(com.cyremex.weareouting.R.id.pushpersonacer);
        tui = findView(com.cyremex.weareouting.R.id.tui);
        person = findView(com.cyremex.weareouting.R.id.person);

        ivProductImg = (ImageView) findView(com.cyremex.weareouting.R.id.ivProductImg);
        tvproname = findView(com.cyremex.weareouting.R.id.tvproname);
        tvxh = findView(com.cyremex.weareouting.R.id.tvxh);
        tvproprice = findView(com.cyremex.weareouting.R.id.tvproprice);
        msgback = findView(com.cyremex.weareouting.R.id.msgback, this);
        isundercarriage = findView(com.cyremex.weareouting.R.id.isundercarriage, this);
        editpro = findView(com.cyremex.weareouting.R.id.editpro, this);
        delproduct = findView(com.cyremex.weareouting.R.id.delproduct, this);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        return super.createView();
    }

    @Override
    public void bindView(Product data) {
        product = data;

        // %s turns numbers and null alike into text, so a missing id or source shows as null.
        oldproid.setText(String.format("%s", product.getOldProId()));
        proid.setText(String.format("%s", product.getId()));
        prosource.setText(String.format("%s", product.getProSource()));

        person.setText(product.getPushUser());

        String url = "http://media.example/downloadthumbImage";
        // The image address is the fixed base, a slash, then proImg; a null proImg makes the last
        // segment the text null.
        final String imaurl = String.format("%s/%s", url, data.getProImg());

        // thumbnail(0.1F) first shows a copy at a tenth of the full size. The ImageView is the
        // target, so a reused view drops its earlier load and image.
        Glide.with(context).asBitmap().load(imaurl).thumbnail(0.1F).into(ivProductImg);

        tvproname.setText(data.getProName());
        tvxh.setText(String.format("%s", data.getProductFeature()));
        tvproprice.setText(String.format("%s元", data.getProPrice()));

        super.bindView(data != null ? data : new Product());

        // Without a distance the location text is left as it was. A string that is not a number
        // makes Double.parseDouble throw NumberFormatException.
        if (data.getDistance() != null) {
            Double distance = Double.parseDouble(data.getDistance());
            Log.d("==========距离：", String.format("%s", distance));
            String range = "";

            // Above 1000 metres the value is shown in km with one decimal: 1500 gives 1.5km and
            // 1049 gives 1.0km. Up to and including 1000 the Double is printed as is, so 800 gives
            // 800.0m and 1000 gives 1000.0m.
            if (distance > 1000) {
                Double km = distance / 1000;
                DecimalFormat df = new DecimalFormat("0.0");
                range = String.format("%skm", df.format(km));
            } else {
                range = String.format("%sm", distance);
            }

            // The city is read from the data field held by the base class, not from the parameter.
            pushpersonacer.setText(String.format("%s %s", this.data.getCity(), range));
        }

        // true draws the checked drawable and false the unchecked one; the rollback in the shelf
        // request uses the same mapping.
        if (data.getUndercarriage()) {
            //上架
            Drawable drawable= getResources().getDrawable(com.cyremex.weareouting.R.drawable.sex_woman_check);
            isundercarriage.setBackground(drawable);
        }else{
            //下架
            Drawable drawable= getResources().getDrawable(com.cyremex.weareouting.R.drawable.sex_woman_uncheck);
            isundercarriage.setBackground(drawable);
        }
        // 我的商品
        if (data.getIsmy() != null && data.getIsmy()) {
            // A null ismy counts as not mine. INVISIBLE hides the buttons but keeps their space,
            // so every row keeps the same layout.
            delproduct.setVisibility(View.VISIBLE);
            editpro.setVisibility(View.VISIBLE);
            isundercarriage.setVisibility(View.VISIBLE);
        } else {
            delproduct.setVisibility(View.INVISIBLE);
            editpro.setVisibility(View.INVISIBLE);
            isundercarriage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        // Final so the dialog and request listeners below can capture it.
        final long _proid = product.getId();

        switch (v.getId()) {

            case com.cyremex.weareouting.R.id.delproduct:

                // Nothing is sent until the user confirms in this dialog, which is created with
                // request code 0.
                new AlertDialog(context, "删除确认", String.format("您确认删除发布的内容?"), true, 0, new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int requestCode, boolean isPositive) {
                        if (!isPositive) {
                            return;
                        }
                        // A negative answer has already returned; only request code 0, the one
                        // passed to this dialog, sends the delete with request code 99.
                        if (requestCode == 0) {
                            // 删除商品
                            HttpRequest.delPro(_proid, 99, new OnHttpResponseListener() {
                                @Override
                                public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                                    JSONObject json = JSON.parseObject(resultJson);
                                    // A reply that parses to null or carries a code other than 200
                                    // shows the failure toast and sends no broadcast.
                                    if (json == null || !"200".equals(json.getString("code"))) {
                                        showShortToast("删除失败");
                                        return;
                                    }
                                    //刷新列表
                                    Intent intent = new Intent();
                                    intent.setAction("PRODUCT_RESH");
                                    localBroadcastManager.sendBroadcast(intent);
                                    showShortToast("商品己被删除");
                                }
                            });
                        }
                    }
                }).show();

                break;
            case com.cyremex.weareouting.R.id.editpro: // 编辑商品
                int prosource = product.getProSource();

                // Source 1 opens the rebate editor with oldProId parsed as a long, which throws
                // NumberFormatException if it is not a number; any other source opens the publish
                // screen with the product id alone.
                if (prosource == 1) {

                    Intent intent = EditIsrebateropductActivit.createIntent(context, Long.parseLong(product.getOldProId()), _proid);
                    toActivity(intent);

                } else {

                    Intent intent = ProductPublishActivity.createIntent(context, _proid);
                    toActivity(intent);

                }

                break;
            case com.cyremex.weareouting.R.id.isundercarriage: // 上下架

                // The background switches to the new state at once. The product flag flips only
                // when the request succeeds, so until then it still holds the old state.
                Drawable drawable;
                // 做上下架
                if (!product.getUndercarriage()) {
                    //上架
                    drawable = getResources().getDrawable(com.cyremex.weareouting.R.drawable.sex_woman_check);
                    // Checked is drawn when the flag is false, the opposite of bindView's mapping
                    // for the same flag, so the toggle previews the state the request is meant to
                    // set.
                    isundercarriage.setBackground(drawable);
                }else{
                    //下架
                    drawable = getResources().getDrawable(com.cyremex.weareouting.R.drawable.sex_woman_uncheck);
                    isundercarriage.setBackground(drawable);
                }


                // Request code 100; the reply decides whether the flag flips or the background
                // reverts.
                HttpRequest.flowPro(_proid, 100, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        JSONObject json = JSON.parseObject(resultJson);
                        if (json == null || !"200".equals(json.getString("code"))) {
                            // The flag has not changed yet, so drawing from it restores the
                            // background shown before the click.
                            isundercarriage.setBackground(getResources().getDrawable(product.getUndercarriage()
                                    ? com.cyremex.weareouting.R.drawable.sex_woman_check
                                    : com.cyremex.weareouting.R.drawable.sex_woman_uncheck));
                            showShortToast("操作失败");
                            return;
                        }
                        //刷新列表
                        Intent intent = new Intent();
                        intent.setAction("PRODUCT_RESH");
                        localBroadcastManager.sendBroadcast(intent);


                        // 如果当前是上架状态点击则下架； 如果下架状态点击则就上架
                        if (product.getUndercarriage()) {
                            //上架
                            showShortToast("商品下架");
                            // Flipping the flag only after a success keeps it matching the last
                            // successful request, so the next click and the next bind draw the
                            // right background.
                            product.setUndercarriage(false);
                        }else{
                            //下架
                            product.setUndercarriage(true);
                            showShortToast("商品上架");
                        }
                    }
                });
                break;
            case com.cyremex.weareouting.R.id.msgback:
                ChatToFarm();
                break;
        }
    }

    /**
     * Opens the chat screen for the product's pushAccount with an empty second argument, then
     * calls HttpRequest.initFriendsLastCtime for the same account with request code 0. The screen
     * is started without waiting for that request, and its reply is only logged.
     */
    private void ChatToFarm() {

        String shopphone = product.getPushAccount();

        Intent intent = ChartActivity.createIntent(context, shopphone, "");
        toActivity(intent);

        HttpRequest.initFriendsLastCtime(shopphone, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                Log.d("更新好友最后联系时间", resultJson);
            }
        });

    }
}

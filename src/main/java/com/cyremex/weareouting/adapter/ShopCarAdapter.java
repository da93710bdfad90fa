/*
 * Binds each cart order to a row showing a select indicator, name, unit, price, quantity and
 * thumbnail, and turns taps on delete, minus, plus and select into comma-separated messages posted
 * on the "ShopCarActivityEvent" bus channel. Each message has four fields: an action word, the
 * product id, a quantity and a flag. The minus and plus handlers read the current quantity from
 * the on-screen text view, not from the item, so the displayed count carries state between taps
 * until the row is rebound from getSellQuan(). The select handler branches on isDelFlag(), which
 * it never changes itself.
 */
package com.cyremex.weareouting.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.FmFarmOrder;
import com.cyremex.weareouting.service.LiveDataBus;

import java.util.List;

public class ShopCarAdapter extends BaseQuickAdapter<FmFarmOrder, BaseViewHolder>
{
    public ShopCarAdapter(List<FmFarmOrder> data) {
        super(R.layout.fragment_shopcar_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final FmFarmOrder item)
    {
        // The delete flag drives the select indicator: set means the focused radio image, unset
        // means the normal one.
        if (item.isDelFlag()) {
            helper.setImageDrawable(R.id.iv_select,mContext.getResources().getDrawable(R.drawable.radio_button_focuse));
        } else {
            helper.setImageDrawable(R.id.iv_select,mContext.getResources().getDrawable(R.drawable.radio_button_normal));
        }
        helper.setText(R.id.tv_proname, item.getProName());
        helper.setText(R.id.tvgg, item.getSellUnit());
        helper.setText(R.id.tv_price_value, item.getUnitPrice());
        // The count goes through String.valueOf because the int overload of setText would treat
        // the number as a string resource id.
        helper.setText(R.id.tv_edit_buy_number,String.valueOf(item.getSellQuan()));

        // The image name is appended to the thumbnail download path, so a proimg of "a.jpg"
        // becomes ".../downloadthumbImage/a.jpg".
        String url = String.format("%s/%s", "https://www.farmmarket.example/downloadthumbImage", item.getProimg());

        // thumbnail(0.05F) first shows a 5%-size version of the image while the full bitmap loads.
        Glide
                .with(mContext)
                .asBitmap()
                .load(url)
                .thumbnail(0.05F)
                .into((ImageView) helper.getView(R.id.pro_photo));

        helper.setOnClickListener(R.id.shopcardelete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A delete carries zeros in the quantity and flag fields, so product 12 posts
                // "delshopcarpro,12,0,0".
                String messageKey = String.format("delshopcarpro,%s,%s,%s", item.getProId(), 0, 0);
                LiveDataBus.getInstance("ShopCarActivityEvent").postValue(messageKey);
            }
        });

        helper.setOnClickListener(R.id.iv_edit_subtract, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv_count = helper.getView(R.id.tv_edit_buy_number);
                String countstr = tv_count.getText().toString();
                // The count text must parse as an integer; it holds the value written at bind time
                // or by an earlier tap.
                int code = Integer.parseInt(countstr) - 1;

                // The count stops at zero: "0" gives -1, which is reset to 0, and "subtrac,12,0,0"
                // is still posted.
                if (code < 0) { code = 0; }

                tv_count.setText(String.format("%s", code));
                String messageKey = String.format("subtrac,%s,%s,%s", item.getProId(), code, 0);
                LiveDataBus.getInstance("ShopCarActivityEvent").postValue(messageKey);
            }
        });

        helper.setOnClickListener(R.id.iv_edit_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv_count = helper.getView(R.id.tv_edit_buy_number);
                String countstr = tv_count.getText().toString();
                // There is no upper bound: "3" becomes 4 and posts "addpro,12,4,0".
                int code = Integer.parseInt(countstr) + 1;
                tv_count.setText(String.format("%s", code));
                String messageKey = String.format("addpro,%s,%s,%s", item.getProId(), code, 0);
                LiveDataBus.getInstance("ShopCarActivityEvent").postValue(messageKey);
            }
        });

        helper.setOnClickListener(R.id.iv_select, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv_count = helper.getView(R.id.tv_edit_buy_number);
                String countstr = tv_count.getText().toString();
                // The select message passes the displayed quantity unchanged.
                int code = Integer.parseInt(countstr);

                // The indicator is updated at once, and the last field reports the new state: 1
                // when the item was unselected, 0 when it was selected.
                if (!item.isDelFlag()) {
                    // 更新图片
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.radio_button_focuse);
                    helper.setImageDrawable(R.id.iv_select,drawable);
                    String messageKey = String.format("selectpro,%s,%s,%s", item.getProId(), code, 1);
                    LiveDataBus.getInstance("ShopCarActivityEvent").postValue(messageKey);
                } else {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.radio_button_normal);
                    helper.setImageDrawable(R.id.iv_select,drawable);
                    String messageKey = String.format("selectpro,%s,%s,%s", item.getProId(), code, 0);
                    LiveDataBus.getInstance("ShopCarActivityEvent").postValue(messageKey);
                }

            }
        });
    }
}

/*
 * Renders shopping-cart rows from FmFarmOrder entries and reports each user change as a local
 * broadcast instead of computing totals itself. Each row shows name, sell unit, quantity, unit
 * price, a product image, and a selection image driven by the order's delFlag. The selector, minus
 * and plus buttons send SHOP_CAR_ACTION with proid, prosl (a quantity) and isdeltaget (selected or
 * not), while delete sends SHOP_CAR_DELPRO with only proid. The broadcasts reach only receivers
 * registered on the same LocalBroadcastManager for those action strings.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.FmFarmOrder;

import java.math.BigDecimal;
import java.util.List;

public class ShowCarProductAdapter extends RecyclerView.Adapter<ShowCarProductAdapter.ShopProductViewHolder> {

    public Activity context;
    private List<FmFarmOrder> datas;

    /**
     * Set in onCreateViewHolder; RecyclerView creates a holder before it binds it, so the field is
     * set before any click listener below can run.
     */
    private LocalBroadcastManager localBroadcastManager;


    public ShowCarProductAdapter(Activity context, List<FmFarmOrder> datas) {
        super();
        this.context = context;
        this.datas = datas;

    }

    @Override
    public ShopProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = View.inflate(context, R.layout.fm_shopcar_item, null);

        // getInstance returns one shared manager per process, so reassigning it for each created
        // holder keeps the same object.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        return new ShopProductViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(final ShopProductViewHolder holder, int position) {

        String proId = String.valueOf(datas.get(position).getProId());
        final FmFarmOrder fa = datas.get(position);



        final String proName = fa.getProName();
        final String proGg = fa.getSellUnit();

        // The price string goes through double, so BigDecimal.valueOf shows Double.toString's
        // form: "12.5" displays as 12.5 and "12" as 12.0. A null or non-numeric price throws here
        // and stops the bind.
        BigDecimal b = BigDecimal.valueOf(Double.parseDouble(fa.getUnitPrice()));

        final int proSb = fa.getSellQuan();
        // This numeric image id becomes the last path segment of the image URL built at the end of
        // this method.
        final long proimg = fa.getProimg();

        holder.tv_proname.setText(String.format("%s", proName));
        holder.tvgg.setText(proGg);
        holder.tv_edit_buy_number.setText(String.valueOf(proSb));
        holder.tv_price_value.setText(b.toString());

        Drawable nav_up;

        // The selection image is set on every bind because holders are recycled and may still show
        // a previous row's state; delFlag false gives the normal image, true the focused one.
        if (!fa.isDelFlag()) {
            nav_up = context.getResources().getDrawable(R.drawable.radio_button_normal);
            holder.iv_select.setImageDrawable(nav_up);

        } else {
            nav_up = context.getResources().getDrawable(R.drawable.radio_button_focuse);
            holder.iv_select.setImageDrawable(nav_up);
        }

        holder.iv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggling flips delFlag on the FmFarmOrder object stored in datas, so a later
                // rebind of this position shows the new state; prosl carries the order's stored
                // sellQuan.
                if (fa.isDelFlag() == false) {

                    Drawable nav_up1 = context.getResources().getDrawable(R.drawable.radio_button_focuse);

                    holder.iv_select.setImageDrawable(nav_up1);
                    fa.setDelFlag(true);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putLong("proid", fa.getProId());
                    bundle.putInt("prosl", fa.getSellQuan());
                    bundle.putBoolean("isdeltaget", true);
                    intent.putExtras(bundle);
                    intent.setAction("SHOP_CAR_ACTION");
                    localBroadcastManager.sendBroadcast(intent);

                } else {
                    Drawable nav_up1 = context.getResources().getDrawable(R.drawable.radio_button_normal);
                    holder.iv_select.setImageDrawable(nav_up1);
                    fa.setDelFlag(false);

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putLong("proid", fa.getProId());
                    bundle.putInt("prosl", fa.getSellQuan());
                    bundle.putBoolean("isdeltaget", false);
                    intent.putExtras(bundle);
                    intent.setAction("SHOP_CAR_ACTION");
                    localBroadcastManager.sendBroadcast(intent);

                }

            }
        });

        holder.iv_edit_subtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The current quantity is read back from the row's TextView, so the displayed
                // number is what the minus and plus buttons work from.
                final int curret_number = Integer.parseInt(holder.tv_edit_buy_number.getText().toString());
                /**
                 * 最小为1
                 */
                if (curret_number != 1) {

                    // At quantity 1 the click does nothing, keeping the minimum at 1; otherwise,
                    // for example, 3 becomes 2, the row shows as selected and prosl 2 is sent with
                    // isdeltaget true.
                    Drawable nav_up1 = context.getResources().getDrawable(R.drawable.radio_button_focuse);
                    holder.iv_select.setImageDrawable(nav_up1);

                    holder.tv_edit_buy_number.setText(String.valueOf(curret_number - 1));

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putLong("proid", fa.getProId());
                    bundle.putInt("prosl", (curret_number - 1));
                    bundle.putBoolean("isdeltaget", true);
                    intent.putExtras(bundle);
                    intent.setAction("SHOP_CAR_ACTION");
                    localBroadcastManager.sendBroadcast(intent);

                }

            }
        });


        holder.iv_edit_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Adding always marks the row selected and has no upper bound; for example 3
                // becomes 4 and prosl 4 is sent with isdeltaget true.
                Drawable nav_up1 = context.getResources().getDrawable(R.drawable.radio_button_focuse);
                holder.iv_select.setImageDrawable(nav_up1);

                final int curret_number = Integer.parseInt(holder.tv_edit_buy_number.getText().toString());

                holder.tv_edit_buy_number.setText(String.valueOf(curret_number + 1));
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putLong("proid", fa.getProId());
                bundle.putInt("prosl", (curret_number + 1));
                bundle.putBoolean("isdeltaget", true);
                intent.putExtras(bundle);
                intent.setAction("SHOP_CAR_ACTION");
                localBroadcastManager.sendBroadcast(intent);
            }
        });

        /**
         * 删除
         */
        holder.shopcardelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete only broadcasts the product id; this adapter does not remove the row from
                // datas itself.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putLong("proid", fa.getProId());
                intent.putExtras(bundle);
                intent.setAction("SHOP_CAR_DELPRO");
                localBroadcastManager.sendBroadcast(intent);
            }
        });

        //加载商品图片
        final String avatar = String.format("%s/%s", "http://www.thumbs-server.example/downloadthumbImage", proimg);

        Glide.with(context).asBitmap().load(avatar).into(holder.pro_photo);

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    /**
     * Holds lookups for the image, selector, quantity controls, labels and delete button of one
     * cart row.
     */
    static class ShopProductViewHolder extends RecyclerView.ViewHolder {
        public ImageView pro_photo, iv_select;
        public TextView tv_proname, tv_edit_buy_number, tv_price_value, tvgg;
        public ImageView iv_edit_subtract, iv_edit_add;

        public Button shopcardelete;


        public ShopProductViewHolder(View v, Activity act) {

            super(v);
            pro_photo = v.findViewById(R.id.pro_photo);
            iv_select = v.findViewById(R.id.iv_select);
            iv_edit_add = v.findViewById(R.id.iv_edit_add);
            iv_edit_subtract = v.findViewById(R.id.iv_edit_subtract);

            tv_proname = v.findViewById(R.id.tv_proname);
            tv_edit_buy_number = v.findViewById(R.id.tv_edit_buy_number);
            tv_price_value = v.findViewById(R.id.tv_price_value);
            tvgg = v.findViewById(R.id.tvgg);

            shopcardelete = v.findViewById(R.id.shopcardelete);


        }
    }
}

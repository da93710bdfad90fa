/*
 * Renders the products of an order being confirmed. Each row shows the product name with its sell
 * unit, the quantity, the unit price and a thumbnail fetched by the product's image id, and always
 * shows the focused radio drawable. The FmFarmOrder list passed in is read at bind time, so
 * changes to it appear only after the owner notifies the adapter. The view holder also looks up
 * subtract and add buttons, which binding leaves as they are.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.FmFarmOrder;

import java.math.BigDecimal;
import java.util.List;

/**
 * An Activity is required because it serves inflation, resource lookup and the Glide requests tied
 * to its lifecycle.
 */
public class ConfirmOrderAdapter extends RecyclerView.Adapter<ConfirmOrderAdapter.ShopProductViewHolder> {
    public Activity context;
    private List<FmFarmOrder> datas;

    public ConfirmOrderAdapter(Activity context, List<FmFarmOrder> datas) {
        this.context = context;
        this.datas = datas;
    }

    @NonNull
    @Override
    public ShopProductViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // The row is inflated with no parent, so the layout manager supplies the row's default
        // layout params.
        View view = View.inflate(context, R.layout.fm_orderproduct_item, null);
        ShopProductViewHolder viewHolder = new ShopProductViewHolder(view, context);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ShopProductViewHolder holder, int i) {
        String pid = String.valueOf(datas.get(i).getProId());
        FmFarmOrder itemid=datas.get(i);
        String proname = itemid.getProName();
        String sellUnit = itemid.getSellUnit();
        // The price arrives as a string and goes through double, so BigDecimal.valueOf gives
        // Double's shortest text form: "12.5" shows as "12.5" and "3" shows as "3.0". A null or
        // non-numeric string throws here and fails the bind.
        BigDecimal unitprice = BigDecimal.valueOf(Double.parseDouble(itemid.getUnitPrice()));
        int buynumber = itemid.getSellQuan();
        long proimg=itemid.getProimg();

        // Example: name "Apple" and unit "kg" give "Apple|kg".
        holder.tv_proname.setText(String.format("%s|%s", proname, sellUnit));
        holder.tv_edit_buy_number.setText(String.valueOf(buynumber));
        holder.tv_price_value.setText(unitprice.toString());
        // Every row gets the same focused radio drawable; no selection state is read from the
        // item.
        Drawable imgUri = context.getResources().getDrawable(R.drawable.radio_button_focuse);
        holder.iv_select.setImageDrawable(imgUri);
        // The thumbnail address is the download base with the numeric image id appended after a
        // slash.
        String url = String.format("%s/%s", "http://www.shop.example/downloadthumbImage", proimg);
        // Glide loads asynchronously and ties the request to the activity's lifecycle. into() on a
        // recycled ImageView replaces any earlier pending load for that view.
        Glide.with(context).asBitmap().load(url).into(holder.pro_photo);


    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Looks up each of the row's views by id once per inflated row.
     */
    static class ShopProductViewHolder extends RecyclerView.ViewHolder {
        public ImageView pro_photo;

        public TextView tv_proname;

        public TextView tv_edit_buy_number;

        public TextView tv_price_value;

        public ImageView iv_select;

        public ImageView iv_edit_subtract;

        public ImageView iv_edit_add;

        public ShopProductViewHolder(View itemView, Activity context) {
            super(itemView);
            pro_photo = (ImageView) itemView.findViewById(R.id.pro_photo);

            tv_proname = (TextView) itemView.findViewById(R.id.tv_proname);

            tv_edit_buy_number = (TextView) itemView.findViewById(R.id.tv_edit_buy_number);

            tv_price_value = (TextView) itemView.findViewById(R.id.tv_price_value);

            iv_select = (ImageView) itemView.findViewById(R.id.iv_select);

            iv_edit_subtract = (ImageView) itemView.findViewById(R.id.iv_edit_subtract);

            iv_edit_add = (ImageView) itemView.findViewById(R.id.iv_edit_add);
        }
    }
}

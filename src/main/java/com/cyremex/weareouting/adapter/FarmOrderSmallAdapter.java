/*
 * Displays the products inside one farm order as compact rows: name, sell unit, quantity prefixed
 * with "x", unit price, and a thumbnail loaded by product image id. The order list adapter creates
 * one instance per order response, and the list is read only at bind time. The holder also looks
 * up selection and quantity buttons that binding leaves as they are.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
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

public class FarmOrderSmallAdapter extends RecyclerView.Adapter<FarmOrderSmallAdapter.ShopProductViewHolder> {
    public Activity context;
    private List<FmFarmOrder> datas;

    public FarmOrderSmallAdapter(Activity context, List<FmFarmOrder> datas) {
        this.context = context;
        this.datas = datas;
    }

    @NonNull
    @Override
    public ShopProductViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = View.inflate(context, R.layout.fm_farmordersmall, null);
        ShopProductViewHolder viewHolder = new ShopProductViewHolder(view, context);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ShopProductViewHolder holder, int i) {
        String pid = String.valueOf(datas.get(i).getProId());
        FmFarmOrder itemid = datas.get(i);
        String proname = itemid.getProName();
        String sellUnit = itemid.getSellUnit();
        // Parsed through double, so "3" shows as "3.0" and "12.5" as "12.5"; a null or non-numeric
        // price throws and fails the bind.
        BigDecimal unitprice = BigDecimal.valueOf(Double.parseDouble(itemid.getUnitPrice()));
        int buynumber = itemid.getSellQuan();
        long proimg = itemid.getProimg();
        holder.tv_proname.setText(String.format("%s", proname));
        holder.tv_unit.setText(String.format("%s", sellUnit));
        // Example: a quantity of 3 shows as "x3".
        holder.tv_edit_buy_number.setText("x" + String.valueOf(buynumber));
        holder.tv_price_value.setText(unitprice.toString());
        // The thumbnail address is the download base with the numeric image id appended after a
        // slash.
        String url = String.format("%s/%s", "http://www.shop.example/downloadthumbImage", proimg);


        // thumbnail(0.05f) first shows the same image at 5% of its size, then the full load
        // replaces it.
        Glide.with(context).asBitmap().load(url).thumbnail(0.05f).into(holder.pro_photo);


    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Looks up each row view once per inflated row; tv_unit is a separate view here because the
     * unit is shown apart from the name.
     */
    static class ShopProductViewHolder extends RecyclerView.ViewHolder {
        public ImageView pro_photo;

        public TextView tv_proname;

        public TextView tv_edit_buy_number;
        public TextView tv_unit;

        public TextView tv_price_value;

        public ImageView iv_select;

        public ImageView iv_edit_subtract;

        public ImageView iv_edit_add;

        public ShopProductViewHolder(View itemView, Activity context) {
            super(itemView);
            tv_unit = (TextView) itemView.findViewById(R.id.tv_unit);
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

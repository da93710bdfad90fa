/*
 * Shows the detail lines of one order. Each line has the product thumbnail, name, unit, quantity
 * as "x" plus the count, and unit price. Its button opens ChartActivity for the seller account of
 * that line. The list comes in through the constructor and is only read here.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.ChartActivity;
import com.cyremex.weareouting.model.FmFarmOrder;

import java.math.BigDecimal;
import java.util.List;

import com.cyremex.weareouting.util.CommonUtil;
import zuo.biao.library.util.Log;

public class MyOrderSmallAdapter extends RecyclerView.Adapter<MyOrderSmallAdapter.ShopProductViewHolder> {
    public Activity context;
    private List<FmFarmOrder> datas;
    /**
     * Holds the line bound last and is overwritten on each bind. The click listener uses the final
     * local copy instead, so each button keeps its own line.
     */
    private FmFarmOrder fmFarmOrder;

    public MyOrderSmallAdapter(Activity _context, List<FmFarmOrder> _datas) {
        context = _context;
        datas = _datas;
    }

    @Override
    public ShopProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(context, R.layout.fm_ordersmall, null);
        return new ShopProductViewHolder(itemView, context);
    }

    @Override
    public void onBindViewHolder(final ShopProductViewHolder holder, int position) {
        String proid = String.valueOf(datas.get(position).getProId());
        fmFarmOrder = datas.get(position);
        final FmFarmOrder item = fmFarmOrder;
        String pronaem = fmFarmOrder.getProName();
        String unit = fmFarmOrder.getSellUnit();
        // The price string goes through a double, and BigDecimal.valueOf uses Double.toString, so
        // "12.50" shows as "12.5" and "3" as "3.0". A null or non-numeric string throws here.
        BigDecimal unitPrice = BigDecimal.valueOf(Double.parseDouble(fmFarmOrder.getUnitPrice()));
        int sellQuan = fmFarmOrder.getSellQuan();
        long proimg = fmFarmOrder.getProimg();//商品图片

        holder.tv_unit.setText(unit);
        holder.tv_proname.setText(String.format("%s", pronaem));
        // A quantity of 3 shows as "x3".
        holder.tv_edit_buy_number.setText("x" + String.valueOf(sellQuan));

        holder.tv_price_value.setText(unitPrice.toString());

        // The product image id is used as the last path segment of the thumbnail endpoint.
        String imgURL = String.format("%s/%s", "http://www.outing-media.example/downloadthumbImage", proimg);

        // Glide first shows a copy at a tenth of the target size, then replaces any earlier
        // request on the same view.
        Glide.with(context).asBitmap().load(imgURL).thumbnail(0.1f).into(holder.pro_photo);
        //联系卖家
        holder.btnordermsgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("销信账号", String.format("%s", item.getSaleaccount()));
                // Passes the line's seller account and an empty string as the third argument.
                CommonUtil.toActivity(context, ChartActivity.createIntent(context, item.getSaleaccount(), ""));
            }
        });


    }


    //返回数据条数
    @Override
    public int getItemCount() {
        return datas.size();
    }

    //按需求定义ViewHolder
    static class ShopProductViewHolder extends RecyclerView.ViewHolder {
        public ImageView pro_photo;
        public TextView tv_proname;
        public TextView tv_edit_buy_number;
        public TextView tv_price_value;
        public ImageView iv_select;
        public TextView tv_unit;
        public ImageView iv_edit_subtract;
        public ImageView iv_edit_add;
        public Button btnordermsgback;

        public ShopProductViewHolder(View itemView, Activity context) {
            super(itemView);
            pro_photo = (ImageView) itemView.findViewById(R.id.pro_photo);
            tv_proname = (TextView) itemView.findViewById(R.id.tv_proname);
            tv_edit_buy_number = (TextView) itemView.findViewById(R.id.tv_edit_buy_number);
            tv_price_value = (TextView) itemView.findViewById(R.id.tv_price_value);
            iv_select = (ImageView) itemView.findViewById(R.id.iv_select);
            tv_unit = (TextView) itemView.findViewById(R.id.tv_unit);
            btnordermsgback = (Button) itemView.findViewById(R.id.btnordermsgback);
            iv_edit_subtract = (ImageView) itemView.findViewById(R.id.iv_edit_subtract);
            iv_edit_add = (ImageView) itemView.findViewById(R.id.iv_edit_add);

        }
    }

}

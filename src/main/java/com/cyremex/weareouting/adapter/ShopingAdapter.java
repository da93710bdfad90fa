/*
 * Binds each product to a list card showing id, name, price, a display name, view count, city with
 * distance, and avatar and product thumbnails. A tap on the detail area opens
 * MerdiseDetailActivity. The product id is written into a text view during binding and read back
 * from that view in the click handler, so the detail screen gets whatever id that row's view
 * currently shows.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.MerdiseDetailActivity;
import com.cyremex.weareouting.model.Product;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.StringUtil;

import java.util.List;

public class ShopingAdapter extends BaseQuickAdapter<Product, BaseViewHolder>
{
    private RelativeLayout tvgoproductdetail;
    public ShopingAdapter(List<Product> data) {
        super(R.layout.fragment_product_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Product item)
    {
        // The id is stored as visible text so the click handler below can recover it from the row.
        helper.setText(R.id.tvcid, String.valueOf(item.getId()));
        helper.setText(R.id.tvproname, item.getProName());
        helper.setText(R.id.tvproductprice, item.getProPrice());

        // The farm name is used when it is non-null and non-empty; otherwise the user name is
        // used. Either one is then passed through StringUtil.farmatPhone.
        String username = item.getFramName() != null && !item.getFramName().isEmpty() ? item.getFramName() : item.getUserName();
        username = StringUtil.farmatPhone(username);
        helper.setText(R.id.tvusername, username);

        // A null read count is shown as "0".
        String readcount = item.getReadCount() == null ? "0" : item.getReadCount();
        helper.setText(R.id.tvreadtotal, String.format("查看%s次", readcount));

        // Distance is treated as metres, with null parsed as "0". Above 1000 it is shown in km:
        // "2500" gives 2.5 and "City(2.5km)". Otherwise the raw string is shown, as in
        // "City(800m)".
        String Distance = item.getDistance() != null ? item.getDistance() : "0";
        double Km = Double.parseDouble(Distance);
        if (Km > 1000)
        {
            // In the km branch, a null city is replaced by a fixed label.
            String city = item.getCity() == null ? "未知" : item.getCity();
            Km = Km / 1000;
            helper.setText(R.id.tvcityinfo, String.format("%s(%skm)", city, Km));
        } else {
            helper.setText(R.id.tvcityinfo, String.format("%s(%sm)", item.getCity(), item.getDistance()));
        }

        String urlUseradv = String.format("%s/%s", "https://www.farmmarket.example/downloadthumbImage", item.getUserAvatar());

        Glide
                .with(mContext)
                .asBitmap()
                .load(urlUseradv)
                .thumbnail(0.05F)
                .into((ImageView) helper.getView(R.id.useradv));

        String url = String.format("%s/%s", "https://www.farmmarket.example/downloadthumbImage", item.getProImg());
        Glide
                .with(mContext)
                .asBitmap()
                .load(url)
                .thumbnail(0.05F)
                .into((ImageView) helper.getView(R.id.productimg));

        helper.setOnClickListener(R.id.tvgoproductdetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id comes from the tvcid text set during binding, not from the bound item.
                String productId = ((TextView) helper.getView(R.id.tvcid)).getText().toString();
                CommonUtil.toActivity((Activity) mContext, MerdiseDetailActivity.createIntent(mContext, productId));
            }
        })
        ;
    }
}

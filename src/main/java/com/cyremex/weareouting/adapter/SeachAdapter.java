/*
 * Shows one text line per search entry, taken from the entry's value.
 */
package com.cyremex.weareouting.adapter;

import android.widget.AdapterView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.SeahParamter;

import java.util.List;

public class SeachAdapter extends BaseQuickAdapter<SeahParamter, BaseViewHolder> {
    public SeachAdapter(List<SeahParamter> data) {
        super(R.layout.search_item,data);
    }

    /**
     * This overload takes the platform AdapterView listener and its body is empty. It does not
     * replace the base adapter's own item-click setter.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {

    }

    @Override
    protected void convert(BaseViewHolder helper, SeahParamter item) {
        helper.setText(R.id.tvSearchVal,item.getPval());
    }
}

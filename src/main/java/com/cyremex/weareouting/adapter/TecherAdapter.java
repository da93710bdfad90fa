/*
 * Connects a list of EduTecher items to rows inflated from fragment_product_item; convert is
 * empty, so each row shows only the layout's own content.
 */
package com.cyremex.weareouting.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.EduTecher;

import java.util.List;

public class TecherAdapter extends BaseQuickAdapter<EduTecher, BaseViewHolder> {
    public TecherAdapter(List<EduTecher> data) {
        super(R.layout.fragment_product_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EduTecher item) {

    }
}

/*
 * Fills each template row with the item's id, name and display label, shown as text.
 */
package com.cyremex.weareouting.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.TempItem;

import java.util.List;

public class SelectTempAdapter extends BaseQuickAdapter<TempItem, BaseViewHolder> {
    public SelectTempAdapter(List<TempItem> data) {
        super(R.layout.fragment_temp_item,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TempItem item) {
        // The id is passed straight to setText, so it is shown exactly as the item holds it.
        helper.setText(R.id.itemtempid,item.getId());
        helper.setText(R.id.itemtempname,item.getName());
        helper.setText(R.id.itemtempnameplan,item.getDisplaylable());
    }
}

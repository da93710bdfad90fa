/*
 * Binds each cash-out record to one row, showing its creation time, its amount and a status line
 * built from the record's numeric status.
 */
package com.cyremex.weareouting.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.Cashout;

import java.util.List;

public class CashoutAdapter extends BaseQuickAdapter<Cashout, BaseViewHolder> {

    public CashoutAdapter(List<Cashout> datas) {
        super(R.layout.fm_cashout_item, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, Cashout item) {
        helper.setText(R.id.tvproducedata,item.getCreatedTime());
        helper.setText(R.id.tvlastmoney,item.getCurrentMoney());
        int status=item.getStatus();
        String remark="";
        // Statuses 0, 1 and 2 map to pending review, awaiting payment and done. Any other value
        // leaves the remark empty, so the row reads just "状态:".
        switch (status){
            case 0:
                remark="待审核";
                break;
            case 1:
                remark="等待打款";
                break;
            case 2:
                remark="完成";
                break;
        }

        helper.setText(R.id.tvremark,String.format("状态:%s",remark));
    }
}

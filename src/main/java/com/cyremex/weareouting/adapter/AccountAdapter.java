/*
 * Binds each member account entry to one row of the account list, showing its creation time, its
 * current money and a remark line prefixed with "备注:".
 */
package com.cyremex.weareouting.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.MemberAccount;

import java.util.List;

public class AccountAdapter extends BaseQuickAdapter<MemberAccount, BaseViewHolder> {

    public AccountAdapter(List<MemberAccount> datas) {
        super(R.layout.fm_account_item, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, MemberAccount item) {

        helper.setText(R.id.tvproducedata,item.getCreatedTime());
        helper.setText(R.id.tvlastmoney,item.getCurrentMoney());
        String remark=item.getRemark();
        // A remark that contains the order-number marker after its first character is replaced by
        // a fixed sales-income label. A remark that starts with the marker, or lacks it, is shown
        // unchanged.
        if(remark.indexOf("定单号")>0){
            remark="商品销售收入";
        }
        helper.setText(R.id.tvremark,String.format("备注:%s",remark));
    }
}

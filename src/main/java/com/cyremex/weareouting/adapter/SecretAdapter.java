/*
 * Fills each row with a title and a content text from the item.
 */
package com.cyremex.weareouting.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.Secret;

import java.util.List;

public class SecretAdapter extends BaseQuickAdapter<Secret, BaseViewHolder> {
    public SecretAdapter(List<Secret> data) {
        super(R.layout.fragment_secret_item,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Secret item) {
            // String.valueOf turns a null title into the text "null" instead of throwing.
            helper.setText(R.id.title, String.valueOf(item.getTitle()));

            helper.setText(R.id.content, item.getContent());
    }
}

/*
 * Binds Product items into IsrebateProductView rows through BaseAdapter. createView builds each
 * row, and onBindViewHolder passes the position to the base bindView. getItemId returns the
 * product's own id, so the list's item ids follow the data rather than the positions.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.cyremex.weareouting.model.Product;
import com.cyremex.weareouting.view.IsrebateProductView;

import java.util.HashMap;

import zuo.biao.library.base.BaseAdapter;

public class IsrebateProductAdapter extends BaseAdapter<Product, IsrebateProductView> {


    private HashMap<String, EssayAdapter.HolderData> dictory = new HashMap<>();
    public IsrebateProductAdapter(Activity context) {
        super(context);
    }

    @Override
    public IsrebateProductView createView(int position, ViewGroup parent) {
        return new IsrebateProductView(context, parent);
    }

    @Override
    public void onBindViewHolder(IsrebateProductView itemView, int position) {
        bindView(position, itemView);
        Product data = getItem(position);

    }
    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
}

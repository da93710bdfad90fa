/*
 * Binds Product items into ProductView rows through BaseAdapter. Binding is left to the base
 * class, and getItemId returns the product's id as the row id.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.cyremex.weareouting.model.Product;
import com.cyremex.weareouting.view.ProductView;

import zuo.biao.library.base.BaseAdapter;

public class ProductAdapter extends BaseAdapter<Product, ProductView> {

    public ProductAdapter(Activity context) {
        super(context);
    }

    @Override
    public ProductView createView(int position, ViewGroup parent) {
        return new ProductView(context, parent);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
}

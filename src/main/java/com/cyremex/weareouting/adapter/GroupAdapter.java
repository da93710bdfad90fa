/*
 * Binds JimGroup items to GroupView rows through the library's BaseAdapter and reports each
 * group's id as the row's item id.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.cyremex.weareouting.model.JimGroup;
import com.cyremex.weareouting.view.GroupView;

import zuo.biao.library.base.BaseAdapter;

public class GroupAdapter extends BaseAdapter<JimGroup, GroupView> {


    public GroupAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public GroupView createView(int viewType, ViewGroup parent) {
        return new GroupView(context, parent);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
}

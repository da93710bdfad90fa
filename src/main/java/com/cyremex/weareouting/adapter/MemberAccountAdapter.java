/*
 * Binds MemberAccount items into MemberAccountView rows through BaseAdapter. createView builds
 * each row, onBindViewHolder logs a debug line and hands the position to bindView, and getItemId
 * returns the account's id as the row id.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.cyremex.weareouting.model.MemberAccount;
import com.cyremex.weareouting.view.MemberAccountView;

import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.util.Log;

public class MemberAccountAdapter extends BaseAdapter<MemberAccount, MemberAccountView> {

    public MemberAccountAdapter(Activity context) {
        super(context);
    }

    @Override
    public MemberAccountView createView(int position, ViewGroup parent) {
        return new MemberAccountView(context, parent);
    }

    @Override
    public void onBindViewHolder(MemberAccountView viewHolder, int position) {
        Log.d("绑定数据","2222");
        bindView(position,viewHolder);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
}

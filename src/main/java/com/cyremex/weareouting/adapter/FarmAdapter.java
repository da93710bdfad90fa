/*
 * Fills one row per Farm with name, audit state, type pair, address, view count and thumbnail,
 * then wires three buttons. Viewing delegates to NearFarmAdapter.whatchimages, editing opens
 * FarmCreadActivity with the place id, and deleting asks for confirmation before delfarm calls the
 * server. Only a response whose code reads as 200 removes the row from the adapter's own data
 * list, which is the only state this class changes.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.FarmCreadActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.Farm;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;

import java.util.List;

/**
 * Row for one of the current user's places, with open, edit and delete actions.
 */
public class FarmAdapter extends BaseQuickAdapter<Farm, BaseViewHolder> {
    /**
     * data is the list shown here, and delfarm later removes from it.
     */
    public FarmAdapter(List<Farm> data) {
        super(R.layout.fragment_farm_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Farm item) {
        helper.setText(R.id.farmname, item.getFramName());
        // An audited place reads 已审 and any other reads 未审, so the label has no third state.
        helper.setText(R.id.farmstate, item.getIsaudited() ? "已审" : "未审");
        // A type A with small type B shows as A/B.
        helper.setText(R.id.farmtype, String.format("%s/%s", item.getFramTypename(), item.getFramSmalltypename()));
        helper.setText(R.id.farminfo, item.getAddress());
        helper.setText(R.id.tvreadtotal, String.format("查看%s次", item.getReadTotal()));

        // getFarmImg becomes the last path segment of the thumbnail endpoint, and thumbnail(0.05f)
        // lets Glide show a 5%-size version first.
        String farmimg = String.format("%s/%s", "https://www.farmapp.example/downloadthumbImage", item.getFarmImg());
        Glide.with(mContext)
                .asBitmap()
                .load(farmimg)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.farmimg));

        //查看
        helper.setOnClickListener(R.id.rtgotodisplay, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is passed as a string, the same form FarmCreadActivity receives for
                // editing.
                NearFarmAdapter.whatchimages(mContext, String.valueOf(item.getId()));
            }
        });

        //编辑
        helper.setOnClickListener(R.id.iveditimg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.toActivity((Activity) mContext, FarmCreadActivity.createIntent(mContext, String.valueOf(item.getId())));
            }
        });

        //删除
        helper.setOnClickListener(R.id.ivdelimg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The negative button has a null listener, so cancelling only closes the dialog.
                new AlertDialog.Builder(mContext)
                        .setMessage("您确认删除发布的内容?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Deletion runs only from the positive button.
                                delfarm(item);
                            }
                        }).show();
            }
        });
    }

    /**
     * The list screen reloads only on pull-down, so a deleted place leaves the list here.
     */
    private void delfarm(final Farm item) {
        // The fixed second argument 1 is passed as is, and every response reaches the listener,
        // whether it failed or not.
        FarmHttpRequest.DelFarm(item.getId(), 1, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                // A null root leaves the row in place. getString compares code as text, so a
                // numeric 200 also matches.
                JSONObject jsonRoot = JSON.parseObject(resultJson);
                if (jsonRoot != null && "200".equals(jsonRoot.getString("code"))) {
                    CommonUtil.showShortToast(mContext, "成功删除");
                    // remove(item) finds the bound Farm by equality rather than by position, so
                    // shifted positions do not matter, and notifyDataSetChanged then rebinds every
                    // row.
                    mData.remove(item);
                    notifyDataSetChanged();
                }
            }
        });
    }
}

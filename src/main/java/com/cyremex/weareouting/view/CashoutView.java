/*
 * Shows one Cashout record in a list item: creation time, current amount and a status label.
 * createView caches the three TextViews and bindView then fills them, so bindView needs createView
 * to have run first.
 */
package com.cyremex.weareouting.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.Cashout;

import zuo.biao.library.base.BaseView;
import zuo.biao.library.interfaces.OnHttpResponseListener;

public class CashoutView extends BaseView<Cashout> implements View.OnClickListener, OnHttpResponseListener {

    private TextView tvproducedata;
    private TextView tvlastmoney;
    private TextView tvremark;
    protected Intent intent = null;

    public CashoutView(Activity activity, ViewGroup parentView) {
        super(activity, R.layout.fm_cashout_view, parentView);

    }

    @Override
    public View createView() {
        tvproducedata = (TextView) findView(R.id.tvproducedata);
        tvlastmoney =(TextView) findView(R.id.tvlastmoney);
        tvremark=(TextView) findView(R.id.tvremark);

        return super.createView();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK://在某些情况下需要在OK时处理数据
                showShortToast("响应主页面");
                break;
        }
    }

    @Override
    public void bindView(Cashout date) {
        // A null record is swapped for an empty Cashout, so the getters below always have an
        // object to read.
        date = date != null ? date : new Cashout();
        super.bindView(date);
        tvproducedata.setText(date.getCreatedTime());
        tvlastmoney.setText(date.getCurrentMoney());
        String status="";
        // Codes 0, 1 and 2 map to pending review, awaiting payment and completed; any other code
        // leaves the label as "状态:" with no text.
        switch (date.getStatus()){
            case 0:
                status="待审核";
                break;
            case 1:
        status="等待打款";
        break;
            case 2:
        status="完成";
        break;
    }

        tvremark.setText("状态:"+status);
    }



    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // Request codes 101 and 102 show the like and unlike toasts; resultJson and the exception
        // are not read, so a success and a failure both show the same toast.
        switch (requestCode){
            case 101:
                showShortToast("成功点赞");
                break;
            case 102:
                showShortToast("取消点赞");
                break;
        }
    }
}

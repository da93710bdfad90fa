/*
 * Binds each MainTask to a home task row: type icon and label, state label and button text,
 * publisher, per-task money, id, distance, totals and remaining time. A contact tap opens
 * ChartActivity for the creator and also sends FarmHttpRequest.initFriendsLastCtime for that
 * creator, logging only the raw response. A task tap opens TaskSmallActivity with the id as a
 * string and mode 0.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.ChartActivity;
import com.cyremex.weareouting.activity.TaskSmallActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.MainTask;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;

import java.util.List;

public class TaskMainAdapter extends BaseQuickAdapter<MainTask, BaseViewHolder>
{
    public TaskMainAdapter(List<MainTask> data) {
        super(R.layout.fragment_taskmain_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final MainTask item)
    {
        // This uses the same type-to-icon mapping as the audit adapter. Types outside 1 to 3 leave
        // the previous row's icon and label in place.
        switch (item.getTaskType()) {
            case 1 :
                helper.setImageDrawable(R.id.ivtaskType,mContext.getResources().getDrawable(R.drawable.task_1));
                helper.setText(R.id.tvtaskType,"跑腿代办");
                break;
            case 2 :
                helper.setImageDrawable(R.id.ivtaskType,mContext.getResources().getDrawable(R.drawable.task_3));
                helper.setText(R.id.tvtaskType,"APP下载安装");
                break;
            case 3 :
                helper.setImageDrawable(R.id.ivtaskType,mContext.getResources().getDrawable(R.drawable.task_4));
                helper.setText(R.id.tvtaskType,"内容转发");
                break;
        }

        // States 0 to 7. State 2 sets the button text to "做任务", every other listed state to
        // "查看任务".
        switch (item.getTaskState())
        {
            // States outside 0 to 7 change neither the label nor the button text, so a recycled
            // row shows its earlier values.
            case 0 : //任务创建中
                helper.setText(R.id.tvtaskState, "任务创建");
                helper.setText(R.id.tvbtndoTask,"查看任务");
                break;
            case 1 : // 已经托管赏金
                helper.setText(R.id.tvtaskState, "(已托管赏金)");
                helper.setText(R.id.tvbtndoTask,"查看任务");
                break;

            case 2 : //任务派发中
                helper.setText(R.id.tvtaskState, "任务派发中");
                helper.setText(R.id.tvbtndoTask,"做任务");
                break;

            case 3 :
                helper.setText(R.id.tvtaskState, "(审核未通过)");
                helper.setText(R.id.tvbtndoTask,"查看任务");
                break;

            case 4 :
                helper.setText(R.id.tvtaskState, "(已完成)");
                helper.setText(R.id.tvbtndoTask,"查看任务");
                break;

            case 5 : //任务已经过期
                helper.setText(R.id.tvtaskState, "(已过期)");
                helper.setText(R.id.tvbtndoTask,"查看任务");
                break;

            case 6 : //锁定任务
                helper.setText(R.id.tvtaskState, "(任务锁定)");
                helper.setText(R.id.tvbtndoTask,"查看任务");
                break;
            case 7 :
                helper.setText(R.id.tvtaskState, "(已经退款)");
                helper.setText(R.id.tvbtndoTask,"查看任务");
                break;

        }

        helper.setText(R.id.tvuserName, item.getPushUser());
        // The money is formatted with %s, so "3.5" becomes "+3.5￥".
        String moneyinfo =  String.format("+%s￥", item.getOneMoney());
        helper.setText(R.id.tvtaskMoney, moneyinfo);
        helper.setText(R.id.tvnum, item.getId());
        // getDistance() must be numeric text, because parseDouble throws NumberFormatException on
        // null or other text.
        double Distance = Double.parseDouble(item.getDistance());
        // Only values strictly above 1000 switch to km, and they are printed via Double.toString:
        // "1500" gives "1.5km" and "2000" gives "2.0km". "1000" stays as "1000m", using the raw
        // string.
        if(Distance > 1000) {
            helper.setText(R.id.tvDistance, String.format("位置：%skm", Distance/1000));
        } else {
            helper.setText(R.id.tvDistance, String.format("位置：%sm", item.getDistance()));
        }

        // Total and finished counts fill one line, as in "共10个 已经完成3个".
        helper.setText(R.id.tvtaskInfo, String.format("共%s个 已经完成%s个", item.getTaskTotal(), item.getTaskfinishtotal()));

        helper.setText(R.id.tvlastTime, String.format("%s", item.getSurplustime()));

        helper.setOnClickListener(R.id.tvbtnContact, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation starts first, then the request runs; its callback logs only the
                // result string and ignores the exception argument.
                CommonUtil.toActivity((Activity) mContext, ChartActivity.createIntent(mContext, String.valueOf(item.getCreatedUser()), ""));
                FarmHttpRequest.initFriendsLastCtime(item.getCreatedUser(), 0, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int what, String result, Exception e) {
                        Log.d("更新好友最后联系时间", String.valueOf(result));
                    }
                });
            }
        });
        helper.setOnClickListener(R.id.tvbtndoTask, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is converted with String.valueOf because the screen takes the id as a
                // string.
                CommonUtil.toActivity((Activity) mContext, TaskSmallActivity.createIntent(mContext, String.valueOf(item.getId()), 0));
            }
        });
    }
}

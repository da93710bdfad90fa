/*
 * Binds each MainTask to a row of fragment_taskmainmine_item through BaseQuickAdapter, which calls
 * convert for each row it binds. convert sets the type icon and label first, then the state text
 * and the label and visibility of the tvbtnReviewed button, then the owner, money, id, distance,
 * progress and remaining-time fields, and finally the two click listeners. The tvbtnReviewed
 * listener reads back the label these steps left on screen to choose between TaskPushActivity,
 * TaskAuditActivity or a toast. The tvbtndoTask listener opens TaskSmallActivity with mode 0
 * whatever the state.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.TaskAuditActivity;
import com.cyremex.weareouting.activity.TaskPushActivity;
import com.cyremex.weareouting.activity.TaskSmallActivity;
import com.cyremex.weareouting.model.MainTask;
import com.cyremex.weareouting.util.CommonUtil;

import java.util.List;

public class TaskMainmineAdapter extends BaseQuickAdapter<MainTask, BaseViewHolder> {
    public TaskMainmineAdapter(List<MainTask> data) {
        // Each row is inflated from fragment_taskmainmine_item, so every view id written in
        // convert is looked up in that layout; the list passed in becomes the adapter's data.
        super(R.layout.fragment_taskmainmine_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper,  final MainTask item) {
       // A task type other than 1, 2 or 3 matches no case, so the icon and type label keep
       // whatever the recycled row last showed.
       switch (item.getTaskType()){
           case 1:
               helper.setImageDrawable(R.id.ivtaskType,mContext.getResources().getDrawable(R.drawable.task_1));
               helper.setText(R.id.tvtaskType,"跑腿代办");
               break;
           case 2:
               helper.setImageDrawable(R.id.ivtaskType,mContext.getResources().getDrawable(R.drawable.task_3));
               helper.setText(R.id.tvtaskType,"APP下载安装");
               break;
           case 3:
               helper.setImageDrawable(R.id.ivtaskType,mContext.getResources().getDrawable(R.drawable.task_4));
               helper.setText(R.id.tvtaskType,"内容转发");
               break;
       }
       // The tvbtnReviewed label doubles as the click action below. Changing any of these strings
       // also changes which screen the button opens.
       // A reused row starts again from the button a new row shows, so no state keeps another task's.
       helper.setText(R.id.tvbtnReviewed,"审核任务").setVisible(R.id.tvbtnReviewed,true);
       // States 1, 4 and 7 hide tvbtnReviewed, 0 relabels it 修改任务 and 5 relabels it 申请退款, while 2,
       // 3 and 6 keep the default 审核任务 set just above; a state outside 0 to 7 leaves tvtaskState
       // and tvbtndoTask as the recycled row had them.
       switch (item.getTaskState()){
           case 0:
               helper.setText(R.id.tvtaskState,"任务创建");
               helper.setText(R.id.tvbtnReviewed,"修改任务");
               helper.setText(R.id.tvbtndoTask,"查看任务");
               break;
           case 1:
               helper.setVisible(R.id.tvbtnReviewed,false);
               helper.setText(R.id.tvtaskState,"已托管赏金,等待运营部们审核");
               helper.setText(R.id.tvbtndoTask,"查看任务");
               break;
           case 2:
               helper.setText(R.id.tvtaskState,"任务派发中");
               helper.setText(R.id.tvbtndoTask,"查看任务");
               break;
           case 3:
               helper.setText(R.id.tvtaskState,"审核未通过");
               helper.setText(R.id.tvbtndoTask,"查看任务");
               break;
           case 4:
               helper.setVisible(R.id.tvbtnReviewed,false);
               helper.setText(R.id.tvtaskState,"已完成");
               helper.setText(R.id.tvbtndoTask,"查看任务");
               break;
           case 5:
               helper.setText(R.id.tvbtnReviewed,"申请退款");
               helper.setText(R.id.tvtaskState,"(已过期)");
               helper.setText(R.id.tvbtndoTask,"查看任务");
               break;
           case 6:
               helper.setText(R.id.tvtaskState,"(任务锁定)");
               helper.setText(R.id.tvbtndoTask,"查看任务");
               break;
            case 7:
                helper.setVisible(R.id.tvbtnReviewed,false);
                helper.setText(R.id.tvtaskState,"(已经退款)");
                helper.setText(R.id.tvbtndoTask,"查看任务");
                break;
       }
        helper.setText(R.id.tvuserName,item.getPushUser());
        // The money value is inserted as text, e.g. 12 gives +12￥.
        helper.setText(R.id.tvtaskMoney,String.format("+%s￥",item.getOneMoney()));
        helper.setText(R.id.tvnum,item.getId());
        // The distance string is parsed only to pick the unit: over 1000 it is divided and shown
        // in km, e.g. 2500 gives 位置：2.5km, while 1000 or less prints the raw string, e.g. 850
        // gives 位置：850m; a non-numeric string makes parseDouble throw.
        double distance=Double.parseDouble(item.getDistance());
        if(distance>1000){
            helper.setText(R.id.tvDistance,String.format("位置：%skm",distance/1000));
        }else{
            helper.setText(R.id.tvDistance,String.format("位置：%sm",item.getDistance()));
        }

        // Total and finished counts fill the template, e.g. 10 and 3 give 共10个 已经完成3个.
        helper.setText(R.id.tvtaskInfo,String.format("共%s个 已经完成%s个",item.getTaskTotal(),item.getTaskfinishtotal()));
        helper.setText(R.id.tvlastTime,String.format("%s",item.getSurplustime()));
        // This runs after the state switch, so a task with ismytask 0 hides tvbtnReviewed whatever
        // label or visibility its state set.
        if(item.getIsmytask()==0){
            helper.setVisible(R.id.tvbtnReviewed,false);
        }
        // The listener is set again on every bind and branches on the label at click time, not on
        // the state, so the three checks below must match the strings set above; any other label
        // does nothing.
        helper.setOnClickListener(R.id.tvbtnReviewed, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = ((TextView)(helper.getView(R.id.tvbtnReviewed))).getText().toString();
                if(msg.equals("修改任务")){
                    // The edit screen and the audit screen below both receive this task's id.
                    CommonUtil.toActivity((Activity)mContext, TaskPushActivity.createIntent(mContext,item.getId()));
                }
                if(msg.equals("审核任务")){
                    CommonUtil.toActivity((Activity)mContext, TaskAuditActivity.createIntent(mContext,item.getId()));
                }
                if(msg.equals("申请退款")){
                    CommonUtil.showShortToast(mContext,"申请退款");
                }
            }
        });
        helper.setOnClickListener(R.id.tvbtndoTask, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The id is passed as a string with mode 0, while TaskMyAdapter opens the same
                    // activity with mode 1.
                    CommonUtil.toActivity((Activity)mContext, TaskSmallActivity.createIntent(mContext,String.valueOf(item.getId()),0));
            }
        });
    }

}

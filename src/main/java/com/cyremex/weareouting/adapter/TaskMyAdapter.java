/*
 * Binds each MyTask to a fragment_mytask_item row through BaseQuickAdapter's convert, filling type
 * icon and label, money, task id, finish count, creator and income, then a state label and the
 * tvbtndoTask button. When the button is clicked its shown label is read back, and either 查看任务 or
 * 做任务 opens TaskSmallActivity for the item's id with mode 1.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.TaskSmallActivity;
import com.cyremex.weareouting.model.MyTask;
import com.cyremex.weareouting.util.CommonUtil;

import java.util.List;

public class TaskMyAdapter extends BaseQuickAdapter<MyTask, BaseViewHolder> {
    public TaskMyAdapter(List<MyTask> data) {
        super(R.layout.fragment_mytask_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final MyTask item) {

        // Same type-to-icon mapping as the main task list; other types leave the recycled row's
        // icon and label untouched.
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

        // Built by concatenation, e.g. a one-task money of 5 gives +5￥.
        helper.setText(R.id.tvtaskMoney,"+"+item.getTaskOneMoney()+"￥");
        helper.setText(R.id.tvtasknum,item.getTaskId());

        helper.setText(R.id.tvfinishtotal,String.format("完成数量：%s",item.getTaskFinishTotal()));
        helper.setText(R.id.tvuserName,item.getTaskCreatedUname());
        helper.setText(R.id.tvtotalmoney,String.format("拥金收入：%s",item.getTaskTotalMoney()));

        // State 1 makes tvbtndoTask visible and keeps whatever label it already has, while states
        // 2 to 5 relabel it 查看任务 without touching visibility; any other state changes neither the
        // button nor tvtaskstate.
        switch (item.getTaskState()){
            case 1:
                helper.setVisible(R.id.tvbtndoTask,true);
                helper.setText(R.id.tvtaskstate,"进行中");

                break;
            case 2:
                helper.setText(R.id.tvbtndoTask,"查看任务");
                helper.setText(R.id.tvtaskstate,"已完成");
                break;
            case 3:
                helper.setText(R.id.tvbtndoTask,"查看任务");
                helper.setText(R.id.tvtaskstate,"审核通过");
                break;
            case 4:
                helper.setText(R.id.tvbtndoTask,"查看任务");
                helper.setText(R.id.tvtaskstate,"审核不通过");
                break;
            case 5:
                helper.setText(R.id.tvbtndoTask,"查看任务");
                helper.setText(R.id.tvtaskstate,"任务已过期");
                break;
        }
        // The remaining-time text is shown as given, with no template.
        helper.setText(R.id.tvtaskInfo,item.getSurplustime());
        helper.setOnClickListener(R.id.tvbtndoTask, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is read when clicked, so the branch follows what the last bind left on
                // the button; any label other than the two checked does nothing.
                String msg = ((TextView)(helper.getView(R.id.tvbtndoTask))).getText().toString();

                if(msg.equals("查看任务")){
                    // Both labels lead to the same screen, with the item id and mode 1.
                    CommonUtil.toActivity((Activity)mContext, TaskSmallActivity.createIntent(mContext,item.getId(),1));
                }
                if(msg.equals("做任务")){
                    CommonUtil.toActivity((Activity)mContext, TaskSmallActivity.createIntent(mContext,item.getId(),1));
                }
            }
        });
    }
}

/*
 * Binds each MyTask to an audit row: type icon and label from the task type, money, id, finished
 * count, creator, total income, a state label with button visibility, and remaining time. The
 * contact button opens ChartActivity for the creator with an empty second argument. The task
 * button opens TaskSmallActivity with the item id and mode 2.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.ChartActivity;
import com.cyremex.weareouting.activity.TaskSmallActivity;
import com.cyremex.weareouting.model.MyTask;
import com.cyremex.weareouting.util.CommonUtil;

import java.util.List;

public class TaskAuditAdapter extends BaseQuickAdapter<MyTask, BaseViewHolder>
{
    public TaskAuditAdapter(List<MyTask> data) {
        super(R.layout.fragment_mytaskaudit_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final MyTask item)
    {
        // Types other than 1 to 3 set nothing, so a recycled row keeps the icon and label from its
        // previous item.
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
        // The money is concatenated between a plus sign and a currency sign, so 5 shows as "+5￥".
        helper.setText(R.id.tvtaskMoney, "+" + item.getTaskOneMoney() + "￥");

        helper.setText(R.id.tvtasknum, item.getTaskId());
        helper.setText(R.id.tvfinishtotal,  String.format("完成数量：%s", item.getTaskFinishTotal()));
        helper.setText(R.id.tvuserName,  item.getTaskCreatedUname());

        helper.setText(R.id.tvtotalmoney,  String.format("拥金收入：%s", item.getTaskTotalMoney()));
        // State 1 hides the button. States 2, 3 and 4 show it, and 3 and 4 relabel it.
        switch (item.getTaskState())
        {
            // States 1 and 2 do not set the button text, so a row rebound from state 3 or 4 keeps
            // the relabelled text. States outside 1 to 4 change neither the button nor the label.
            case 1 :
                helper.setVisible(R.id.tvbtndoTask, false);
                helper.setText(R.id.tvtaskstate,"进行中");
                break;

            case 2 :
                helper.setVisible(R.id.tvbtndoTask, true);
                helper.setText(R.id.tvtaskstate,"已完成");
                break;

            case 3 :
                helper.setVisible(R.id.tvbtndoTask, true);
                helper.setText(R.id.tvbtndoTask, "查看任务");
                helper.setText(R.id.tvtaskstate,"审核通过");
                break;

            case 4 :
                helper.setVisible(R.id.tvbtndoTask, true);
                helper.setText(R.id.tvbtndoTask, "查看任务");
                helper.setText(R.id.tvtaskstate,"审核不通过");
                break;
        }
        helper.setText(R.id.tvtaskInfo, item.getSurplustime());

        helper.setOnClickListener(R.id.tvbtnContact, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat screen is keyed by getCreatedUser(), while the row shows
                // getTaskCreatedUname().
                CommonUtil.toActivity((Activity) mContext, ChartActivity.createIntent(mContext, item.getCreatedUser(), ""));
            }
        });

        helper.setOnClickListener(R.id.tvbtndoTask, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode 2 passed here differs from the 0 that TaskMainAdapter passes to the
                // same screen.
                CommonUtil.toActivity((Activity) mContext, TaskSmallActivity.createIntent(mContext, item.getId(), 2));
            }
        });
    }
}

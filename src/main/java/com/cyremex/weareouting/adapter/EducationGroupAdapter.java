/*
 * Lists the user's live classrooms with id, name, live state, description and a thumbnail avatar.
 * The delete icon reads the group id from the row and sends a delete request. It then toasts
 * success or failure according to the response code. Only on success does it post "2" on the
 * "LiveEdulistActivityEvent" bus channel.
 */
package com.cyremex.weareouting.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.JimGroup;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;

import java.util.List;

public class EducationGroupAdapter extends BaseQuickAdapter<JimGroup, BaseViewHolder> {

    public EducationGroupAdapter(List<JimGroup> datas) {
        super(R.layout.fragment_groupmine_view, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, JimGroup group) {
        helper.setText(R.id.tvgid, String.valueOf(group.getId()));
        helper.setText(R.id.tvGroupName, group.getGroupName());
        // The live-state flag selects between the live and not-live labels; nothing else about the
        // group's state is shown.
        helper.setText(R.id.tvlivestate,group.isLiveState()?"直播中":"没有直播");
        helper.setText(R.id.tvgroupcontent, group.getGroupDescribe());
        helper.getView(R.id.ivdel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gid=((TextView)helper.getView(R.id.tvgid)).getText().toString();
                FarmHttpRequest.DelGroup(gid, 1, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                        // A null body counts as a failure. When a body is present, it is parsed
                        // and its "code" field decides the outcome, with "200" as the only success
                        // value.
                        String code = resultJson == null ? null : JSON.parseObject(resultJson).getString("code");
                        if("200".equals(code)){

                            // Toasts only need the adapter's context, and this handler navigates
                            // nowhere, so no Activity cast is involved.
                            CommonUtil.showShortToast(EducationGroupAdapter.this.mContext, "成功删除直播课堂");
                            //刷新列表页面
                            LiveDataBus.getInstance("LiveEdulistActivityEvent").postValue("2");
                        }else{
                            CommonUtil.showShortToast(EducationGroupAdapter.this.mContext, "删除直播课堂失败");
                        }

                    }
                });
            }
        });

        String url = String.format("%s/%s", "https://media.example/downloadthumbImage", group.getGroupAvatar());
        Glide.with(mContext).asBitmap().load(url).thumbnail(0.05f).into((ImageView) helper.getView(R.id.ivGroupAvatar));

        helper.getView(R.id.llgochat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gid=((TextView)helper.getView(R.id.tvgid)).getText().toString();
            }
        });
    }

}

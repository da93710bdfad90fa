/*
 * Fills one row of the group list per group with its id, name, live state, creator, description, a
 * formatted distance and a thumbnail avatar. The group id is written into the tvgid view, and the
 * chat area reads it back when tapped. It then asks the server to join that group and, on a "200"
 * code, opens the live watch screen for it. The adapter's context must be an Activity for that
 * navigation cast to succeed.
 */
package com.cyremex.weareouting.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.LiveWatchActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.JimGroup;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;
import java.util.List;

public class ChatGroupAdapter extends BaseQuickAdapter<JimGroup, BaseViewHolder> {

    public ChatGroupAdapter(List<JimGroup> datas) {
        super(R.layout.fragment_group_view, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, JimGroup group) {
        helper.setText(R.id.tvgid, String.valueOf(group.getId()));
        helper.setText(R.id.tvGroupName, group.getGroupName());
        helper.setText(R.id.tvlivestate,group.isLiveState()?"直播中":"没有直播");
        helper.setText(R.id.tvusername, group.getCreateusername());
        helper.setText(R.id.tvgroupcontent, group.getGroupDescribe());
        String distance="";
        // A missing distance leaves the label as "距离:" with nothing after it.
        if(group.getDistance()!=null) {
            Double d = Double.parseDouble(group.getDistance());
            // Distances above 1000 are shown in kilometres with one decimal, so 2360 becomes
            // "2.4km". A value of 1000 or below keeps the raw double in metres, so 850 shows as
            // "850.0m" and 1000 as "1000.0m".
            if (d > 1000) {
                Double div=d/1000;
                distance = String.format("%skm", new DecimalFormat("0.0").format(div));
            } else {
                distance = String.format("%sm", d);
            }
        }
        helper.setText(R.id.distance, String.format("距离:%s", distance));
        String url = String.format("%s/%s", "https://media.example/downloadthumbImage", group.getGroupAvatar());
        // Glide first shows a copy at 5% of full size, then the full thumbnail, in the avatar
        // view. The avatar value forms the last path segment of the URL.
        Glide.with(mContext).asBitmap().load(url).thumbnail(0.05f).into((ImageView) helper.getView(R.id.ivGroupAvatar));

        helper.getView(R.id.llgochat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the id from the row's view gives the group this holder is currently
                // bound to when the tap happens.
                String gid=((TextView)helper.getView(R.id.tvgid)).getText().toString();
                FarmHttpRequest.joinGroup(gid, 3, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                        JSONObject result = JSON.parseObject(resultJson);
                        String code = result == null ? null : result.getString("code");
                        // Any other code, a null body or a failed request leaves the user on the
                        // list with no message.
                        if("200".equals(code)){
                            CommonUtil.toActivity((Activity) mContext, LiveWatchActivity.createIntent(mContext,gid));
                        }
                    }
                });

            }
        });
    }

}

/*
 * One layout serves three task modes by hiding parts of it. Mode 0 hides the audit frame and loads
 * the task detail. Modes 1 and 2 hide the detail scroll view and attach TaskAuditFragment for the
 * id. Replies are split by request code: 200 fills the detail, while 300 and 400 show a toast and
 * close on success. The id extra goes unchanged into every request.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.fragment.TaskAuditFragment;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import com.cyremex.weareouting.util.GPSUtil;
import com.cyremex.weareouting.util.LocationUtils;
import zuo.biao.library.util.JSON;

/**
 * Task detail. Mode 0 (TaskMainAdapter, TaskMainmineAdapter): id is a task id, shown through
 * getMainTaskById (request 200); another user's task that is put out (state 2) takes a result
 * (pushtaskresult, request 300). Mode 1 (TaskMyAdapter, my submission) and 2 (TaskAuditAdapter,
 * a submission under review): id is a my-task id, whose results sent show as its comment list
 * (TaskAuditFragment); in mode 2 the publisher passes it or not (audittask, request 400).
 */
public class TaskSmallActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private TextView tvtaskcontent, tvtaskurl, tvendtime, tvonemoney, tvtasktotal, tvtotalmoney;
    private ImageView ivurlimg, ivsampleimg;
    private EditText etresult;
    /**
     * The same value serves the detail, result and audit calls.
     */
    private String id;

    public static Intent createIntent(Context context, String id, int mode) {
        return new Intent(context, TaskSmallActivity.class).putExtra("id", id).putExtra("mode", mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_small);
        id = getIntent().getStringExtra("id");
        // A missing mode defaults to 0, the task-detail layout.
        int mode = getIntent().getIntExtra("mode", 0);
        tvtaskcontent = findViewById(R.id.tvtaskcontent);
        tvtaskurl = findViewById(R.id.tvtaskurl);
        tvendtime = findViewById(R.id.tvendtime);
        tvonemoney = findViewById(R.id.tvonemoney);
        tvtasktotal = findViewById(R.id.tvtasktotal);
        tvtotalmoney = findViewById(R.id.tvtotalmoney);
        ivurlimg = findViewById(R.id.ivurlimg);
        ivsampleimg = findViewById(R.id.ivsampleimg);
        etresult = findViewById(R.id.etresult);
        findViewById(R.id.ivgoback).setOnClickListener(this);
        findViewById(R.id.tvsendresult).setOnClickListener(this);
        findViewById(R.id.tvpass).setOnClickListener(this);
        findViewById(R.id.tvnopass).setOnClickListener(this);
        if (mode == 0) {
            findViewById(R.id.flaudit).setVisibility(View.GONE);
            // The position goes as BD-09, as the other task screens send it.
            String lon = "0", lat = "0";
            // getLocations gives "lon,lat"; when there is no fix the first part is "0", and 0,0 is
            // then sent unconverted.
            String[] points = LocationUtils.getInstance().getLocations(getBaseContext()).split(",");
            if (!points[0].equals("0")) {
                // The WGS-84 pair is converted to BD-09, then rounded by retain6 before it becomes
                // text.
                double[] bd09 = GPSUtil.gps84_To_bd09(Double.parseDouble(points[0]), Double.parseDouble(points[1]));
                lon = String.valueOf(GPSUtil.retain6(bd09[0]));
                lat = String.valueOf(GPSUtil.retain6(bd09[1]));
            }
            FarmHttpRequest.getMainTaskById(id, lon, lat, 200, this);
        } else {
            findViewById(R.id.svtaskinfo).setVisibility(View.GONE);
            // The pass and no-pass buttons show only in mode 2, so mode 1 is view-only.
            findViewById(R.id.llaudit).setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
            // The fragment goes into flaudit, the frame that mode 0 hides.
            getSupportFragmentManager().beginTransaction().add(R.id.flaudit, TaskAuditFragment.newInstance(id)).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivgoback:
                finish();
                break;
            case R.id.tvsendresult:
                // Trimmed, so input made only of spaces is rejected as empty.
                String result = etresult.getText().toString().trim();
                if (result.equals("")) {
                    CommonUtil.showShortToast(getBaseContext(), "任务结果不能为空");
                    return;
                }
                FarmHttpRequest.pushtaskresult(id, result, 300, this);
                break;
            case R.id.tvpass:
                // Pass sends status 3 and no-pass sends status 4, both with request code 400.
                FarmHttpRequest.audittask(id, 3, 400, this);
                break;
            case R.id.tvnopass:
                FarmHttpRequest.audittask(id, 4, 400, this);
                break;
        }
    }

    // An image id of "0" (or none) means no image, as in TaskPushActivity.
    private void showImage(String imgid, ImageView view) {
        if (imgid == null || imgid.equals("0")) return;
        // The image id becomes the last path segment of the download URL.
        String url = String.format("%s/%s", "https://www.taskapp.example/downloadImage", imgid);
        // Each call captures its own view, so the two images load independently.
        Glide.with(getBaseContext()).asBitmap().load(url).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                view.setImageBitmap(resource);
            }
        });
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
        JSONObject result = JSON.parseObject(resultJson);
        // Only a code-200 detail reply fills the screen; a failed detail load leaves it blank with
        // no toast.
        if (requestCode == 200 && result != null && result.getString("code").equals("200")) {
            JSONObject data = result.getJSONObject("data");
            tvtaskcontent.setText(data.getString("taskContent"));
            tvtaskurl.setText(data.getString("taskUrl"));
            tvendtime.setText(String.format("截止时间：%s", data.getString("finishDatatime")));
            tvonemoney.setText(String.format("单个佣金：%s", data.getString("oneMoney")));
            tvtasktotal.setText(String.format("任务数量：%s", data.getString("taskTotal")));
            tvtotalmoney.setText(String.format("总金额：%s", data.getString("totalMoney")));
            showImage(data.getString("taskUrlImg"), ivurlimg);
            showImage(data.getString("taskSampleImg"), ivsampleimg);
            // The result box appears only for another user's task (ismytask 0) whose taskState is
            // 2; a missing field reads as 0 and keeps the box hidden.
            if (data.getIntValue("ismytask") == 0 && data.getIntValue("taskState") == 2) {
                findViewById(R.id.llresult).setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 300 || requestCode == 400) {
            // A null parse counts as failure, so the failure toast still shows.
            boolean ok = result != null && result.getString("code").equals("200");
            if (requestCode == 300) {
                CommonUtil.showShortToast(getBaseContext(), ok ? "任务结果已提交，等待发布人审核" : "任务结果提交失败");
            } else {
                CommonUtil.showShortToast(getBaseContext(), ok ? "审核完成" : "审核失败");
            }
            // Only success closes the screen; on failure the typed input stays for another try.
            if (ok) {
                finish();
            }
        }
    }
}

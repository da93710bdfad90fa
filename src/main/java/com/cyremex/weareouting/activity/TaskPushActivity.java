package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cyremex.weareouting.R;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.MainTask;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import com.cyremex.weareouting.util.FileParseUtils;
import com.cyremex.weareouting.util.GPSUtil;
import com.cyremex.weareouting.util.LocationUtils;
import com.cyremex.weareouting.util.StringUtil;
import com.cyremex.weareouting.view.FlowLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class TaskPushActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    /**
     * Pass an empty task id to create a new task; a non-empty id makes initData load that task and
     * makes saving send an edit instead of a create.
     */
    public static Intent createIntent(Context context, String  taskid) {
        Intent intent = new Intent(context, TaskPushActivity.class);
        intent.putExtra("taskid",taskid);
        return intent;
    }
    private TextView tvxycontent,tvcancelpush,tvpushmaintask;
    private EditText task_content,etendtime,etonemoney,ettasktotal,ettasktotalmoney;
    EditText ettaskurl;
    private FlowLayout layout_tasktype;
    ImageView ivsampleimg,ivbuturlpathimg;
    private ImageView ivbutupimg,ivgoback;


    private String taskid="";
    private String xycontent="";
    private String dibancontent="";
    private String fxcontent="";
    private String appcontent="";
    private ArrayList<String> list=new ArrayList<>();
    private int taskType=1;
    private String lon="";
    private String lat="";
    private  String sampleimgid="";
    String urlpathimgid="";
    int imgtype=0;
    private  Boolean paytarget=false;
    private  Boolean actionTarget=false;
    private IWXAPI api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_push);
        taskid= ((TaskPushActivity)this).getIntent().getStringExtra("taskid");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The image upload callbacks post to this channel after storing the returned image
                // id. The observer ignores the posted value and reads imgtype and the id fields
                // directly, so those fields must be set before postValue is called. Registration
                // is posted to the main looper, and postValue delivers onChanged on the main
                // thread, so the views can be touched here.
                LiveDataBus.getInstance("TaskPushActivityEvent").observe(TaskPushActivity.this, new Observer() {
                    @Override
                    public void onChanged(Object s) {
                        String url="";
                        // imgtype 0 is the sample image slot and 1 is the task URL image slot. The
                        // download URL is the base path plus the image id, e.g. id 42 gives
                        // .../downloadImage/42.
                        if(imgtype==0){
                            url=String.format("%s/%s", "https://www.taskapp.example/downloadImage", sampleimgid);
                        }
                        if(imgtype==1){
                            url=String.format("%s/%s", "https://www.taskapp.example/downloadImage", urlpathimgid);
                        }

                        Glide.with(getBaseContext())
                                .asBitmap()
                                .load(url)
                                .thumbnail(0.05f)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        if(imgtype==0){
                                            ivsampleimg.setImageBitmap(resource);
                                        }
                                        if(imgtype==1){
                                            ivbuturlpathimg.setImageBitmap(resource);
                                            // Once the URL image is shown, the server is asked to
                                            // read a QR code from the same uploaded image id
                                            // (request type 500). On code "200" the decoded text
                                            // replaces the task URL field.
                                            FarmHttpRequest.getqrresult(urlpathimgid, 500, new OnHttpResponseListener() {
                                                @Override
                                                public void onHttpResponse(int requestType, String body, Exception exception) {
                                                    JSONObject jsonobj= JSON.parseObject(body);
                                                    if(jsonobj != null && "200".equals(jsonobj.getString("code")))
                                                    {
                                                        ettaskurl.setText(jsonobj.getString("data"));
                                                    }else {
                                                        CommonUtil.showShortToast(getBaseContext(),"二维码图片不能识别");
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                    }
                });
            }
        });
        // The app is registered with WeChat here, before any payment request is sent later.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(getBaseContext(), null);
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
        xycontent+="1、本APP发布悬赏任务不收取任何服务费用。\n";
        xycontent+="2、悬赏任务须平台人员审核通过后方能显示。\n";
        xycontent+="3、委托悬赏金，悬赏人对发布任务确认审核后，悬赏金自动微信转给任务人。\n";
        xycontent+="4、任务失败，或任务部份完成，将全额或部分退款给任务发布人。\n";
        xycontent+="5、如发生资金纠纷，平台调解不成，平台有强至处理权力。\n";
        xycontent+="6、不得发布有害社会悬赏，如有发现收缴悬赏金，并且封号处理。\n";

        dibancontent+="1、【任务内容】将物品从A地点送到B地点。\n";
        dibancontent+="2、【任务完成】B收到物品后为任务完成。\n";
        dibancontent+="3、【拥金获取】任务完成后须任务发布人在平台确认任务完成，接受任务人方能得到拥金。\n";

        appcontent+="1、【任务内容】打开网址下载APP安装。\n";
        appcontent+="2、【任务完成】登录APP在目标页面截屏，上传截屏当作任务有效凭证。\n";
        appcontent+="3、【拥金获取】任务完成后须任务发布人在平台确认任务完成，接受任务人方能得到拥金。\n";
        appcontent+="4、【任务条件】APP下载安装，新用户增加为判断终级凭证\n";

        // The %s placeholders are not formatted here. They stay as literal text in the content
        // field.
        fxcontent+="1、【内容模板】该洗发水我使用不错！打开下面连接购买 http://网址?uid=%s&taskid=%s \n";
        fxcontent+="2、【说明】参数(uid=%s&taskid=%s)是分享内容必填项\n";
        fxcontent+="3、【说明】打开分享链接必须向https://www.taskapp.example/mobile/task/finishtotal/uid/taskid/有效点击数。\n";
        InitView();
        initData();
    }

    private void InitView() {
        tvxycontent = (TextView)findViewById(R.id.tvxycontent);
        tvcancelpush = (TextView)findViewById(R.id.tvcancelpush);

        layout_tasktype = (FlowLayout) findViewById(R.id.layout_tasktype);
        task_content= (EditText) findViewById(R.id.task_content);
        etendtime=(EditText) findViewById(R.id.etendtime);
        tvpushmaintask = (TextView) findViewById(R.id.tvpushmaintask);
        ettaskurl = (EditText) findViewById(R.id.ettaskurl);
        etonemoney=(EditText) findViewById(R.id.etonemoney);
        ettasktotal=(EditText) findViewById(R.id.ettasktotal);
        ettasktotalmoney=(EditText) findViewById(R.id.ettasktotalmoney);
        ivsampleimg=(ImageView) findViewById(R.id.ivsampleimg);
        ivgoback=(ImageView) findViewById(R.id.ivgoback);
        ivbutupimg=(ImageView) findViewById(R.id.ivbutupimg);
        ivbuturlpathimg=(ImageView) findViewById(R.id.ivbuturlpathimg);

        tvcancelpush.setOnClickListener(this);
        tvpushmaintask.setOnClickListener(this);
        ivbutupimg.setOnClickListener(this);
        ivbuturlpathimg.setOnClickListener(this);
        ivgoback.setOnClickListener(this);
    }

    private void initData() {
        tvxycontent.setText(xycontent);
        // The end time defaults to the current moment, formatted as text that saveMainTask later
        // checks with isDateTime.
        Date now = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        etendtime.setText(simpleDateFormat.format(now));
        displayTaskTemp();
        list.add("跑腿代办");
        list.add("APP下载");
        list.add("内容分享");
        setFarmTypelowlayoutData(list,0);
        getLocalPoint();
        // This runs after getLocalPoint, so the load request (type 200) carries the coordinates
        // that were just resolved.
        if(!taskid.equals("")) {
            FarmHttpRequest.getMainTaskById(taskid,lon,lat,200,this);
        }
    }

    /// <summary>
    /// 显示任务模板
    /// </summary>
    private void displayTaskTemp() {
      // taskType 1 shows the errand template, 2 the app-download template and 3 the sharing
      // template. Any other value leaves the content field unchanged.
      switch (taskType){
          case 1:
              task_content.setText(dibancontent);
              break;
          case 2:
              task_content.setText(appcontent);
              break;
          case 3:
              task_content.setText(fxcontent);
              break;
      }
    }
    /**
     * Every chip is rebuilt on each call. Each chip's tag holds its list index. A click rebuilds
     * the chips with the new selection, sets taskType to index + 1, and reloads the template. This
     * overwrites whatever text is in the content field.
     */
    private void setFarmTypelowlayoutData(ArrayList<String> list,int selectindex) {
        if (list != null && list.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(this);
            layout_tasktype.removeAllViews();
            int index=0;
            for (String obj : list) {
                TextView tvfarmtypeitem = (TextView) inflater.inflate(R.layout.tag_gray_circular_textview, layout_tasktype, false);
                tvfarmtypeitem.setTag(index);
                tvfarmtypeitem.setText(obj);
                if(selectindex==index)
                {
                    tvfarmtypeitem.setBackgroundResource(R.drawable.bg_red_circular);
                }
                index++;
                tvfarmtypeitem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setFarmTypelowlayoutData(TaskPushActivity.this.list,(Integer) view.getTag());
                        switch ((Integer) view.getTag()) {
                            case 0:
                                taskType=1;
                                break;
                            case 1:
                                taskType=2;
                                break;
                            case 2:
                                taskType=3;
                                break;
                        }
                        displayTaskTemp();
                    }
                });
                layout_tasktype.addView(tvfarmtypeitem);
            }
            layout_tasktype.setVisibility(View.VISIBLE);
        } else {
            layout_tasktype.setVisibility(View.GONE);
        }
    }
    /**
     * getLocations returns "lon,lat". The WGS-84 to BD-09 conversion, rounded to 6 decimals,
     * happens only when reverse geocoding returns an address. Otherwise the raw values are kept in
     * lon and lat.
     */
    private void getLocalPoint() {
        LocationUtils locationUtils = LocationUtils.getInstance();
        String glocxy= locationUtils.getLocations(getBaseContext());

        String [] myglocxy= glocxy.split(",");
        if(myglocxy.length>0)
        {
            lon=myglocxy[0];
            lat=myglocxy[1];
            String msg = String.format("%s:%s", lon,lat);
            Log.d("转换前",msg);
            locationUtils.convertAddress(getBaseContext(),Double.parseDouble(lon),Double.parseDouble(lat));
            Address myaddress= locationUtils.getAddress(getBaseContext(),Double.parseDouble(lon),Double.parseDouble(lat));
            String myprovinces = "";
            String mycity = "";
            String mydistrict = "";
            if (myaddress != null) {
                myprovinces = myaddress.getAdminArea();
                mycity = myaddress.getSubLocality();
                mydistrict=myaddress.getFeatureName();
                double[] mpoint=GPSUtil.gps84_To_bd09(Double.parseDouble(lon),Double.parseDouble(lat));
               lon=String.valueOf( GPSUtil.retain6(mpoint[0]));
               lat=String.valueOf( GPSUtil.retain6(mpoint[1]));
                msg = String.format("%s:%s", lon,lat);
                Log.d("转换后",msg);
            }
        }
    }
    @Override
    public void onClick(View v) {
        // Both buttons save through the same path. paytarget false just closes the screen after
        // saving, and true goes on to create an order and pay.
        switch (v.getId()) {
            case R.id.tvcancelpush:
                 paytarget=false;
                saveMainTask();
                break;
            case R.id.tvpushmaintask:
                paytarget=true;
                saveMainTask();
                break;
            case R.id.ivbutupimg:
                imgtype=0;
                // Both image buttons use request code 188. imgtype records which slot the result
                // belongs to when onActivityResult runs.
                PictureSelector.create(TaskPushActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(4)// 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)// 多选
                        .forResult(188);
                break;
            case R.id.ivbuturlpathimg:
                imgtype=1;
                PictureSelector.create(TaskPushActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(4)// 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)// 多选
                        .forResult(188);
                break;
            case R.id.ivgoback:
                finish();
            default:
                break;
        }
    }
    private void saveMainTask() {
        String task_content_str=task_content.getText().toString();
        String taskurl_str=ettaskurl.getText().toString();
        String task_endtime_str=etendtime.getText().toString();
        String onemoney_str=etonemoney.getText().toString();
        String tasktotal_str=ettasktotal.getText().toString();
        String totalmoney_str=ettasktotalmoney.getText().toString();
        if (task_content_str.equals(""))
        {CommonUtil.showShortToast(getBaseContext(), "任务内容不能为空");return;}
        if(taskType != 1){
            if (taskurl_str.equals("http://")) {
                CommonUtil.showShortToast(getBaseContext(), "任务URL不能为空");
                return;
            }
        }
        if (task_endtime_str.equals("")) {
            CommonUtil.showShortToast(getBaseContext(), "任务截止日期时间不能为空");
            return;
        }else{
            if (!StringUtil.isDateTime(task_endtime_str)) {
                CommonUtil.showShortToast(getBaseContext(), "截止日期时间不正确");
                return;
            }
        }
        if (onemoney_str.equals("")) {
            CommonUtil.showShortToast(getBaseContext(), "单价不能为空");
            return;
        }else{
            if(!StringUtil.isNumeric(onemoney_str))
            {
                CommonUtil.showShortToast(getBaseContext(), "金额只能为数字");
                return;
            }else{
                // Only the exact string "0" is rejected here. The same pattern is used for the
                // count and the total below.
                if(onemoney_str.equals("0")){
                    CommonUtil.showShortToast(getBaseContext(), "金额不能0");
                    return;
                }
            }
        }
        if (tasktotal_str.equals("")) {
            CommonUtil.showShortToast(getBaseContext(), "任务数量不能为空");
            return;
        }else{
            if(!StringUtil.isNumeric(tasktotal_str))
            {
                CommonUtil.showShortToast(getBaseContext(), "任务数量只能为数字");
                return;
            }else{
                if(tasktotal_str.equals("0")){
                    CommonUtil.showShortToast(getBaseContext(), "任务数量不能为0");
                    return;
                }
            }
        }
        if (totalmoney_str.equals("")) {
            CommonUtil.showShortToast(getBaseContext(), "任务总金额不能为空");
            return;
        }else{
            if(!StringUtil.isNumeric(totalmoney_str))
            {
                CommonUtil.showShortToast(getBaseContext(), "总拥金只能为数字");
                return;
            }else{
                if(totalmoney_str.equals("0")){
                    CommonUtil.showShortToast(getBaseContext(), "总拥金不能为0");
                    return;
                }
            }
        }
        // Unit price times task count must equal the total exactly, compared as decimals. On a
        // mismatch the computed product is written into the total field, so pressing again passes
        // this check. For example, 2.5 x 4 writes "10.0".
        BigDecimal mytotalmoney=new BigDecimal(onemoney_str).multiply(new BigDecimal(tasktotal_str));
        if(mytotalmoney.compareTo(new BigDecimal(totalmoney_str)) != 0)
        {
            CommonUtil.showShortToast(getBaseContext(), "总拥金不正确,请再确认任务");
            ettasktotalmoney.setText(mytotalmoney.toPlainString());
            return;
        }
        MainTask mainTask = new MainTask();
        mainTask.setTaskContent(task_content_str);
        mainTask.setFinishDatatime(task_endtime_str);
        mainTask.setTaskUrl(taskurl_str);
        mainTask.setOneMoney(onemoney_str);
        // The task count is stored as an int, while the unit price and total are sent as the
        // strings the user typed.
        mainTask.setTaskTotal(Integer.parseInt(tasktotal_str));
        mainTask.setTaskType(taskType);
        mainTask.setTotalMoney(totalmoney_str);
        mainTask.setLat(lat);
        mainTask.setLon(lon);
        // Image ids are attached only for the non-errand types.
        if(taskType != 1){
            mainTask.setTaskUrlImg(urlpathimgid);
            mainTask.setTaskSampleImg(sampleimgid);
        }
        // actionTarget lets only one create or edit request be sent. It is set to true after
        // sending and reset only when the save fails, so later presses only re-run the validation.
        if(!actionTarget){
            if(taskid.equals(""))
                FarmHttpRequest.pushmaintask(mainTask, 100, this);
            else {
                mainTask.setId(taskid);
                FarmHttpRequest.editmaintask(mainTask, 100, this);
            }
            actionTarget=true;
        }
    }

    @Override
    public void onHttpResponse(int requestType, String body, Exception exception) {
        // Every response body is parsed before the switch. Success is signalled by the string
        // "200" in the "code" field.
        JSONObject jsonObj = JSON.parseObject(body);
        if (jsonObj == null) {
            if (requestType == 100) actionTarget = false;
            return;
        }
        switch (requestType) {
            // Request types used by this screen: 100 save task, 200 load task, 300 create order,
            // 500 read QR code. After a successful save, paytarget decides the next step. If true,
            // an order is created for the returned task id. If false, the screen closes.
            case 100:
                /*保存主任务返回*/
                if (jsonObj.getString("code").equals("200")) {
                     String mytaskid=jsonObj.getString("data");
                     if(paytarget){
                       FarmHttpRequest.addTaskOrder(mytaskid, 300,this);
                     }else{
                         finish();
                     }
                } else {
                    actionTarget = false;
                }
                break;
            case 200:
               /*查询主任务返回*/
                if (jsonObj.getString("code").equals("200")) {
                    JSONObject jsonobj = jsonObj.getJSONObject("data");
                    String task_content_str=jsonobj.getString("taskContent");
                    String taskurl_str=jsonobj.getString("taskUrl");
                    String task_endtime_str=jsonobj.getString("finishDatatime");
                    String onemoney_str=jsonobj.getString("oneMoney");
                    String tasktotal_str=jsonobj.getString("taskTotal");
                    String totalmoney_str=jsonobj.getString("totalMoney");
                    // The server's taskType runs from 1 to 3 and maps to chip index 0 to 2, so 1
                    // is subtracted for the selection. taskType is only assigned after the chips
                    // are rebuilt.
                    int mytaskType=jsonobj.getIntValue("taskType");
                    urlpathimgid=jsonobj.getString("taskUrlImg");
                    sampleimgid=jsonobj.getString("taskSampleImg");
                    setFarmTypelowlayoutData(list,mytaskType - 1);
                    taskType=mytaskType;
                    task_content.setText(task_content_str);
                    ettaskurl.setText(taskurl_str);
                    etendtime.setText(task_endtime_str);
                    etonemoney.setText(onemoney_str);
                    ettasktotal.setText(tasktotal_str);
                    ettasktotalmoney.setText(totalmoney_str);
                    String url="";
                     // An image id of "0" means no image is stored, and nothing is downloaded for
                     // it.
                     if(!urlpathimgid.equals("0"))
                     {
                         url=String.format("%s/%s", "https://www.taskapp.example/downloadImage", urlpathimgid);
                         Glide.with(getBaseContext())
                                 .asBitmap()
                                 .load(url)
                                 .thumbnail(0.05f)
                                 .into(new SimpleTarget<Bitmap>() {
                                     @Override
                                     public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {ivbuturlpathimg.setImageBitmap(resource);
                                     }
                                 });
                     }
                    if(!sampleimgid.equals("0"))
                    {
                        url=String.format("%s/%s", "https://www.taskapp.example/downloadImage", sampleimgid);
                        Glide.with(getBaseContext())
                                .asBitmap()
                                .load(url)
                                .thumbnail(0.05f)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        ivsampleimg.setImageBitmap(resource);
                                    }
                                });
                    }

                }
                break;
            case 300:
                /*保存任务单返回*/
                if (jsonObj.getString("code").equals("200")) {
                    // The order id in "data" is parsed as a long before payment is requested. A
                    // non-numeric value throws here.
                    FarmHttpRequest.toPay(Long.parseLong( jsonObj.getString("data")),"我们去郊游-任务",0, new OnHttpResponseListener() {
                        @Override
                        public void onHttpResponse(int requestType, String body, Exception exception) {
                            // The payment response fields are copied one-to-one into the WeChat
                            // PayReq. They have to match the values the server signed, or the
                            // WeChat client will reject the request.
                            JSONObject json = JSON.parseObject(body);
                            if (json == null) return;
                            api = WXAPIFactory.createWXAPI(getBaseContext(), "YOUR_WECHAT_APP_ID");
                            PayReq request = new PayReq();
                            request.appId = json.getString("appid").toLowerCase();
                            request.appId = json.getString("appid");
                            request.partnerId = json.getString("partnerid");
                            request.prepayId=json.getString("prepayid");
                            request.nonceStr=json.getString("noncestr");
                            request.timeStamp=json.getString("timestamp");
                            request.packageValue=json.getString("package");
                            request.sign=json.getString("sign");
                            request.extData         = "app data"; // optional
                            api.sendReq(request);
                        }
                    });

                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 图片、视频、音频选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // 例如 LocalMedia 里面返回三种path
            // 1.media.getPath(); 为原图path
            // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true  注意：音视频除外
            // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true  注意：音视频除外
            // 如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的
            switch (requestCode) {
                // 图片选择结果回调
                case 188:
                    // The picker is limited to one image, so this loop normally runs once.
                    for (LocalMedia media : selectList) {
                        try {
                            File upfile  = new File(media.getPath());
                            long imgsize = upfile.length();
                            double imgsizekb = 0;
                            imgsizekb = (double) imgsize / 1024;
                            Bitmap bitSrc;
                            // Files over 1000 KB are decoded through a content URI and scaled so
                            // the longer side is 720 px, keeping the aspect ratio. For example,
                            // 3000x4000 gives a factor of 720/4000 = 0.18, so the result is
                            // 540x720. The upload below always sends the original file.
                            if (imgsizekb > 1000) {
                                Uri uri= FileParseUtils.getImageContentUri(getBaseContext(), upfile);
                                // If no content URI is found, the method returns at once. No
                                // upload happens for this item or for any later item in the
                                // selection.
                                if (uri == null) {
                                    return;
                                }
                                bitSrc = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                                //根据比例缩放
                               int  mwidth = 720;
                                int maxsize = bitSrc.getHeight() > bitSrc.getWidth() ? bitSrc.getHeight() : bitSrc.getWidth();
                                double bilie = mwidth / (double)maxsize;
                                double bilie2 = mwidth / (double)maxsize;
                                int mHeight = (int)(bitSrc.getHeight() * bilie2);
                                int mWdith = (int)(bitSrc.getWidth()*  bilie);
                                bitSrc = Bitmap.createScaledBitmap(bitSrc, mWdith, mHeight, true);
                            } else {
                                bitSrc = BitmapFactory.decodeFile(upfile.getPath());
                            }
                                if(imgtype==0){
                                    // OkHttp calls onResponse on a background thread. The id is
                                    // stored first and the slot number is posted through
                                    // LiveDataBus, so the views are updated on the main thread.
                                    FarmHttpRequest.upMobileImage(upfile, new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                        }
                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            if (!response.isSuccessful()) return;
                                            JSONObject json = JSON.parseObject(response.body().string());
                                            if (json == null) return;
                                            String mimgid=json.getString("data");
                                            sampleimgid=mimgid;
                                            LiveDataBus.getInstance("TaskPushActivityEvent").postValue(0);
                                        }
                                    });
                                }
                                if(imgtype==1){
                                    FarmHttpRequest.upMobileImage(upfile, new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                        }
                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            if (!response.isSuccessful()) return;
                                            JSONObject json = JSON.parseObject(response.body().string());
                                            if (json == null) return;
                                            String mimgid=json.getString("data");
                                            urlpathimgid=mimgid;
                                            LiveDataBus.getInstance("TaskPushActivityEvent").postValue(1);
                                        }
                                    });
                                }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into cache/img, named with the current time in
     * milliseconds. Returns null if any exception occurs.
     */
    public File bitmapToFile(Bitmap bitmap)
    {
        File file=new File(getBaseContext().getCacheDir() + "/img");
        if (!file.exists()) {
            file.mkdirs();
        }  String fileName=System.currentTimeMillis()+".jpg";
        OutputStream outStream = null;
        try {
            File myfile = new File(file, fileName);
            outStream = new FileOutputStream(myfile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
            return myfile;
        } catch (Exception e) {
            String msg="保存文件到内部存贮";
            Log.d(msg,e.getMessage());
        }
        return null;
    }
}

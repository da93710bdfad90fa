/*
 * Lets the user create a live room or edit an existing one by entering a title, a description and
 * a cover image, with a location read when the screen opens. The gid extra chooses the mode. "0"
 * submits a new group with request code 1. Any other value first loads that group with request
 * code 2 to fill the form, then submits an edit with request code 3. A picked cover goes through
 * onActivityResult to upimgfile, which stores the server's image name in strimg and posts to the
 * "LiveCreadActivityEvent" bus; the observer set up in onCreate then loads the thumbnail.
 * onHttpResponse routes replies by request code, and each success alert sets closeAfterAlert so
 * dismissing it closes the screen.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.cyremex.weareouting.R;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.JimGroup;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.FarmHttpRequest;
import com.cyremex.weareouting.util.FileParseUtils;
import com.cyremex.weareouting.util.GPSUtil;
import com.cyremex.weareouting.util.LocationUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LiveCreadActivity extends AppCompatActivity  implements View.OnClickListener, OnHttpResponseListener {
    private TextView tvsubmit;
    private EditText live_title;
    private EditText live_content;
    /**
     * "0" means create mode; any other value is the id of the group to edit, later parsed with
     * Long.parseLong on submit.
     */
    private String gid="0";
    /**
     * Server-side image name, filled by an upload or by a loaded group; while it is empty, submit
     * is refused.
     */
    private String strimg="";
    /**
     * Start as the raw coordinates from getLocations and are replaced by converted, rounded values
     * only when an address lookup succeeds; "0" stays if no location is set.
     */
    private String lon="0";
    private String lat="0";
    private String city="";
    private String uaddress="";
    private ImageView ivgoback;
    /**
     * Set to true only just before a success alert, so that dismissing that dialog finishes the
     * activity while validation alerts leave it open.
     */
    private boolean closeAfterAlert=false;
    public static Intent createIntent(Context context, String gid) {
        return new Intent(context, LiveCreadActivity.class).putExtra("gid",gid);
    }
    ImageView ivlivepic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_cread);
        // Replaces the "0" default with the caller's extra, which InitView compares against "0".
        gid=super.getIntent().getStringExtra("gid");

        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper, so the observer is registered after onCreate returns; it is
        // bound to this activity's lifecycle. The posted value is ignored, and the image name is
        // read from strimg when the event is delivered.
        handler.post(() -> LiveDataBus.getInstance("LiveCreadActivityEvent").observe(this, o -> {
                String url = String.format("%s/%s", "https://www.liveapp.example/downloadthumbImage", strimg);

                // thumbnail(0.05f) shows a 5%-size preview while the full bitmap loads into
                // ivlivepic.
                Glide.with(super.getBaseContext())
                        .asBitmap()
                        .load(url)
                        .thumbnail(0.05f)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                ivlivepic.setImageBitmap(resource);
                            }
                        });

        }));
        // Runs before InitView, so the coordinates and city are set before any submit.
        getLocalPoint();
        InitView();
    }

    private void InitView(){
        tvsubmit=findViewById(R.id.tvsubmit);
        live_title=findViewById(R.id.live_title);
        live_content=findViewById(R.id.live_content);
        ivlivepic=findViewById(R.id.ivlivepic);
        ivgoback=findViewById(R.id.ivgoback);
        tvsubmit.setOnClickListener(this);
        ivlivepic.setOnClickListener(this);
        ivgoback.setOnClickListener(this);
        // In edit mode, fetch the existing group with request code 2 so that onHttpResponse can
        // fill in the form.
        if(!gid.equals("0"))
        {

            FarmHttpRequest.getGroupByid(gid, 2, this);

        }

    }
    /**
     * 获取当前的位置点
     */
    private void getLocalPoint()
    {
        LocationUtils locationUtils=LocationUtils.getInstance();
        // The location string is split on commas; index 0 is used as longitude and index 1 as
        // latitude.
        String[] locationdata=locationUtils.getLocations(this).split(",");
        if(locationdata.length>0)
        {
             lon=locationdata[0];
             lat=locationdata[1];
            Log.d("转换前",String.format("%s:%s",lon,lat));
            locationUtils.convertAddress(super.getBaseContext(), Double.parseDouble(lon), Double.parseDouble(lat));

            Address uaddr=locationUtils.getAddress(getBaseContext(),Double.parseDouble(lon),Double.parseDouble(lat)) ;
            if(uaddr!=null)
            {

                String au=uaddr.getAdminArea();
                city=uaddr.getLocality();
                String qu=uaddr.getSubLocality();
                String street=uaddr.getFeatureName();
                // The parts are joined with no separator, in the order admin area, locality,
                // sub-locality, feature name.
                uaddress=String.format("%s%s%s%s",au,city,qu,street);
                // The raw pair is passed through GPSUtil.gps84_To_bd09, and each result is rounded
                // by retain6 before it replaces lon and lat.
                double [] p=GPSUtil.gps84_To_bd09(Double.parseDouble(lon),Double.parseDouble(lat));
                lon=String.valueOf(GPSUtil.retain6(p[0]));
                lat=String.valueOf(GPSUtil.retain6(p[1]));
                Log.d("转换后",String.format("%s:%s",lon,lat));
            }
        }

    }
    /**
     * Shows a message with a single "确定" button. The dismiss listener checks closeAfterAlert at
     * dismiss time, so callers set the flag before calling this method.
     */
    public void alertmsg(String msg)
    {

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(msg);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });

        builder.setOnDismissListener(d -> {
            if (closeAfterAlert) {
                finish();
            }
        });
        // show() must come first: the reflected message view and getButton are read from the
        // created dialog.
        AlertDialog alertDialog = builder.show();
        Field field;
        try {
            // recolour the message text through the dialog's private fields
            field = AlertDialog.class.getDeclaredField("mAlert");
            field.setAccessible(true);
            Object obj = field.get(alertDialog);
            field = obj.getClass().getDeclaredField("mMessageView");
            field.setAccessible(true);
            TextView textView = (TextView) field.get(obj);
            textView.setTextColor(Color.GRAY);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // Applied outside the try, so the button is greyed even when the message recolouring
        // fails.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.GRAY);

    }

    /**
     * Uploads asynchronously and returns at once. On success the "data" field of the reply becomes
     * strimg and an event is posted so the observer loads the new cover. On failure it only logs,
     * which leaves strimg as it was.
     */
    private void upimgfile(File file)
    {

        FarmHttpRequest.upFile(file, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("文件上传","服务器连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The callback touches no views; any UI update goes through the bus observer.
                String reqstr=response.body().string();
                JSONObject jsonObject= JSON.parseObject(reqstr);
                strimg=jsonObject.getString("data");
                LiveDataBus.getInstance("LiveCreadActivityEvent").postValue("0");
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker result is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                for (LocalMedia media : selectList) {
                    try {
                        File file=new File(media.getPath());
                        long fileSize=file.length(); //获取文件大小
                        // Bytes to KB, e.g. 1,536,000 / 1024 = 1500 KB, which is over 1000 and
                        // takes the scaling path; a 500 KB file is uploaded unchanged.
                        double fileKSize=(double)fileSize/1024;// 文件大小 kb
                        if(fileKSize>1000)
                        {
                            Uri mediaUrl=FileParseUtils.getImageContentUri(getBaseContext(),file);
                            if(mediaUrl==null)
                                return;
                            Bitmap bitmap;
                            try (InputStream in = getContentResolver().openInputStream(mediaUrl)) {
                                bitmap = BitmapFactory.decodeStream(in);
                            }
                            // Scales so that the longer side becomes 720 px while keeping the
                            // aspect ratio, e.g. 4000x3000 gives rate 0.18 and a 720x540 bitmap.
                            int rate_height=bitmap.getHeight()>bitmap.getWidth()?bitmap.getHeight():bitmap.getWidth();
                            double rate=(double)720/(double)rate_height;
                            int twidth=(int)((double)bitmap.getWidth()*rate);
                            int theight=(int)((double)bitmap.getHeight()*rate);
                            Bitmap scaledBitmap =Bitmap.createScaledBitmap(bitmap,twidth, theight, true);
                            upimgfile(FileParseUtils.bitmapToFile(scaledBitmap,getBaseContext()));

                        }
                        else
                        {
                            upimgfile(file);

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }
                break;
        }
    }
    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.tvsubmit:
                String livetitle=live_title.getText().toString();
                String livecontent=live_content.getText().toString();
                // Checks title, then content, then cover, and stops at the first empty one with an
                // alert.
                if(livetitle.equals(""))
                {
                    alertmsg("直播间标题不能为空");
                    return;
                }
                if(livecontent.equals(""))
                {
                    alertmsg("直播内容不能为空");
                    return;
                }
                if(strimg.equals(""))
                {
                    alertmsg("封面图片不能为空");
                    return;
                }
                JimGroup jimGroup=new JimGroup();
                jimGroup.setLon(lon);
                jimGroup.setLat(lat);
                jimGroup.setCity(city);
                // New and edited groups are both sent with groupType 0, the current location and
                // city, and the uploaded cover name.
                jimGroup.setGroupType(0);
                jimGroup.setGroupAvatar(strimg);
                jimGroup.setGroupName(livetitle);
                jimGroup.setGroupDescribe(livecontent);
                if(gid.equals("0"))
                {

                    FarmHttpRequest.addGroup(jimGroup,1,this);
                }
                else
                {
                    jimGroup.setId(Long.parseLong(gid));
                    FarmHttpRequest.editGroup(jimGroup,3,this);

                }



                break;
            case R.id.ivlivepic:

                // Minimum and maximum are both 1, so exactly one image comes back to
                // onActivityResult under CHOOSE_REQUEST.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(4)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.ivgoback:
               this.finish();

                break;

        }

    }

    @Override
    public void onHttpResponse(int requestCode, String json, Exception error) {
    // Transport errors and empty replies are dropped silently, with no alert.
    if (error != null || json == null) {
        return;
    }


    switch (requestCode) {
        case 1:
            JSONObject jsonobj= JSON.parseObject(json);
            String code=jsonobj.getString("code");
            // Only code "200" gives feedback; any other code leaves the screen as it is.
            if(code.equals("200"))
            {
                closeAfterAlert=true;
                alertmsg("成功创建直播间,平台运营人员审核通过后您就可以开播了");
            }
            break;
        case 2:
            JSONObject json1= JSON.parseObject(json);
            JSONObject retjson = json1.getJSONObject("data");

            String id=retjson.getString("id");
            String groupUser=retjson.getString("groupUser");
            String groupName=retjson.getString("groupName");
            String groupAvatar=retjson.getString("groupAvatar");
            String distance=retjson.getString("distance");
            String groupDescribe=retjson.getString("groupDescribe");
            Boolean groupState=retjson.getBoolean("groupState");
            String createdUser=retjson.getString("createdUser");
            String city=retjson.getString("city");
            String likeTotal=retjson.getString("likeTotal");

            // Setting strimg from the loaded group lets an edit pass the cover check without a new
            // upload.
            strimg=groupAvatar;
            live_title.setText(groupName);
            live_content.setText(groupDescribe);
            String url=String.format("%s/%s","https://www.liveapp.example/downloadthumbImage",groupAvatar);
            Glide.with(super.getBaseContext())
                    .asBitmap()
                    .load(url)
                    .thumbnail(0.05f)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            ivlivepic.setImageBitmap(resource);
                        }
                    });

            break;
        // Edit result, handled the same way as a create: alert and close only on code "200".
        case 3:
            JSONObject jsonobj1= JSON.parseObject(json);
            String code1=jsonobj1.getString("code");
            if(code1.equals("200"))
            {
                closeAfterAlert=true;
                alertmsg("成功修改直播间信息!");
            }
            break;
    }



    }


}

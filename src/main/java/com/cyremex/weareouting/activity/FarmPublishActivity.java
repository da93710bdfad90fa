/*
 * Lets a user publish a new listing or edit an existing one: a scenic-spot entry when framType is
 * 0, or a merchant shop with a category chosen from a tag row otherwise. onCreate reads the mode
 * and the record id from the intent. initView then wires the submit button and resolves the device
 * location, and initData builds the category tags and the image grid and, when fid is not "0",
 * fetches the existing record to prefill the form. Pictures come from PictureSelector through a
 * bottom popup, are downscaled in onActivityResult and added to fileList, which the grid adapter
 * shares. Submission reads comma-separated image ids from the root SharedPreferences key "imgs",
 * which onDestroy and both success callbacks clear.
 */
package com.cyremex.weareouting.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.Permission;
import com.luck.picture.lib.permissions.RxPermissions;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.FarmPicAdapter;
import com.cyremex.weareouting.model.Farm;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.model.LoadFileVo;
import com.cyremex.weareouting.util.ClickUtil;
import com.cyremex.weareouting.util.FileParseUtils;
import com.cyremex.weareouting.util.GPSUtil;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.util.LocationUtils;
import com.cyremex.weareouting.view.FlowLayout;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.ui.BottomMenuView;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;

/**
 * The listener interfaces declared here are implemented by empty methods at the end of the class;
 * the real work happens in anonymous listeners created inside initView, initData and showPop.
 */
public class FarmPublishActivity extends BaseActivity implements OnClickListener
        , OnBottomDragListener, BottomMenuView.OnBottomMenuItemClickListener,OnHttpResponseListener {
    private RecyclerView rvPic;
    private TextView tvNum;
    /**
     * Shared with FarmPicAdapter; its first entry is an empty LoadFileVo added in initData, so the
     * count label uses size minus one, e.g. the placeholder plus 3 pictures shows 3/8.
     */
    private List<LoadFileVo> fileList = new ArrayList<>();
    private FarmPicAdapter adapter =null;
    private EditText farm_name,farm_content,etPhone;
    private TextView tvacer,tvtitle;
    private FlowLayout farmtype;
    private Button butFarmAdd;
    /**
     * 0 selects scenic-spot mode; any other value selects merchant mode, and tapping the category
     * at position i sets it to i+1.
     */
    private int framType=0;
    /**
     * "0" means a new record; any other value is parsed as a Long id, which switches submit to
     * EditFarm and triggers the prefill request.
     */
    private String fid="0";
    /**
     * Category labels for merchant mode; in scenic-spot mode it stays empty, so the tag builder
     * hides the row when the edit prefill passes it in.
     */
    private ArrayList<String> list=new ArrayList<>();
    /**
     * Filled in initView from the device location or the stored user profile; lon, lat and city
     * are sent only when adding a new record.
     */
    private String city,lat,lon,useraddress;


    /**
     * Callers pass fid as "0" for a new listing; onCreate reads both extras back under the same
     * keys.
     */
    public static Intent createIntent(Context context,int framType,String fid) {
        return new Intent(context, FarmPublishActivity.class).putExtra("framType",framType).putExtra("fid",fid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.farm_publish_activity);
        intent = super.getIntent();
        // Mode and id must be read before initView and initData, since both branch on them.
        framType = intent.getIntExtra("framType", 0);
        fid = intent.getStringExtra("fid");
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        Log.d("", "清除景点图片 ");
        // Drops the stored image id list so that it does not carry over to the next publish or
        // edit screen.
        Editor editor = DataKeeper.getRootSharedPreferences().edit();
        editor.remove("imgs");
        editor.commit();
        super.onDestroy();
    }

    @Override
    public void initView() {//必须调用
        rvPic = (RecyclerView) findView(R.id.rvPic);
        tvNum=(TextView)findView(R.id.tvNum);
        farm_name=(EditText)findView(R.id.farm_name);
        farm_content=(EditText)findView(R.id.farm_content);
        etPhone=(EditText)findView(R.id.etPhone);
        tvacer=(TextView)findView(R.id.tvacer);
        tvtitle=(TextView)findView(R.id.tvtitle);
        farmtype=(FlowLayout)findView(R.id.farmtype);
        butFarmAdd=(Button)findView(R.id.butFarmAdd,new View.OnClickListener(){

            @Override
            public void onClick(View v) {
               // Checks run in order: title, description, phone, images; the first empty one shows
               // its toast and stops the submit. Text is not trimmed, so a field holding only
               // spaces passes.
               String endFarm_name=farm_name.getText().toString();
               if(endFarm_name.equals("")){
                   showShortToast("景点标题不能为空");
                   return;
               }
               String endFarm_content=farm_content.getText().toString();
               if(endFarm_content.equals("")){
                   showShortToast("景点描述不能为空");
                   return;
               }
               String endEtPhone=etPhone.getText().toString();
                if(endEtPhone.equals("")){
                    showShortToast("联系电话不能为空");
                    return;
                }
                // The image ids come from preferences, not from fileList, so a picture counts only
                // once its id is stored under "imgs"; in this class only the edit prefill writes
                // that key.
                String sumbImgs=DataKeeper.getRootSharedPreferences().getString("imgs","");
                Log.d("上传图片",sumbImgs);
                if(sumbImgs.equals("")){
                    showShortToast("图片不能为空");
                    return;
                }
                if(fid.equals("0")) {
                    // New record: sends the form fields, framType, the location found in initView
                    // and request code 100.
                    HttpRequest.AddFarm(endFarm_name, endEtPhone,endFarm_content,sumbImgs, framType,lon, lat, city,100, new OnHttpResponseListener() {
                        @Override
                        public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                            // The add callback clears the stored image ids and closes the screen
                            // only on a "200" code. Any other response leaves the form open.
                            JSONObject object = JSON.parseObject(resultJson);
                            if (object == null || !"200".equals(object.getString("code"))) {
                                return;
                            }
                            SharedPreferences rootSP = DataKeeper.getRootSharedPreferences();
                            Editor editor = rootSP.edit();
                            editor.remove("imgs");
                            editor.commit();
                            finish();
                            showShortToast("成功添加");
                        }
                    });
                }else{
                    // Edit: only id, name, description, type and phone are set on the Farm, so the
                    // location is not sent.
                    Farm farm=new Farm();
                    farm.setId(Long.valueOf(fid));
                    farm.setFramName(endFarm_name);
                    farm.setGeneral(endFarm_content);
                    farm.setFramType(framType);
                    farm.setMobile(endEtPhone);
                    HttpRequest.EditFarm(farm,sumbImgs,101, new OnHttpResponseListener() {
                        @Override
                        public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                            JSONObject object = JSON.parseObject(resultJson);
                            // Same rule as the add path: only a "200" code clears the stored ids
                            // and closes the screen.
                            if (object != null && "200".equals(object.getString("code"))) {
                                SharedPreferences rootSP = DataKeeper.getRootSharedPreferences();
                                Editor editor = rootSP.edit();
                                editor.remove("imgs");
                                editor.commit();
                                finish();
                                showShortToast("成功修改");
                            }
                        }
                    });
                }

            }
        });
    // Scenic-spot mode only sets the title and button text; any other mode also relabels the input
    // hints for a shop.
    if(framType==0) {
        tvtitle.setText("发布景点");
        butFarmAdd.setText("确认发布");
    }else {
        farm_name.setHint("商家店铺名称");
        farm_content.setHint("经营范围和店铺描述");
        tvtitle.setText("商家入住");
        butFarmAdd.setText("确认入住");
    }

      // Location is resolved once, while the screen is being built.
      LocationUtils be=new LocationUtils();
        String s=be.getLocations(context);
        // If getLocations yields fewer than two comma-separated parts, the block below is skipped
        // and city, lat, lon and the address label stay unset.
        String[] strList=s.split(",");
        // 需要经度和纬度两项
        if(strList.length>1){
            // The first part is taken as longitude and the second as latitude.
            lon=strList[0];
            lat=strList[1];
            Log.d("转换前",String.format("%s:%s",lon,lat));
            be.convertAddress(context,Double.parseDouble(lon),Double.parseDouble(lat));
            // Reverse geocoding uses the raw coordinates; conversion happens only after an address
            // is found.
            Address address= be.getAddress(context,Double.parseDouble(lon),Double.parseDouble(lat));
            if(address!=null){
                String countryName = address.getAdminArea();
                String locality = address.getLocality();
                String subLocality = address.getSubLocality();
                String featureName = address.getFeatureName();
                city=locality;
                // The display address joins admin area, locality, sub-locality and feature name
                // with no separator between them.
                useraddress=String.format("%s%s%s%s", countryName, locality, subLocality, featureName);
                // The converted pair is rounded by GPSUtil.retain6 and replaces lon and lat, so
                // AddFarm receives the converted values; the two log lines show the before and
                // after.
                double[] doubleLaLo= GPSUtil.gps84_To_bd09(Double.parseDouble(lon),Double.parseDouble(lat));
                lon=String.valueOf(GPSUtil.retain6(doubleLaLo[0]));
                lat= String.valueOf(GPSUtil.retain6(doubleLaLo[1]));
                Log.d("转换后",String.format("%s:%s",lon,lat));
            }else{
                // Without an address, the profile JSON stored under "userinfo" supplies city and
                // coordinates, which are used as stored, with no conversion.
                SharedPreferences rootSP = DataKeeper.getRootSharedPreferences();
                String jsonRoot = rootSP.getString("userinfo","");
                ImUser user = JSON.parseObject(jsonRoot, ImUser.class);
                city=user.getCity();
                lon=user.getLon();
                lat=user.getLat();
                useraddress=user.getCity();
            }
            tvacer.setText(useraddress);
        }
    }
    /**
     * Content URI of the picture being processed in onActivityResult; it is reassigned for each
     * selected file.
     */
    Uri uriImage;

    @Override
    public void initData() {
        // Scenic-spot mode hides the tag row but keeps its space; merchant mode builds 14
        // categories with position 0 highlighted, which does not change framType until a tag is
        // tapped.
        if(framType==0){
            farmtype.setVisibility(View.INVISIBLE);
        }else {
            list.add("百货");
            list.add("餐饮");
            list.add("旅社宾馆");
            list.add("生鲜蔬菜");
            list.add("母婴");
            list.add("建材");
            list.add("服装");
            list.add("户外运动");
            list.add("维护修理");
            list.add("宠物鲜花");
            list.add("美容美发");
            list.add("休闲娱乐");
            list.add("电子产品");
            list.add("农资产品");
            setSpecificationsChoiceFlowlayoutData(list,0);
        }
        // The empty first entry is the placeholder left out of the displayed count; the adapter is
        // given 8 as its limit.
        fileList.add(new LoadFileVo());
        adapter = new FarmPicAdapter(this,fileList,8);
        rvPic.setAdapter(adapter);
        rvPic.setLayoutManager(new GridLayoutManager(this,3));
        adapter.setListener(new FarmPicAdapter.OnItemClickListener()
        {
            @Override
            public void click(View v, int pos) {
                // Counting the placeholder, size 9 means 8 pictures, so the popup opens only while
                // fewer than 8 are present.
                if(fileList.size()>8){
                    showShortToast("一次最多上传8张图片！");
                    return;
                }
                showPop();
            }
            @Override
            public void del(View v) {
                // Recomputes the label from the current list size, minus the placeholder.
                tvNum.setText(fileList.size()-1+"/8");
            }

        });

        //修改
        if(!fid.equals("0")){
            // Prefill request with code 12; a response without a "200" code leaves the form empty.
            HttpRequest.GetFarmById(Long.valueOf(fid), 12,new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestCode, String s, Exception e) {
                    JSONObject object = JSON.parseObject(s);
                    if (object != null && "200".equals(object.getString("code"))) {
                        JSONObject farm = JSON.parseObject(object.getString("data"));
                        String framName=farm.getString("framName");
                        String general=farm.getString("general");
                        String mobile=farm.getString("mobile");
                        String files=farm.getString("files");
                        // The server's framType selects tag framType-1, the inverse of the tag
                        // click mapping; in scenic-spot mode the list is empty, so the row is
                        // hidden instead.
                        int frametype=farm.getInteger("framType");
                        farm_name.setText(framName);
                        farm_content.setText(general);
                        etPhone.setText(mobile);
                        setSpecificationsChoiceFlowlayoutData(list,frametype-1);
                        // files holds comma-separated numeric ids; empty pieces, such as one after
                        // a trailing comma, are skipped, and a non-numeric piece makes
                        // Long.parseLong throw.
                        String[] images=files.split(",");
                        for(int i=0;i<images.length;i++){
                            if(!images[i].equals("")){
                                final LoadFileVo fileInfo=new LoadFileVo();
                                String strUrl = String.format("%s/%s", "http://www.pics.example/downloadthumbImage",images[i]);
                                // The thumbnail loads asynchronously, so the item joins fileList
                                // before its bitmap arrives, and the bitmap is set on it later.
                                Glide.with(context)
                                        .asBitmap()
                                        .load(strUrl)
                                        .thumbnail(0.1f)
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                    fileInfo.setBitmap(resource);
                                                }

                                        });
                                fileInfo.setImgid(Long.parseLong(images[i]));
                                // Existing images are marked uploaded with progress 100, while new
                                // picks start not uploaded at 50.
                                fileInfo.setPg(100);
                                fileInfo.setUpload(true);
                                fileList.add(fileInfo);
                            }
                        }
                        // Storing the server's id list lets an edit with unchanged pictures pass
                        // the image check on submit.
                        SharedPreferences rootSP = DataKeeper.getRootSharedPreferences();
                        Editor editor = rootSP.edit();
                        editor.putString("imgs" , files);
                        editor.commit();
                        // Adapter and listener are rebuilt over the same fileList; the new click
                        // listener also requests storage permission before opening the popup.
                        adapter = new FarmPicAdapter(context,fileList,8);
                        rvPic.setAdapter(adapter);
                        rvPic.setLayoutManager(new GridLayoutManager(context,3));
                        tvNum.setText(fileList.size()-1+"/8");
                        adapter.setListener(new FarmPicAdapter.OnItemClickListener()
                        {
                            @Override
                            public void click(View v, int pos) {
                                if(fileList.size()>8){
                                    showShortToast("一次最多上传8张图片！");
                                    return;
                                }
                                // Each permission result opens the popup only when granted; a
                                // refusal shows a toast instead.
                                RxPermissions permissions = new RxPermissions(FarmPublishActivity.this);
                                com.luck.picture.lib.permissions.RxPermissions rxPermissions = permissions;
                                rxPermissions.requestEach("android.permission.WRITE_EXTERNAL_STORAGE")
                                        .subscribe(new Consumer<Permission>() {
                                            @Override
                                            public void accept(Permission permission) throws Exception {
                                                if (permission.granted) {
                                                    showPop();
                                                } else {
                                                    showShortToast("拒绝权限");
                                                }
                                            }
                                        });
                            }
                            @Override
                            public void del(View v) {
                                tvNum.setText(fileList.size()-1+"/8");
                            }

                        });
                    }
                }
            });
        }

    }
    /*
    弹出框选择
     */
    private PopupWindow pop;
    /**
     * Album picks are capped at maxSelectNum minus fileList.size(); e.g. the placeholder plus 3
     * pictures gives 9 - 4 = 5, which brings the total to 8.
     */
    private int maxSelectNum = 9;
    /**
     * Replaced by the latest album result in onActivityResult.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private void showPop() {
        final View bottomView = View.inflate(FarmPublishActivity.this, R.layout.layout_bottom_dialog, null);
        TextView mAlbum = (TextView) bottomView.findViewById(R.id.tv_album);
        TextView mCamera = (TextView) bottomView.findViewById(R.id.tv_camera);
        TextView mCancel = (TextView) bottomView.findViewById(R.id.tv_cancel);
        // -1 and -2 give full width and content height; the popup is shown anchored to the bottom
        // of the decor view.
        pop = new PopupWindow(bottomView, -1, -2);
        pop.setBackgroundDrawable(new ColorDrawable(0));
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        // The window is dimmed to half opacity while the popup shows; the dismiss listener
        // restores full opacity.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = 0.5f;
        getWindow().setAttributes(attributes);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.alpha = 1.0f;
                getWindow().setAttributes(attributes);
            }
        });


        pop.setAnimationStyle(R.style.main_menu_photo_anim);
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        OnClickListener listener = new OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_album:
                        // Album picks return with request code 188, the only code onActivityResult
                        // processes.
                        PictureSelector.create(FarmPublishActivity.this)
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(maxSelectNum - fileList.size())
                                .minSelectNum(1)
                                .imageSpanCount(4)
                                .selectionMode(PictureConfig.MULTIPLE) //多选
                                .forResult(188);
                        break;
                    case R.id.tv_camera:
                        // Without storage permission on API 23 and above, the request is made and
                        // the method returns before closePopupWindow, so the popup stays open.
                        int checkPermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (Build.VERSION.SDK_INT >= 23 && checkPermission != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(context,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},100);
                            return;
                        }
                        // The camera is started with PictureConfig.CHOOSE_REQUEST as its request
                        // code.
                        PictureSelector.create(FarmPublishActivity.this)
                                .openCamera(PictureMimeType.ofImage())
                                .forResult(PictureConfig.CHOOSE_REQUEST);

                        break;
                    case R.id.tv_cancel:
                        break;
                }
                // Album, camera and cancel all close the popup here, except for the early return
                // on a missing permission.
                closePopupWindow();
            }
        };
        mAlbum.setOnClickListener(listener);
        mCamera.setOnClickListener(listener);
        mCancel.setOnClickListener(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with code 188 is processed; each picked item is decoded,
        // downscaled, saved as a JPEG in the cache and then added to fileList.
        if (resultCode == RESULT_OK && requestCode == 188) {
            selectList = PictureSelector.obtainMultipleResult(data);
            {
                for(LocalMedia media:selectList){
                    Log.d("文件路径：",media.getPath());

                    File file=new File(media.getPath());
                    uriImage=FileParseUtils.getImageContentUri(context,file);
                    try {
                        // A null content URI skips only that item.
                        if(uriImage==null){
                            continue;
                        }
                            // The first pass reads only the image dimensions, not the pixels.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            try (InputStream in = getContentResolver().openInputStream(uriImage)) {
                                BitmapFactory.decodeStream(in, null, options);
                            }
                            //size
                            double widthkb = (double) options.outWidth * 1.0 / 1024;
                            double heightkb = (double) options.outHeight * 1.0 / 1024;
                            double temp = Math.max(widthkb, heightkb);
                            Log.d("==================转换律",String.format("%s",temp));
                            // The sample size is the larger side in units of 1024 pixels, rounded
                            // up: 4000x3000 gives 3.90625, so 4, and the decoder keeps every 4th
                            // pixel. A side up to 1024 gives 1, full size. BitmapFactory rounds
                            // down to a power of two, so 3 acts as 2.
                            options.inSampleSize = (int) (Math.ceil(temp));
                            options.inJustDecodeBounds = false;
                            Bitmap bitmap;
                            // The stream is reopened because the first one was consumed while
                            // reading bounds.
                            try (InputStream in = getContentResolver().openInputStream(uriImage)) {
                                bitmap = BitmapFactory.decodeStream(in, null, options);
                            }
                            // A failed save skips the picture; an IOException while reading skips
                            // it as well, after printing the stack trace.
                            File myfile=bitmapToFile(bitmap);
                            if (myfile == null) {
                                continue;
                            }
                            // New picks start not uploaded with progress 50 and keep the decoded
                            // bitmap for the grid thumbnail.
                            LoadFileVo upfile=new LoadFileVo(myfile,false,50,bitmap);
                            fileList.add(upfile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A single refresh after all picked items have been added.
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Writes into an img folder under the app cache, names the file by the current time in
     * milliseconds and uses JPEG quality 100; returns null if any step throws.
     */
    public File bitmapToFile(Bitmap bitmap) {
        File file = new File(context.getCacheDir() + "/img");
        if (!file.exists()) {//判断文件夹是否存在
            file.mkdirs();
        }
        String dir = System.currentTimeMillis() + ".jpg";//拿到图片的名称
        File f=new File(file, dir);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); // 此处是保存的方法
            out.flush();
            out.close();
            return f;
        } catch (Exception e) {
            Log.d("保存文件到内部存贮", String.valueOf(e.getMessage()));
        }
        return null;
    }

     /*
        关闭弹出框
     */
    public void closePopupWindow() {
        // Dismissing also runs the listener that restores window opacity, and clearing pop makes a
        // repeat call do nothing.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }
    /**
     * 根据系统时间产生一个图片文件名
     */
    private String getPhotoFileName() {
        // Produces a name of IMG_ followed by the date and the time to the second, then .jpg.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";

    }

    /**
     * 设置规格选择筛选数据
     * @param specificationsChoiceList 规格筛选集合
     * @param selectedIndex 规格筛选选中索引
     */
    private void setSpecificationsChoiceFlowlayoutData(ArrayList<String> specificationsChoiceList, int selectedIndex){

        // A null or empty list hides the row completely and builds no tags.
        if(specificationsChoiceList==null||specificationsChoiceList.size()<=0){
            farmtype.setVisibility(View.GONE);
            return;
        }
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Each call rebuilds every tag, so changing the selection means calling again with a new
        // index; an index outside the list, such as -1, highlights nothing.
        farmtype.removeAllViews();
        int index = 0;
        for(String str : specificationsChoiceList){
            final TextView selectTab = (TextView) mInflater.inflate(
                    R.layout.tag_gray_circular_textview,farmtype, false);
            // The view tag holds the position, read back in the click handler.
            selectTab.setTag(index);
            selectTab.setText(str);
            if(selectedIndex==index){
                selectTab.setBackgroundResource(R.drawable.bg_red_circular);
            }
            selectTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeat taps are ignored through ClickUtil.isFastClick.
                    if(ClickUtil.isFastClick()){
                        return;
                    }
                    setSpecificationsChoiceFlowlayoutData(list,(int)v.getTag());
                    // Position i maps to framType i+1, e.g. the third category, at position 2,
                    // gives framType 3.
                    framType=(int)v.getTag()+1;
                }
            });
            farmtype.addView(selectTab);
            index++;
        }
        farmtype.setVisibility(View.VISIBLE);
    }
    /**
     * Left empty; all listeners are set in initView and initData.
     */
    @Override
    public void initEvent() {//必须调用
    }

    @Override
    public void onClick(View v) {}

    /**
     * Unused at activity level; every request on this screen passes its own anonymous listener.
     */
    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {//,Exception e不用处理

    }

    /**
     * Empty; this screen has no bottom drag behaviour.
     */
    @Override
    public void onDragBottom(boolean isRight) {
    }

    /**
     * Empty; no bottom menu is handled here.
     */
    @Override
    public void onBottomMenuItemClick(int position) {
    }
}

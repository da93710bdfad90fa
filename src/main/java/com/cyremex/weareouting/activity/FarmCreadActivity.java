/*
 * Collects an organization's name, main and sub category, business scope, phone, address and
 * photos, then submits them as a Farm, either as a new record or as an edit of an existing one.
 * The fid extra decides the mode: "0" means create, and any other value first loads the record
 * (condition 2) and its images (condition 4) through FarmHttpRequest. A picked photo is scaled
 * down if large and uploaded, and the id the server returns travels through LiveDataBus into
 * fileList, which backs the image grid. Every server reply arrives in onHttpResponse and is routed
 * by the integer condition sent with its request: 1 add, 2 load, 3 edit, 4 image list. The
 * location is read once at startup and sent with the form.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.FarmSourcefileAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.Farm;
import com.cyremex.weareouting.model.ItemObject;
import com.cyremex.weareouting.model.LoadFileVo;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import com.cyremex.weareouting.util.FileParseUtils;
import com.cyremex.weareouting.util.GPSUtil;
import com.cyremex.weareouting.util.LocationUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Acts as the click listener for every button and as the response listener for every
 * FarmHttpRequest call, so both entry points dispatch on an id or condition code.
 */
public class FarmCreadActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener{
    private EditText farm_name,concatphone,farm_content,tvaddress; //机构名称、电话、经营范围、地址
    private TextView farmtype,tvpoint; //机构类型、经纬度信息显示
    private TextView tvaddfarm; //按钮
    private ImageView ivaddmedia,ivgoback; //文件按钮、返回按钮
    private RecyclerView rv_list;
    private String TAG = FarmCreadActivity.class.getSimpleName();
    /**
     * Set to true just before an uploaded image id is posted to the bus. The observer in onCreate
     * adds an id only while this is true and then clears it, so bus values arriving at other times
     * are ignored.
     */
    public Boolean newFarmTarget = false;
    private FarmSourcefileAdapter farmSourcefileAdapter;
    /**
     * Main categories, rebuilt on each selectType call; their ids 0 to 9 become the switch key in
     * initSmallType.
     */
    private List<ItemObject> paramters =new ArrayList<>();
    /**
     * Sub category options for the chosen main category; it stays empty until a main category is
     * picked, which selectsmalltype checks.
     */
    private List<ItemObject> childfarmtype = new ArrayList<>();
    private TextView farmsmalltype; //选择子类目
    /**
     * "0" marks a new record; any other value must parse as a long, because on edit it becomes the
     * Farm id.
     */
    private String fid = "0";//机构ID
    /**
     * Comma-joined image ids sent as the Farm files field, each followed by a comma; for example,
     * ids 12 and 34 give "12,34,".
     */
    private String farmimg ="";
    /**
     * Kept as strings; once getLocalPoint finds an address they hold the converted coordinates
     * rather than the raw ones.
     */
    private String lon ="";//经度
    private String lat ="";//纬度
    private String city ="";
    private String uaddress ="";

    /**
     * The same list instance is given to FarmSourcefileAdapter, so each change must be followed by
     * notifyDataSetChanged to refresh the grid.
     */
    private List<LoadFileVo> fileList = new ArrayList<>();  //图片列表

    //----------------------------------------------------
    public static Intent createIntent(Context context,String fid) {
        // Pass "0" as fid to open an empty form for a new record, or a record id to edit that
        // record.
        return new Intent(context, FarmCreadActivity.class).putExtra("fid",fid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmcread);
        //处理数据返回
        newFarmTarget = false;
        fid = super.getIntent().getStringExtra("fid");

        // Registration is posted to the main looper, so it runs after onCreate returns. The
        // observer is bound to this activity's lifecycle and receives each image id that upimgfile
        // posts.
        new Handler(Looper.getMainLooper()).post(() -> LiveDataBus.getInstance("FarmCreadActivityEvent").observe(this, o -> {
            if(newFarmTarget){
                fileList.add(new LoadFileVo((String) o));
                farmSourcefileAdapter.notifyDataSetChanged();
                newFarmTarget = false;
            }
        }));
        // Must run before InitView, because InitView writes city, lon and lat into tvpoint.
        getLocalPoint();
        InitView();
        // Only an existing record needs its fields and images fetched; both replies come back to
        // onHttpResponse.
        if(!fid.equals("0")){
            FarmHttpRequest.getFarmByid(fid,2,this);
            FarmHttpRequest.getImgSourceList(fid,4,this);
        }
    }

    private void InitView() {
        ivgoback = (ImageView) findViewById(R.id.ivgoback);
        farm_content = (EditText) findViewById(R.id.farm_content);
        farm_name = (EditText) findViewById(R.id.farm_name);
        ivaddmedia = (ImageView) findViewById(R.id.ivaddmedia);
        concatphone = (EditText) findViewById(R.id.concatphone);
        tvaddfarm = (TextView) findViewById(R.id.tvaddfarm);
        farmtype = (TextView) findViewById(R.id.farmtype);
        tvaddress = (EditText) findViewById(R.id.tvaddress);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        tvpoint = (TextView) findViewById(R.id.tvpoint);
        farmsmalltype = (TextView) findViewById(R.id.farmsmalltype);

        ivgoback.setOnClickListener(this);
        ivaddmedia.setOnClickListener(this);
        tvaddfarm.setOnClickListener(this);
        farmtype.setOnClickListener(this);
        farmsmalltype.setOnClickListener(this);

        farmSourcefileAdapter = new FarmSourcefileAdapter(fileList);
        // Shows the uploaded images three per row.
        rv_list.setLayoutManager(new GridLayoutManager(FarmCreadActivity.this,3));
        rv_list.setAdapter(farmSourcefileAdapter);
        // Shows whatever getLocalPoint left behind; if no address was found, this is the raw
        // coordinates and an empty city.
        tvpoint.setText(String.format("%s x:%s y:%s", city, lon, lat));
    }

    /**
     * 获取当前定位坐标
     */
    private void getLocalPoint() {
        LocationUtils locationUtils = LocationUtils.getInstance();
        // Expects "lon,lat" text; for example, "113.1,28.2" gives lon "113.1" and lat "28.2".
        String location = locationUtils.getLocations(FarmCreadActivity.this);
        String[] parts = location.split(",");
        if (parts.length > 0) {
            lon = parts[0];
            lat = parts[1];
            Log.d("转换前",String.format("%s:%s",lon,lat));
            locationUtils.convertAddress(getBaseContext(), Double.parseDouble(lon),Double.parseDouble(lat));
            // The address lookup uses the raw coordinates. Only when it returns an address are
            // city and the coordinates replaced.
            Address defadd = locationUtils.getAddress(getBaseContext(), Double.parseDouble(lon),Double.parseDouble(lat));
            if(defadd != null){
                String ad1 = defadd.getAdminArea();
                String ad2 = defadd.getLocality();
                String ad3 = defadd.getSubLocality();
                String ad4 = defadd.getFeatureName();
                city = defadd.getLocality();
                uaddress = String.format("%s%s%s%s",ad1,ad2,ad3,ad4);
                // Because the conversion happens only inside this branch, lon and lat keep their
                // raw values when no address is found.
                double bdpoint[] =   GPSUtil.gps84_To_bd09(Double.parseDouble(lon),Double.parseDouble(lat));
                lon = String.valueOf(GPSUtil.retain6(bdpoint[0]));
                lat = String.valueOf(GPSUtil.retain6(bdpoint[1]));
                Log.d("转换后",String.format("%s:%s",lon,lat));
            }
        }
    }

    @Override
    public void onClick(View v) {

        String cfarm_name,cfarm_content,cconcatphone,cfarmtype,ctvaddress,cfarmsmalltype;
        // Dispatches on the clicked view's id; these are the five views registered in InitView.
        switch (v.getId()){
            case R.id.ivgoback: //返回键
                finish();
                break;
            case R.id.farmsmalltype: //选择机构分类，子类
                selectsmalltype();
                break;
            case R.id.farmtype: //选择机构分类  用弹框
                selectType();
                break;
            case R.id.ivaddmedia: //添加文件
                // Opens an image-only picker that requires exactly one image; the choice comes
                // back in onActivityResult under request code 188.
                PictureSelector.create(FarmCreadActivity.this)
                        .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .maxSelectNum(1)// 最大图片选择数量 int
                        .minSelectNum(1)// 最小选择数量 int
                        .imageSpanCount(4)// 每行显示个数 int
                        .selectionMode(2)// 多选 or 单选
                        .forResult(188);//结果回调onActivityResult code
                break;
            case R.id.tvaddfarm: //注册确认
                cfarmsmalltype = farmsmalltype.getText().toString();
                cfarm_name = farm_name.getText().toString();
                cfarm_content = farm_content.getText().toString();
                cconcatphone = concatphone.getText().toString();
                cfarmtype = farmtype.getText().toString();
                ctvaddress = tvaddress.getText().toString();

                // Fields are checked in this order, and the first empty one shows a toast and
                // stops the submit, so nothing is sent until all of them pass.
                if(cfarm_name.equals("")){
                    CommonUtil.showShortToast(getBaseContext(), "机构名称不能为空");
                    return;
                }

                if(cfarmtype.equals("")){
                    CommonUtil.showShortToast(getBaseContext(), "机构类目不能为空");
                    return;
                }

                if(cfarmsmalltype.equals("")){
                    CommonUtil.showShortToast(getBaseContext(), "机构子类目不能为空");
                    return;
                }

                if(cfarm_content.equals("")){
                    CommonUtil.showShortToast(getBaseContext(), "经营范围不能为空");
                    return;
                }

                if(cconcatphone.equals("")){
                    CommonUtil.showShortToast(getBaseContext(), "手机号码不能为空");
                    return;
                }

                if(ctvaddress.equals("")){
                    CommonUtil.showShortToast(getBaseContext(), "通过地址不能为空");
                    return;
                }

                if(cfarmsmalltype.equals("")){
                    CommonUtil.showShortToast(getBaseContext(), "机构类目不能为空");
                    return;
                }

                // At least one image id is required; fileList holds only ids the server has
                // already returned, either from an upload or from the condition 4 list.
                if(fileList.size()<=0){
                    CommonUtil.showShortToast(getBaseContext(), "机构图片不能为空");
                    return;
                }

                // Reset before rebuilding, so repeated submits don't append the same ids twice.
                farmimg = "";
                for (LoadFileVo loadFileVo : fileList) {
                    String imgid = loadFileVo.getImgid();
                    farmimg +=  imgid+",";
                }

                Farm cfarm =  new Farm();
                cfarm.setFramName(cfarm_name);
                cfarm.setMobile(cconcatphone);
                cfarm.setGeneral(cfarm_content);
                cfarm.setAddress(ctvaddress);
                cfarm.setFramTypename(cfarmtype);
                cfarm.setFramSmalltypename(cfarmsmalltype);
                cfarm.setLat(lat);
                cfarm.setLon(lon);
                cfarm.setCity(city);
                cfarm.setFiles(farmimg);
                // Create uses condition 1 and edit uses condition 3. onHttpResponse shows a toast
                // for either create result, but for an edit it only closes the screen on success.
                if(fid.equals("0")){
                    FarmHttpRequest.AddFarm(cfarm,1,this);
                }else{
                    cfarm.setId(Long.parseLong(fid));
                    FarmHttpRequest.EditFarm(cfarm,3,this);
                }
                break;
        }
    }


    //选择机构子类
    private void initSmallType(int tp){
        // Cleared each time so that options from a previously chosen main category don't remain.
        childfarmtype.clear();
        // tp is the id of the main category picked in selectType, 0 to 9; any other value leaves
        // the list empty. Several options share an id, but only the name is used when one is
        // picked.
        switch (tp){
            case 0:
                childfarmtype.add(new ItemObject(0L,"酒店"));
                childfarmtype.add(new ItemObject(1L,"宾馆"));
                childfarmtype.add(new ItemObject(2L,"民宿"));
                childfarmtype.add(new ItemObject(3L,"其它"));
                break;
            case 1:
                childfarmtype.add(new ItemObject(0L,"饭店"));
                childfarmtype.add(new ItemObject(1L,"快餐"));
                childfarmtype.add(new ItemObject(2L,"烧烤"));
                childfarmtype.add(new ItemObject(2L,"卤味"));
                childfarmtype.add(new ItemObject(3L,"面粉、米粉、包子"));
                childfarmtype.add(new ItemObject(3L,"自助餐"));
                childfarmtype.add(new ItemObject(3L,"奶茶"));
                childfarmtype.add(new ItemObject(3L,"特色食品"));
                childfarmtype.add(new ItemObject(3L,"咖啡店"));
                childfarmtype.add(new ItemObject(4L,"其它"));
                break;
            case 2:
                childfarmtype.add(new ItemObject(0L,"电影院"));
                childfarmtype.add(new ItemObject(1L,"KTV"));
                childfarmtype.add(new ItemObject(2L,"酒吧"));
                childfarmtype.add(new ItemObject(4L,"其它"));
                break;
            case 3:
                childfarmtype.add(new ItemObject(0L,"超市"));
                childfarmtype.add(new ItemObject(1L,"便利店"));
                childfarmtype.add(new ItemObject(2L,"小卖部"));
                childfarmtype.add(new ItemObject(3L,"生鲜店"));
                childfarmtype.add(new ItemObject(4L,"水果店"));
                childfarmtype.add(new ItemObject(5L,"其它"));
                break;
            case 4:
                childfarmtype.add(new ItemObject(0L,"服装鞋子"));
                childfarmtype.add(new ItemObject(1L,"烟酒专卖"));
                childfarmtype.add(new ItemObject(2L,"母婴"));
                childfarmtype.add(new ItemObject(3L,"宠物"));
                childfarmtype.add(new ItemObject(4L,"手机"));
                childfarmtype.add(new ItemObject(5L,"建材"));
                childfarmtype.add(new ItemObject(6L,"汽车"));
                childfarmtype.add(new ItemObject(6L,"药店"));
                childfarmtype.add(new ItemObject(6L,"蛋糕店"));
                childfarmtype.add(new ItemObject(6L,"眼镜店"));
                childfarmtype.add(new ItemObject(6L,"鲜花店"));
                childfarmtype.add(new ItemObject(7L,"其它"));
                break;
            case 5:
                childfarmtype.add(new ItemObject(1L,"理发店"));
                childfarmtype.add(new ItemObject(2L,"美容店"));
                childfarmtype.add(new ItemObject(7L,"其它"));
                break;
            case 6:
                childfarmtype.add(new ItemObject(0L,"健身"));
                childfarmtype.add(new ItemObject(1L,"按摩"));
                childfarmtype.add(new ItemObject(2L,"针灸"));
                childfarmtype.add(new ItemObject(3L,"其它"));
                break;
            case 7:
                childfarmtype.add(new ItemObject(0L,"电动车摩托车修理"));
                childfarmtype.add(new ItemObject(1L,"汽车修理"));
                childfarmtype.add(new ItemObject(2L,"摩托车修理"));
                childfarmtype.add(new ItemObject(2L,"电器修理"));
                childfarmtype.add(new ItemObject(2L,"手机修理"));
                childfarmtype.add(new ItemObject(2L,"空调修理"));
                childfarmtype.add(new ItemObject(2L,"洗车"));
                childfarmtype.add(new ItemObject(3L,"其它"));
                break;
            case 8:
                childfarmtype.add(new ItemObject(0L,"加油站"));
                childfarmtype.add(new ItemObject(1L,"充电桩"));
                childfarmtype.add(new ItemObject(3L,"其它"));
                break;
            case 9:
                childfarmtype.add(new ItemObject(0L,"政府机关"));
                childfarmtype.add(new ItemObject(1L,"公安局派出所"));
                childfarmtype.add(new ItemObject(0L,"街道办事处"));
                childfarmtype.add(new ItemObject(1L,"村部"));
                childfarmtype.add(new ItemObject(1L,"公共厕所"));
                childfarmtype.add(new ItemObject(3L,"其它"));
                break;
        }
    }
    private void selectsmalltype(){
        // An empty list means no main category has been picked in this session, even if the
        // category fields were filled from a loaded record.
        if(childfarmtype.size() <= 0){
            alertmsg("请选择主类目");
            return;
        }

        FarmItemDialog farmItemDialog = new FarmItemDialog(FarmCreadActivity.this, childfarmtype, "选择机构子类目", 1, new FarmItemDialog.OnDialogItemClickListener() {
            @Override
            public void onDialogItemClick(int pos, int innerPos, ItemObject source) {
                // Only the name is kept; submit reads the text of this view.
                farmsmalltype.setText(source.getName());
            }
        });
        farmItemDialog.show();
    }
    /**
     * 列表弹框 机构大类
     */
    private void selectType() {
        // Rebuilt on every call, so opening the dialog repeatedly doesn't duplicate entries.
        paramters.clear();
        paramters.add(new ItemObject(0L, "酒店民宿"));
        paramters.add(new ItemObject(1L, "餐饮美食"));
        paramters.add(new ItemObject(2L, "电影娱乐"));
        paramters.add(new ItemObject(3L, "超市便利店"));
        paramters.add(new ItemObject(4L, "专卖店"));
        paramters.add(new ItemObject(5L, "美容美发"));
        paramters.add(new ItemObject(6L, "健身保健"));
        paramters.add(new ItemObject(7L, "修理维护"));
        paramters.add(new ItemObject(8L, "加油站充电桩"));
        paramters.add(new ItemObject(9L, "民政公共设施"));

        //弹窗选择主类目
        FarmItemDialog farmItemDialog = new FarmItemDialog(FarmCreadActivity.this, paramters, "选择机构主类目", 1,
                new FarmItemDialog.OnDialogItemClickListener() {
                    @Override
                    public void onDialogItemClick(int pos, int innerPos, ItemObject source) {
                        //根据主类目初使化机构子类目
                        initSmallType(Integer.parseInt(String.valueOf(source.getId())));
                        farmtype.setText(source.getName());

                    }
                });
        farmItemDialog.show();
    }


    //图片选择结果：过大的图片先缩放到最长边720再上传
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 188 matches the forResult code used in onClick; cancelled picks fail the RESULT_OK check
        // and are ignored.
        if (resultCode == RESULT_OK && requestCode == 188) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia ll : selectList) {
                try {
                    File f = new File(ll.getPath());
                    double fileOrFilesSize = f.length();
                    // f.length() is in bytes, so dividing by 1024 gives KB; images above 1000 KB
                    // are scaled before upload.
                    fileOrFilesSize = (double) fileOrFilesSize / 1024;
                    Bitmap ifile;
                    if (fileOrFilesSize > 1000) {
                        Uri uri = FileParseUtils.getImageContentUri(getBaseContext(), f);
                        // If no content Uri is found, the method returns without uploading this
                        // item or any later one.
                        if (uri == null) {
                            return;
                        }
                        try (InputStream in = getContentResolver().openInputStream(uri)) {
                            ifile = BitmapFactory.decodeStream(in);
                        }
                        // Scales so that the longer side becomes 720 px while keeping the aspect
                        // ratio; for example, a 4000x3000 image gives a factor of 0.18 and a
                        // 720x540 result.
                        int wb = ifile.getHeight()>ifile.getWidth()?ifile.getHeight():ifile.getWidth();
                        double wd = (double) 720 / (double) wb;
                        int wda = (int) (wd * (double) ifile.getWidth());
                        int hda = (int) (wd * (double) ifile.getHeight());
                        Bitmap newBitmap = Bitmap.createScaledBitmap(ifile, wda, hda, true);
                        // Uploads the scaled copy that FileParseUtils writes to a file; smaller
                        // images are uploaded as picked.
                        upimgfile(FileParseUtils.bitmapToFile(newBitmap, getBaseContext()));
                    } else {
                        upimgfile(f);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    //文件上传
    private void upimgfile(File selectedFile){
        // The upload runs asynchronously through an OkHttp Callback, and its result reaches the
        // form only through LiveDataBus.
        FarmHttpRequest.upFile(selectedFile, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("文件上传","服务器连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read into a string once, since an OkHttp response body can be
                // consumed only once.
                String result = response.body().string();
                String herfimg;
                try {
                    // The data field must parse as a long; for example, {"data":"57"} gives "57".
                    // A missing or non-numeric value, or a reply that isn't JSON, throws a
                    // RuntimeException and is only logged.
                    herfimg = String.valueOf(Long.parseLong(JSON.parseObject(result).getString("data")));
                } catch (RuntimeException e) {
                    Log.d("文件上传","服务器返回数据无效");
                    return;
                }
                // Must be set before posting, because the observer drops values while the flag is
                // false.
                newFarmTarget = true;
                // Hands the id to the observer registered in onCreate, which appends it to
                // fileList and refreshes the grid.
                LiveDataBus.getInstance("FarmCreadActivityEvent").postValue(herfimg);
            }
        });
    }

    @Override
    public void onHttpResponse(int condition, String result, Exception e) {
        String code = "";
        // If the reply parses to null, handling ends before any condition is checked.
        JSONObject parseObject = JSON.parseObject(result);
        if (parseObject == null) {
            return;
        }
        // condition is the code passed with the request that produced this reply.
        switch (condition){
            case 1:
                code = parseObject.getString("code");
                if(code.equals("200")){
                    //注册成功
                    CommonUtil.showShortToast(FarmCreadActivity.this, "机构入住成功，平台运营人员将快速给您回馈");
                    finish();
                }else{
                    CommonUtil.showShortToast(FarmCreadActivity.this, "机构入住失败");
                }
                break;
            case 2:
                JSONObject farm = parseObject.getJSONObject("data");
                if (farm == null) {
                    break;
                }
                farm.getString("id");
                // These field names match the Farm setters used on submit, so a loaded record is
                // written back under the same keys.
                String farmTypename = farm.getString("framTypename");
                String framSmalltypename = farm.getString("framSmalltypename");
                String framName = farm.getString("framName");
                String general = farm.getString("general");
                String mobile = farm.getString("mobile");
                String address = farm.getString("address");

                farm_name.setText(framName);
                farm_content.setText(general);
                concatphone.setText(mobile);
                // The category texts are set directly, without filling childfarmtype, so the sub
                // category dialog still requires a main category to be picked.
                farmtype.setText(farmTypename);
                tvaddress.setText(address);
                farmsmalltype.setText(framSmalltypename);

                break;
            case 3:
                code = parseObject.getString("code");
                // Any other code leaves the form open and shows no message.
                if(code.equals("200")){
                    finish();
                }
                break;
            case 4:
                JSONArray data = parseObject.getJSONArray("data");
                if (data == null) {
                    break;
                }
                // Replaces the current list with the server's image ids, each wrapped in a
                // LoadFileVo just like uploaded ones.
                fileList.clear();
                for (int i = 0;i<data.size();i++){
                    JSONObject farmsourcefile = data.getJSONObject(i);
                    String id = farmsourcefile.getString("id");
                    fileList.add(new LoadFileVo(id));
                    // The ids are also appended to farmimg, but onClick rebuilds farmimg from
                    // fileList before submitting.
                    farmimg += id+",";
                }
                farmSourcefileAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Shows a one-button message dialog with grey message text and a grey button.
     */
    public void alertmsg(String text) {
        //alert messages
        final AlertDialog.Builder builder = new AlertDialog.Builder(FarmCreadActivity.this);
        builder.setMessage(text);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // show() creates the dialog before its internals and buttons are accessed;
        // AlertDialog.getButton returns null until the dialog is created.
        AlertDialog alert = builder.show();
        try {
            // 通过反射取到消息文本控件并设置文字颜色
            Field field = AlertDialog.class.getDeclaredField("mAlert");
            field.setAccessible(true);
            Object obj = field.get(alert);
            field = obj.getClass().getDeclaredField("mMessageView");
            field.setAccessible(true);
            TextView textView = (TextView) field.get(obj);
            textView.setTextColor(Color.GRAY);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // The button colour is set whether or not the reflection step succeeded.
        Button sureBtn = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        sureBtn.setTextColor(Color.GRAY);
    }
}

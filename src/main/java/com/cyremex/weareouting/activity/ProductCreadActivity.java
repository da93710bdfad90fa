/*
 * Provides the screen for creating a product, or editing one when the "pid" extra is not "0".
 * onCreate posts the registration of an observer on the "ProductCreadActivityEvent" bus and then
 * runs InitView and InitData. Those methods bind the views, read the location, request the user's
 * farm list and, when editing, the product detail and its image ids. Gallery picks are shrunk if
 * large and uploaded. The returned image id travels back through the bus into fileList and the
 * image grid. onClick checks the form and submits it, and onHttpResponse handles each reply by its
 * request code (1 farms, 2 create, 3 detail, 4 images, 5 edit); submitTarget blocks a second
 * submit until a failed reply clears it.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.EssaySourcefileAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import com.cyremex.weareouting.model.Farm;
import com.cyremex.weareouting.model.ItemObject;
import com.cyremex.weareouting.model.LoadFileVo;
import com.cyremex.weareouting.model.Product;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.DeviceInfoModel;
import com.cyremex.weareouting.util.FarmHttpRequest;
import com.cyremex.weareouting.util.FileParseUtils;
import com.cyremex.weareouting.util.GPSUtil;
import com.cyremex.weareouting.util.LocationUtils;
import com.cyremex.weareouting.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 新增/编辑商品
 */
public class ProductCreadActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    static final String TAG = "ProductCreadActivity";

    //商品id
    private String pid="0";

    /**
     * The pid goes into the "pid" extra. "0" opens an empty form; any other value is passed
     * through Long.parseLong in InitData, so it must be numeric.
     */
    public static Intent createIntent(Context context,String pid) {
        return new Intent(context, ProductCreadActivity.class).putExtra("pid",pid);
    }

    private TextView tvFarmName,addpro;
    private EditText etaftermarket,etproDescribe,productFeature,etrebatePrice,etproPrice,etsaleUnit,etproNname;
    private ImageView ivgoback,ivaddmedia;

    /**
     * Set in two places: from the detail reply (code 3) when editing, or freshly created on submit
     * for a new product. In edit mode, a submit before the detail has arrived returns without
     * doing anything.
     */
    private Product product;
    /**
     * Kept so onDestroy can remove it. Observers registered with observeForever are not tied to
     * the activity lifecycle and stay attached until they are removed.
     */
    private Observer<Object> uploadObserver;

    private EssaySourcefileAdapter adapter;
    /**
     * This same list instance is handed to the adapter. It collects image ids from the server list
     * (code 4) and from uploads, and on submit it is joined into files.
     */
    private List<LoadFileVo> fileList=new ArrayList<>();
    /**
     * lon, lat and city keep these defaults when there is no GPS fix. After a fix they hold BD-09
     * coordinates rounded by retain6 and the last field of the looked-up address.
     */
    private String lon = "0";
    private String lat = "0";
    private String city = "未知";

    /**
     * 点位信息
     */
    public void getLocationPoint() {
        LocationUtils locationUtils = new LocationUtils();
        // getLocations is read as a comma-separated "lon,lat" string; index 0 is the longitude and
        // index 1 the latitude.
        String[] gpsArray = locationUtils.getLocations(getBaseContext()).split(",");
        //如果当前手机gps有数据传输
        if (gpsArray.length > 0 & !gpsArray[0].equals("0")) {
            lon = gpsArray[0];
            lat = gpsArray[1];
            //得到地址
            String[] strings = locationUtils.convertAddress(getBaseContext(), Double.parseDouble(lon), Double.parseDouble(lat)).split(",");
            if (strings.length > 0) {
                // Only the last comma-separated field of the converted address is kept as the
                // city.
                city = strings[strings.length-1];
            }
            //GPS84坐标系转百度09坐标系
            double[] latAndlon = GPSUtil.gps84_To_bd09(Double.parseDouble(lon), Double.parseDouble(lat));
            lon = String.valueOf(GPSUtil.retain6(latAndlon[0]));
            lat = String.valueOf(GPSUtil.retain6(latAndlon[1]));
            //获取手机品牌型号
            String phoneModel = DeviceInfoModel.getInstance().getPhoneModel();
            //上传更新用户的坐标
            String uid = DataKeeper.getRootSharedPreferences().getString("token", "0");
            // With no stored token (the "0" default), the position is still kept locally but is
            // not sent to the server.
            if (uid.equals("0"))
                return;
            // Request type 11 is answered by this anonymous listener, not by the activity's
            // onHttpResponse. Only a "200" code is logged, and any other reply is ignored.
            FarmHttpRequest.UpdateuserPosition(lon, lat, city, phoneModel,11,new OnHttpResponseListener(){

                @Override
                public void onHttpResponse(int requestType, String response, Exception error) {
                    JSONObject jsobj = zuo.biao.library.util.JSON.parseObject(response);
                    if (jsobj != null && jsobj.getString("code").equals("200")) {
                        Log.d("更新用户位置成功", String.format("城市：%s lon:%s lat:%s", city,lon, lat));
                    }
                }
            });
        }
    }

    /**
     * 编辑商品是传递进来
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_cread);
        // pid is re-read from the intent here, overriding the "0" field default.
        pid = super.getIntent().getStringExtra("pid");

        //activit生命启动
        new Handler(Looper.getMainLooper()).post(()->{
            // Registration is posted to the main looper, so it runs only after onCreate has
            // returned and InitData has created the adapter that this observer notifies. Upload
            // callbacks arrive on a background thread and reach this observer through postValue.
            // The bus keeps the last upload of an earlier form and hands it to each new observer: it is not this form's.
            Object earlier = LiveDataBus.getInstance("ProductCreadActivityEvent").getValue();
            LiveDataBus.getInstance("ProductCreadActivityEvent").observeForever(uploadObserver=(o)->{
                if(o==earlier) return;
                //数据输出
                String imgid=(String)o;

                //判断数据不重复
                boolean hasDate=false;
                for(int a=0;a<fileList.size();a++){
                    if (imgid.equals(fileList.get(a).getImgid())){
                        hasDate=true;
                        break;
                    }
                }
                if(!hasDate){
                    LoadFileVo vo=new LoadFileVo(imgid);
                    fileList.add(vo);
                    // The observer receives values on the main thread, so the adapter can be
                    // refreshed here directly.
                    adapter.notifyDataSetChanged();
                }
            });
        });

        // InitView must come first: InitData uses rv_list, which InitView looks up.
        InitView();
        InitData();
    }

    @Override
    protected void onDestroy() {
        // uploadObserver is still null if the activity is destroyed before the posted registration
        // has run, so this check avoids removing a null observer.
        if(uploadObserver!=null)
            LiveDataBus.getInstance("ProductCreadActivityEvent").removeObserver(uploadObserver);
        super.onDestroy();
    }

    private void InitView() {
        // The location is read synchronously before the views are bound. Its result lands in lon,
        // lat and city, which are used later on submit.
        getLocationPoint();
        tvFarmName = super.findViewById(R.id.tvFarmName);
        etaftermarket = super.findViewById(R.id.etaftermarket);
        etproDescribe = super.findViewById(R.id.etproDescribe);
        productFeature = super.findViewById(R.id.productFeature);
        etrebatePrice = super.findViewById(R.id.etrebatePrice);
        etproPrice = super.findViewById(R.id.etproPrice);
        etsaleUnit = super.findViewById(R.id.etsaleUnit);
        ivgoback = super.findViewById(R.id.ivgoback);
        etproNname = super.findViewById(R.id.etproNname);
        addpro = super.findViewById(R.id.addpro);
        ivaddmedia=super.findViewById(R.id.ivaddmedia);
        rv_list=super.findViewById(R.id.rv_list);

        tvFarmName.setOnClickListener(this);
        ivgoback.setOnClickListener(this);
        addpro.setOnClickListener(this);
        ivaddmedia.setOnClickListener(this);
    }

    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView rv_list;
    /**
     * Sends the requests whose replies come back to onHttpResponse with codes 1, 3 and 4, then
     * attaches the image adapter to the grid.
     */
    private void InitData() {
        Farm farm = new Farm();
        farm.setFramName("");
        //加载我的机构
        FarmHttpRequest.getMyFarmList(farm,1,1, this);

        //查询商品
        if(!pid.equals("0")){
            // Detail (code 3) and image list (code 4) are requested only when editing. Their
            // replies fill the form fields and fileList.
            FarmHttpRequest.getProDetail(Long.parseLong(pid),3,this);
            FarmHttpRequest.getImgSourceList(pid,4,this);
        }

        adapter=new EssaySourcefileAdapter(fileList);
        // Images are shown three per row.
        rv_list.setLayoutManager(new GridLayoutManager(this, 3));
        rv_list.setAdapter(adapter);
    }

    /**
     * 获取相册选择后的图片
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker results are ignored. Only the gallery request code is
        // handled.
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
                case PictureConfig.CHOOSE_REQUEST://相册选择
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

                    for(LocalMedia media:selectList) {

                        try {
                            File logFile =new File(media.getPath());
                            // The size is computed in KB despite the variable name. For example,
                            // 2,048,000 bytes gives 2000 KB, which is over the 1000 KB limit, so
                            // the image is resized.
                            long filesizek= logFile.length();
                            double sizeinmb=(double)filesizek/1024;
                            if(sizeinmb>1000){//图片大于1M
                                Uri uri=FileParseUtils.getImageContentUri(getBaseContext(),logFile);
                                // An image with no content URI is skipped and not uploaded at all.
                                if(uri==null)
                                    continue;

                                Bitmap bitmap;
                                try (InputStream in = getContentResolver().openInputStream(uri)) {
                                    bitmap = BitmapFactory.decodeStream(in);
                                }
                                //需要缩小一定的比例
                                int picHeght=bitmap.getHeight()>bitmap.getWidth()?bitmap.getHeight():bitmap.getWidth();
                                double wscale=720.0/picHeght;
                                int wdt = (int)((double)bitmap.getWidth()*wscale);
                                int hgt =(int) ((double)bitmap.getHeight()*wscale);
                                bitmap= Bitmap.createScaledBitmap(bitmap, wdt, hgt, true);
                                // The scaled bitmap is written to a new file, and that file is
                                // uploaded instead of the original.
                                logFile= FileParseUtils.bitmapToFile(bitmap,getBaseContext());
                                upimgfile(logFile);
                            }else{
                                upimgfile(logFile);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }
    private void upimgfile(File logFile){
        // The OkHttp callback runs off the main thread. That is why the id is handed back through
        // postValue rather than by touching fileList or the adapter here.
        FarmHttpRequest.upFile(logFile, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("文件上传", "服务器连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The reply is expected to be JSON whose "data" field holds the new image id. A
                // reply with no such id is dropped silently.
                JSONObject jsobj = JSON.parseObject(response.body().string());
                String imgid = jsobj==null?null:jsobj.getString("data");
                if(imgid==null) return;

                LiveDataBus.getInstance("ProductCreadActivityEvent").postValue(imgid);
            }
        });
    }

    //多个item组选择
    private ItemObject selectitemObject=null;
    /**
     * Filled with the user's farms by reply code 1 and offered as the choices in the farm dialog.
     */
    private List<ItemObject> paramters=new ArrayList<>();
    //返回的图片id集合
    private String files="";
    /**
     * Set just before a create or edit request is sent. It is cleared only by an unparsable reply
     * or a non-"200" code for that request.
     */
    private Boolean submitTarget=false;
    @Override
    public void onClick(View v) {
        Product newProduct;
        String rebatePrice = "0";//返款金额
        switch (v.getId()) {
            case R.id.ivgoback://退出创建
                finish();
                break;
            case R.id.addpro:
                //判断参数
                //返利金额
                rebatePrice = etrebatePrice.getText().toString();
                String proNname = etproNname.getText().toString();
                String saleUnit = etsaleUnit.getText().toString();
                String proPrice = etproPrice.getText().toString();
                String aftermarket = etaftermarket.getText().toString();
                String productFeature = this.productFeature.getText().toString();
                String proDescribe = etproDescribe.getText().toString();

                // files is reset so ids from an earlier, rejected submit are not counted twice.
                files="";
                if(fileList.size()>0){
                    for(LoadFileVo vo:fileList){
                        // Entries with an empty id are left out of the joined string.
                        if(!vo.getImgid().equals(""))
                            files+=String.format("%s,",vo.getImgid());
                    }
                }

                // A farm must be selected, either in the dialog or from the loaded product detail.
                if(selectitemObject==null){
                    CommonUtil.showShortToast(getBaseContext(),"请选择机构");
                    return;
                }

                //判断数据
                if (proNname.equals("")){
                    CommonUtil.showShortToast(getBaseContext(),"商品名不能为空");
                    return;
                }else if(saleUnit.equals("")){
                    CommonUtil.showShortToast(getBaseContext(),"销售单位不能为空");
                    return;
                }else if(proPrice.equals("")){
                    CommonUtil.showShortToast(getBaseContext(),"零售价格不能为空");
                    return;
                }else if (!StringUtil.isNumeric(etproPrice.getText().toString())) {
                    CommonUtil.showShortToast(getBaseContext(),"零售价格式不对");
                    return;
                }
                //返利金额格式
                //如果有返利价格，需要判断价格格式
                if(!rebatePrice.equals("")){
                    if (!StringUtil.isNumeric(etrebatePrice.getText().toString())) {
                        CommonUtil.showShortToast(getBaseContext(),"返利金额格式不对");
                        return;
                    }
                    rebatePrice = etrebatePrice.getText().toString();
                }else{
                    rebatePrice = "0";
                }

                if(productFeature.equals("")){
                    CommonUtil.showShortToast(getBaseContext(),"商品简介不能为空");
                    return;
                }else if(aftermarket.equals(""))aftermarket="3天包退，7天包换";
                // For example, a price of 10 with a rebate of 12 is rejected; equal values are
                // accepted.
                if (Double.parseDouble(proPrice) < Double.parseDouble(rebatePrice)) {
                    CommonUtil.showShortToast(getBaseContext(),"返利金额不能大于销售金额");
                    return;
                }
                // At least one image id must be present.
                if(files.equals("")){
                    CommonUtil.showShortToast(getBaseContext(),"商品图片不能为空");
                    return;
                }

                //判断是重复提交
                if(submitTarget){
                    CommonUtil.showShortToast(getBaseContext(),"商品已经发布");
                    return;
                }

                // For a new product, the created object is also stored in product. When editing,
                // the object filled from the detail reply is updated in place.
                if(pid.equals("0")){
                    newProduct=product=new Product();
                }else{
                    if(product==null) return;
                    newProduct=product;
                }
                // lon, lat and city come from getLocationPoint, so an edit stores the current
                // position rather than the one saved with the product.
                newProduct.setFramId(selectitemObject.getId());
                newProduct.setFramName(selectitemObject.getName());
                newProduct.setProName(proNname);
                newProduct.setSaleUnit(saleUnit);
                newProduct.setProPrice(proPrice);
                newProduct.setRebatePrice(rebatePrice);
                newProduct.setAftermarket(aftermarket);
                newProduct.setProFeature(productFeature);
                newProduct.setProDescribe(proDescribe);
                newProduct.setLon(lon);
                newProduct.setLat(lat);
                newProduct.setCity(city);

                // The flag is set before sending so a quick double tap cannot send twice.
                submitTarget=true;
                if(pid.equals("0")){
                    // Create replies with code 2 and edit with code 5; both are handled in
                    // onHttpResponse.
                    FarmHttpRequest.pushProduct(newProduct, files, 2, this);
                }else{
                    FarmHttpRequest.eidtProduct(newProduct, files, 5, this);
                }
                break;
            case R.id.tvFarmName:
                // The dialog lists paramters as it is now; if the farm list (code 1) has not
                // arrived yet, there is nothing to choose.
                FarmItemDialog dlg = new FarmItemDialog(ProductCreadActivity.this, paramters, "选择机构", 1, new FarmItemDialog.OnDialogItemClickListener(){
                    @Override
                    public void onDialogItemClick(int position, int groupPosition, ItemObject object) {
                        selectitemObject=object;
                        tvFarmName.setText(object.getName());
                    }
                });
                dlg.show();
                break;
            case R.id.ivaddmedia:
                //进入相册
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(8)
                        .minSelectNum(1)// 最小选择数量
                        .imageSpanCount(4)// 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
        }
    }

    @Override
    public void onHttpResponse(int param, String response, Exception error) {
        // When a reply cannot be parsed, create and edit requests clear submitTarget so the user
        // can submit again; other codes do nothing.
        JSONObject jsobj = zuo.biao.library.util.JSON.parseObject(response);
        if(jsobj==null){
            if(param==2||param==5) submitTarget=false;
            return;
        }
        JSONObject jsobjtmp;
        Long id = Long.valueOf(0);
        String name = "";
        switch (param) {
            case 1:
                //加载我的机构
                JSONArray list = jsobj.getJSONArray("data");
                // Each farm's "id" and "framName" are appended as one choice. Nothing is cleared
                // first, so a repeated reply would add the farms again.
                for (int i = 0; i < list.size(); i++) {
                    id=Long.parseLong(list.getJSONObject(i).getString("id"));
                    name=list.getJSONObject(i).getString("framName");
                    paramters.add(new ItemObject(id, name));
                }
                break;
            case 2:
                //发布商品
                if(jsobj.getString("code").equals("200")){
                    CommonUtil.showShortToast(getBaseContext(),"成功发布商品");
                    finish();
                    LiveDataBus.getInstance("ProductMineActivityEvent").postValue(0);
                }else{
                    submitTarget=false;
                }
                break;
            case 3:
                //查询商品
                JSONObject proobj=jsobj.getJSONObject("data");

                // The detail is copied into a new Product. Location fields are not copied, because
                // submit overwrites them from the current location.
                product=new Product();
                product.setId(proobj.getLong("id"));
                product.setFramId(proobj.getLong("framId"));
                product.setFramName(proobj.getString("framName"));
                product.setProName(proobj.getString("proName"));
                product.setProFeature(proobj.getString("proFeature"));
                product.setProPrice(proobj.getString("proPrice"));
                product.setRebatePrice(proobj.getString("rebatePrice"));
                product.setSaleUnit(proobj.getString("saleUnit"));
                product.setProDescribe(proobj.getString("proDescribe"));
                product.setAftermarket(proobj.getString("aftermarket"));

                tvFarmName.setText(product.getFramName());
                etaftermarket.setText(product.getAftermarket());
                etproDescribe.setText(product.getProDescribe());
                productFeature.setText(product.getProFeature());
                etrebatePrice.setText(product.getRebatePrice());
                etproPrice.setText(product.getProPrice());
                etsaleUnit.setText(product.getSaleUnit());
                etproNname.setText(product.getProName());
                // The farm from the detail is pre-selected so an edit passes the farm check
                // without opening the dialog.
                selectitemObject=new ItemObject(product.getFramId(),product.getFramName());
                break;
            case 4:
                //加载图片资源
                JSONArray filelist=jsobj.getJSONArray("data");
                List<String> tmplist=new ArrayList<>();
                for(int i=0;i<filelist.size();i++){
                    jsobjtmp=filelist.getJSONObject(i);
                    // Server images are added by id. A later upload that returns an id already in
                    // the list is skipped by the observer's duplicate check.
                    LoadFileVo vo=new LoadFileVo(jsobjtmp.getString("id"));
                    fileList.add(vo);
                }
                adapter.notifyDataSetChanged();
                break;
            case 5:
                //编辑商品
                if(jsobj.getString("code").equals("200")){
                    finish();
                    CommonUtil.showShortToast(getBaseContext(),"成功修改商品");
                    LiveDataBus.getInstance("ProductMineActivityEvent").postValue(0);
                }else{
                    submitTarget=false;
                }
                break;
        }
    }

}

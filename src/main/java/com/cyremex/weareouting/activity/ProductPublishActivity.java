/*
 * Builds and submits a product listing, either creating a new one or editing the one whose id
 * arrives in the Intent. On start it resolves the device location into coordinates and a city, and
 * fetches the user's merchant list for the picker dialog. In edit mode it also loads the product's
 * fields and image ids from the server. Picked or photographed images are downsampled, saved as
 * JPEGs in the cache directory and appended to fileList behind an add-button placeholder kept at
 * index 0. On submit the form is validated, a Product is assembled, and the image ids are read
 * from the "proimgs" shared preference, which this activity clears when a new publish starts and
 * after a successful save.
 */
package com.cyremex.weareouting.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.LoadPicAdapter;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.model.ItemObject;
import com.cyremex.weareouting.model.LoadFileVo;
import com.cyremex.weareouting.model.Product;
import com.cyremex.weareouting.util.FileParseUtils;
import com.cyremex.weareouting.util.GPSUtil;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.util.LocationUtils;
import com.cyremex.weareouting.util.StringUnit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;

public class ProductPublishActivity  extends BaseActivity {
    private  RecyclerView rvPic;
    private  TextView tvNum;
    /**
     * Index 0 always holds an empty LoadFileVo used as the add-image slot, so the image count
     * shown and checked everywhere is size() - 1.
     */
    private List<LoadFileVo> fileList = new ArrayList<>();
    private LoadPicAdapter adapter = null;
    /**
     * Upper bound on images; the gallery limit is computed from it, while the adapter, the counter
     * text and the click check use the literal 8.
     */
    private  int maxSelectNum = 8;
    private List<LocalMedia> selectList = new ArrayList<>();
    private  TextView  tvframId;
    private EditText   etproNname;
    private EditText   etrebatePrice;
    private EditText   etproPrice;
    private EditText   etsaleUnit;
    private EditText   etaftermarket;
    private Button     butPushProduct;
    private EditText   etproDescribe;
    private  EditText  productFeature;
    /**
     * Longitude and latitude are kept as strings because they are copied straight into Product;
     * they hold BD09 values when an address was found, otherwise the values stored in the user
     * profile.
     */
    private String lon;
    private String lat;
    private TextView title;
    private LinearLayout layselectpro;
    private PopupWindow pop;
    private TextView tvFarmName ;
    private TextView tvacer;
    /**
     * Default city, sent with the product only if neither the address lookup nor the stored
     * profile replaces it.
     */
    private  String  city = "长沙";
    /**
     * Merchant choices filled by the farm-list request in initData; the picker dialog shows
     * whatever this list holds when it is opened.
     */
    private  List<ItemObject>  paramters = new ArrayList<>();
    /**
     * Chosen merchant; when set, its id and name override the farm id typed into tvframId at
     * submit time.
     */
    private  ItemObject selectitemObject  =  null;
    /**
     * Product id from the Intent; 0 means publish a new product, any positive value switches
     * initData into edit mode.
     */
    private long pid = 0;
    /**
     * Callers pass 0 to publish a new product or an existing product's id to edit it.
     */
    public static Intent createIntent(Context context ,long pid ){
        return new Intent(context, ProductPublishActivity.class).putExtra("pid", pid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_productpublish_activity);
        // The product id must be read before initData runs, and initView must run before initData
        // because initData writes into the views it looks up.
        intent=getIntent();
        pid = intent.getLongExtra("pid",0);
        initView();
        initData();
    }

    @Override
    public void initView() {
        rvPic = findView(R.id.rvPic);
        tvNum = findView(R.id.tvNum);
        tvframId    = findView(R.id.tvframId);
        etaftermarket = findView(R.id.etaftermarket);
        etproDescribe = findView(R.id.etproDescribe);
        productFeature  = findView(R.id.etproductFeature);
        etrebatePrice = findView(R.id.etrebatePrice);
        etproPrice = findView(R.id.etproPrice);
        etsaleUnit = findView(R.id.etsaleUnit);
        etproNname = findView(R.id.etproNname);
        title      =  findView(R.id.title);
        tvFarmName = findView(R.id.tvFarmName);
        tvacer = findView(R.id.tvacer);
        /*
        * 选择商家
        * */
        layselectpro = findView(R.id.layselectpro, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback keeps the whole ItemObject so submit can use both its id and its
                // name.
                FarmItemDialog fritemDialog = new FarmItemDialog(context,paramters,"选择商家", 1, new FarmItemDialog.OnDialogItemClickListener() {
                    @Override
                    public void onDialogItemClick(int schoolId, int classId,  ItemObject itemObject) {
                        ProductPublishActivity.this.selectitemObject  = itemObject;
                        tvFarmName.setText(itemObject.getName());
                    }
                });
                fritemDialog.show();
            }
        });

       /*
       *  修改商品或发布商品
       * */
        butPushProduct = findView(R.id.butPushProduct, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The farm id stays 0 when tvframId is empty; a non-numeric entry makes
                    // parseLong throw.
                    long framId = 0;
                    if(!tvframId.getText().toString().equals("")) {
                        framId = Long.parseLong(tvframId.getText().toString());
                    }
                   if(etproNname.getText().toString().equals("")) {
                       showShortToast("商品名不能为空");
                       return;
                   }
                   if(etsaleUnit.getText().toString().equals("")) {
                       showShortToast("商品单位不能为空");
                       return;
                   }
                   if(etproPrice.getText().toString().equals("")) {
                       showShortToast("商品单价不能为空");
                       return;
                   }
                    if( !StringUnit.isNumeric( etproPrice.getText().toString() ) ){
                        showShortToast("单价格式不对");
                        return;
                    }

                   // Rebate is optional and defaults to "0"; when given it must pass the same
                   // numeric check as the price.
                   String rebatePrice = "0";
                   if( !etrebatePrice.getText().toString().equals("")  ) {

                       if( !StringUnit.isNumeric(etrebatePrice.getText().toString() ) ){
                           showShortToast("返利金额格式不对");
                           return;
                       }
                       rebatePrice = etrebatePrice.getText().toString();
                   }
                   if(productFeature.getText().toString().equals("")) {
                       showShortToast("特征不能为空");
                       return;
                   }
                   if(etaftermarket.getText().toString().equals("")) {
                       showShortToast("售后不能为空");
                       return;
                   }

                   String proName  = etproNname.getText().toString();
                   String saleUnit = etsaleUnit.getText().toString();
                   String proPrice = etproPrice.getText().toString();
                   String aftermarket  = etaftermarket.getText().toString();
                   String producFeature =  productFeature.getText().toString();
                    String proDescribe = etproDescribe.getText().toString();
                    // Rebate may not exceed price: price 10 with rebate 12 is rejected, while
                    // equal values pass.
                    if(  Double.parseDouble(proPrice) < Double.parseDouble(rebatePrice) ){
                        showShortToast("返利金额不能大于销售金额");
                        return;
                    }

                Product product  = new Product();
                product.setFramId(framId);
                product.setProName(proName);
                product.setSaleUnit(saleUnit);
                product.setProPrice(proPrice);
                product.setRebatePrice(rebatePrice);
                product.setAftermarket(aftermarket);
                product.setProductFeature(producFeature);
                product.setProDescribe(proDescribe);
                product.setLon(lon);
                product.setLat(lat);
                product.setCity(city);
                 // A merchant picked in the dialog, or restored from the product detail in edit
                 // mode, takes precedence over the typed farm id.
                 if(selectitemObject != null ){
                     product.setFramId(selectitemObject.getId());
                     product.setFramName( selectitemObject.getName() );
                 }

                SharedPreferences sharedPreferences = DataKeeper.getRootSharedPreferences();
                // Image ids come only from this preference; an empty or missing value stops the
                // submit before any request is sent.
                String  imgs             =  sharedPreferences.getString("proimgs","");


                   if(imgs.equals("")) {
                       showShortToast("图片不能为空");
                       return;
                   }

                   // Mode is chosen by the title text: initData replaces the title only when pid >
                   // 0, so the layout's own title selects the publish request and any other
                   // selects the edit request.
                   if(ProductPublishActivity.this.title.getText().equals("发布商品")) {
                       HttpRequest.pushProduct( product ,  imgs, 0, new OnHttpResponseListener() {
                           @Override
                           public void onHttpResponse(int requestCode, String result, Exception e) {
                             // A null parse result ends the callback silently; only code "200"
                             // clears the stored image ids, closes the screen and shows the
                             // success toast, and any other code leaves the form as it is.
                             JSONObject  jsonobj = JSON.parseObject(result);
                             if (jsonobj == null) return;
                             String code = jsonobj.getString("code");
                               if(code.equals("200")) {
                                   SharedPreferences settings = DataKeeper.getRootSharedPreferences();
                                   SharedPreferences.Editor editor = settings.edit();
                                   editor.remove("proimgs");
                                   editor.commit();
                                   ProductPublishActivity.this.finish();
                                   showShortToast("成功发布商品");
                               }
                           }
                       });
                   }else{
                       // The edit request identifies the product by the pid received in the
                       // Intent.
                       product.setId( ProductPublishActivity.this.pid );
                      HttpRequest.eidtProduct( product ,imgs,0 ,new OnHttpResponseListener(){
                          @Override
                          public void onHttpResponse(int requestCode, String result, Exception e) {
                              JSONObject  jsonobj = JSON.parseObject(result);
                              if (jsonobj == null) return;
                              String code = jsonobj.getString("code");
                              if(code.equals("200")) {
                                  SharedPreferences settings = DataKeeper.getRootSharedPreferences();
                                  SharedPreferences.Editor editor = settings.edit();
                                  editor.remove("proimgs");
                                  editor.commit();
                                  ProductPublishActivity.this.finish();
                                  showShortToast("成功修改商品");
                              }
                          }
                      });
                   }




            }
        });
    }

    @Override
    public void initData() {
        //获取当前位置
         LocationUtils locationUtils = new LocationUtils();
        // getLocations returns "longitude,latitude" as one comma-separated string, which is split
        // into the two fields.
        String strloc = locationUtils.getLocations(context); { // 经度、纬度
            // location[0]-经度 location[1]-纬度
            String[] location = strloc.split(",");
            if(location.length > 0 ) {
                lon = location[0];
                lat = location[1];
                strloc = locationUtils.convertAddress( ProductPublishActivity.this.context, Double.parseDouble(lon) ,Double.parseDouble(lat) );
                location = strloc.split(",");
                //获取当前位置
                Address address = locationUtils.getAddress( context, Double.parseDouble(lon) ,Double.parseDouble(lat) );
                if(address != null ){
                 String  pro = address.getAdminArea();
                 city  = address.getLocality();
                 String  adi = address.getSubLocality();
                 String  fn = address.getFeatureName();
                   tvacer.setText(String.format("%s%s%s%s",pro,city,adi,fn));
                    //转换坐标
                    double[] bd09  = GPSUtil.gps84_To_bd09(  Double.parseDouble(lon), Double.parseDouble(lat) );
                    lon = String.valueOf(GPSUtil.retain6( bd09[0] ));
                    lat = String.valueOf(GPSUtil.retain6( bd09[1] ));

                }else{
                    // Without an address, city and coordinates fall back to the stored "userinfo"
                    // JSON, whose coordinates are used without conversion.
                    SharedPreferences sharedPreferences =  DataKeeper.getRootSharedPreferences();
                   String userinfo = sharedPreferences.getString("userinfo","");
                    ImUser im  = JSON.parseObject( userinfo, ImUser.class);
                    city  =  im.getCity();
                    lon = im.getLon();
                    lat = im.getLat();
                    tvacer.setText(im.getCity());
                }
            }


        }

       // Each entry in the response's data array becomes an ItemObject of id and framName;
       // clearing first prevents duplicates if the list is fetched again.
       HttpRequest.GetUserFarmList(0L,1, new OnHttpResponseListener() {
           @Override
           public void onHttpResponse(int requestCode, String result, Exception e) {
            JSONObject farmJson = JSON.parseObject(result);
            if (farmJson == null) return;
            JSONArray jsonArray =  farmJson.getJSONArray("data");
            paramters.clear();
               for (int i = 0; i < jsonArray.size(); i++) {
                   JSONObject jb =  jsonArray.getJSONObject(i);
                   long id =  jb.getLong("id");
                   String name = jb.getString("framName");
                   ItemObject itemObject  =  new ItemObject(id,name);
                   ProductPublishActivity.this.paramters.add(itemObject);
               }
           }
       });
       if(pid > 0 ) {
           title.setText("修改商品");
           butPushProduct.setText("确认修改");
           // Edit mode: the detail response fills every form field, so values typed before it
           // arrives are overwritten.
           HttpRequest.getProDetail( pid ,1 ,new OnHttpResponseListener(){

               @Override
               public void onHttpResponse(int requestCode, String result, Exception e) {
                   if (result == null) return;
                   Log.d("json",result);

                   JSONObject json =  JSON.parseObject(result).getJSONObject("data");
                    etproNname.setText(json.getString("proName"));
                   etsaleUnit.setText(json.getString("saleUnit"));
                   etproPrice.setText(json.getString("proPrice"));
                   etrebatePrice.setText(json.getString("rebatePrice"));
                   productFeature.setText(json.getString("productFeature"));
                   etaftermarket.setText(json.getString("aftermarket"));
                   etproDescribe.setText( json.getString("proDescribe"));
                   String  framName = json.getString("framName");
                   // Restoring the merchant as selectitemObject keeps it on resubmit even if the
                   // user never opens the picker.
                   if( framName !=null && !framName.equals("")){

                       Long framId = json.getLong("framId");
                       ItemObject itemObject =  new ItemObject( framId, framName );
                       tvFarmName.setText(framName);
                       ProductPublishActivity.this.selectitemObject  = itemObject;
                   }
                   //下载图片
                   String fms = json.getString("files");
                   // "files" is a comma-separated list of image ids; empty pieces, such as one
                   // left by a trailing comma, are skipped.
                   String[] fileids = fms.split(",");
                   //第一个图标添加图片
                   fileList.add(new LoadFileVo());
                   for (int i = 0; i < fileids.length; i++) {
                       if(fileids[i].equals("")) continue;
                     final   LoadFileVo loadFileVo = new LoadFileVo();
                       String urlimg = String.format("%s/%s","http://www.photohost.example/downloadthumbImage",fileids[i]);
                       // Glide loads a 10% thumbnail first and fills in the bitmap asynchronously;
                       // the entry is added to the list at once, with its id, and marked as
                       // already uploaded.
                       Glide.with(context).asBitmap().load(urlimg).thumbnail(0.1f).into(new SimpleTarget<Bitmap>() {
                           @Override
                           public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                              loadFileVo.setBitmap(resource);
                           }
                       });
                       loadFileVo.setImgid( Long.parseLong( fileids[i] ) );
                       loadFileVo.setPg(100);
                       loadFileVo.setUpload(true);
                       fileList.add(loadFileVo);
                   }

                   // Storing the unchanged id list lets an edit be submitted without re-picking
                   // images.
                   SharedPreferences settings =DataKeeper.getRootSharedPreferences();
                   SharedPreferences.Editor editor = settings.edit();
                   editor.putString("proimgs",fms);
                   editor.commit();
                   adapter = new LoadPicAdapter(context, fileList, 8);
                   rvPic.setAdapter(adapter);
                   rvPic.setLayoutManager(new GridLayoutManager(context, 3));
                   // The counter excludes the placeholder: placeholder plus 3 images gives size 4
                   // and shows "3/8".
                   tvNum.setText( fileList.size()-1 + "/" + "8" );
                   adapter.setListener(new LoadPicAdapter.OnItemClickListener() {
                       @Override
                       public void click(View view, int position) {
                           // With 8 images plus the placeholder the size is 9, so the chooser is
                           // refused; up to 7 images it opens.
                           if(fileList.size() > 8 ){
                               showShortToast("一次最多上传8张图片！");
                           }else {
                               showPop();
                           }
                       }
                       @Override
                       public void del(View view) {
                           tvNum.setText( fileList.size()-1 + "/" + "8" );
                       }
                   });
               }
           });
        }else{
           // A new publish starts from an empty image list so ids left from an earlier session are
           // not submitted.
           DataKeeper.getRootSharedPreferences().edit().remove("proimgs").commit();
           fileList.add(new LoadFileVo());
           adapter = new LoadPicAdapter(this, fileList, 8);
           rvPic.setAdapter(adapter);
           rvPic.setLayoutManager(new GridLayoutManager(this, 3));
           adapter.setListener(new LoadPicAdapter.OnItemClickListener() {
               @Override
               public void click(View view, int position) {
                   if(fileList.size() > 8 ){
                       showShortToast("一次最多上传8张图片！");
                   }else {
                       showPop();
                   }
               }
               @Override
               public void del(View view) {
                   tvNum.setText( fileList.size()-1 + "/" + "8" );
               }
           });
       }

    }

    @Override
    public void initEvent() {

    }

    /**
     * Handles the chooser's three buttons; the album and camera open PictureSelector, cancel does
     * nothing, and each path that reaches the end dismisses the popup.
     */
    View.OnClickListener photoonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The gallery allows up to the images still free under maxSelectNum (8) and
                // requires at least 1 per pick.
                case R.id.tv_album:
                    //相册
                    PictureSelector.create(ProductPublishActivity.this)
                            .openGallery(PictureMimeType.ofImage())
                            .maxSelectNum(maxSelectNum - (fileList.size() - 1))
                            .minSelectNum(1)
                            .imageSpanCount(4)
                            .selectionMode(PictureConfig.MULTIPLE)
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                    break;
                case R.id.tv_cancel:
                    break;
                case R.id.tv_camera:


                    /**
                     * 针对6.0以上版本做权限适配
                     * PERMISSION_GRANTED : 授权
                     * PERMISSION_DENIED  : 拒绝
                     */
                    if (Build.VERSION.SDK_INT >= 23) {
                        // On API 23 and above the camera path needs write access to external
                        // storage; if it is missing, a request with code 100 is made and the
                        // method returns early, leaving the popup open.
                        int REQUEST_CODE_CONTACT = 100;
                        String[] permissions = {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        //验证是否许可权限
                        int writeExtertalstorage = ContextCompat.checkSelfPermission(getApplication(), permissions[0]);
                        if(writeExtertalstorage !=  PackageManager.PERMISSION_GRANTED){
                            ActivityCompat.requestPermissions(ProductPublishActivity.this.context,permissions,REQUEST_CODE_CONTACT);
                            return;
                        }
                    }
                    // The camera result arrives with request code 188, the one code
                    // onActivityResult processes.
                    PictureSelector.create(ProductPublishActivity.this)
                            .openCamera(PictureMimeType.ofImage())
                            .forResult(188);
                    break;
            }

            //记得要隐藏pop
            closePopupWindow();
        }
    };
    /**
     * Each call builds a new popup and replaces pop, attaching the shared click listener to all
     * three buttons.
     */
    private void showPop() {
        //绑定布局
        View bottomView = View.inflate(ProductPublishActivity.this, R.layout.layout_bottom_dialog, null);
        TextView tvalbum = (TextView) bottomView.findViewById(R.id.tv_album);
        TextView tvcamera = (TextView) bottomView.findViewById(R.id.tv_camera);
        TextView tvcancel = (TextView) bottomView.findViewById(R.id.tv_cancel);
        //设置弹窗位置
        pop = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touch together with focus lets a tap outside dismiss the popup, which also
        // restores the window brightness.
        pop.setOutsideTouchable(true);//外面可触摸
        pop.setFocusable(true);
        //背景变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        pop.setAnimationStyle(R.style.main_menu_photo_anim);
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);


        tvalbum.setOnClickListener(photoonClickListener);
        tvcamera.setOnClickListener(photoonClickListener);
        tvcancel.setOnClickListener(photoonClickListener);

    }
       Uri uriImage;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with request code 188 is processed; anything else is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // 图片选择结果回调
                    List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
                    selectList.addAll(images);
                    // selectList ends up holding just this result's items, which are the ones
                    // processed below.
                    selectList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : selectList) {
                       // 图片的地址是media.getPath();
                        try {

                            File file  = new File( media.getPath() );
                            // Each path is turned into a content URI; items with no URI are
                            // skipped, and an IOException on one item is logged and the loop moves
                            // to the next.
                            uriImage =  FileParseUtils.getImageContentUri(context, file);
                            if( uriImage == null ) continue;
                            BitmapFactory.Options ops = new BitmapFactory.Options();
                            // The first decode reads only the dimensions, so the full image is
                            // never loaded just to measure it.
                            ops.inJustDecodeBounds = true;
                            try (InputStream in = getContentResolver().openInputStream( uriImage)) {
                                BitmapFactory.decodeStream(in, null, ops);
                            }
                            // Sizes are measured in units of 1024 pixels and the sample size is
                            // the ceiling of the larger one: 4000x3000 gives 3.91, so inSampleSize
                            // 4; 800x600 gives 0.78, so 1, which keeps full size.
                            double imgWk =  ops.outWidth * 1.0 / 1024;
                            double imgHk =  ops.outHeight * 1.0 / 1024;
                            double maxWh =  Math.max(imgWk, imgHk);
                            Log.d("==================转换律",String.format("%s",maxWh) );
                            ops.inSampleSize = (int) Math.ceil(maxWh);
                            // inJustDecodeBounds设回false，否则无法显示图片
                            ops.inJustDecodeBounds = false;
                           Bitmap    bitmap;
                           try (InputStream in = getContentResolver().openInputStream(uriImage)) {
                               bitmap = BitmapFactory.decodeStream(in, null, ops);
                           }
                            // The downsampled bitmap is written as a JPEG file for upload, and the
                            // bitmap is kept on the entry for display.
                            File fi = bitmapToFile(bitmap);
                            LoadFileVo load  = new LoadFileVo(  fi,  false, 50 ,bitmap );
                            // New images are appended after existing entries so the placeholder
                            // stays at index 0.
                            fileList.add( load );

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    adapter.notifyDataSetChanged();

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes the bitmap into an "img" folder under the app cache directory, creating it when
     * absent, and returns the file, or null if anything throws.
     */
    public File bitmapToFile(Bitmap bitmap) {

        File myCaptureFile = new File(this.getCacheDir() + "/img");
        if (!myCaptureFile.exists()) {
            myCaptureFile.mkdirs();
        }

        // The file name is the current time in milliseconds plus ".jpg".
        String name = System.currentTimeMillis()+".jpg";

        try {
            File fi = new File(myCaptureFile, name);
            FileOutputStream outputStream = new FileOutputStream(fi);
            // Quality 100 keeps the JPEG at the highest setting; the size reduction comes only
            // from the sampling done before this call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return fi;
        } catch (Exception e) {
            Log.d("保存文件到内部存贮",e.getMessage());
            return null;
        }
    }

    ////关闭pop
    public void closePopupWindow() {
        // pop is nulled after dismissing so a second call does nothing; dismissing also runs the
        // listener that restores window brightness.
        if(pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }

    //生成图片文件名
    private String getPhotoFileName() {
        // The quoted IMG is literal text, followed by an underscore, date digits, an underscore,
        // time digits and ".jpg" appended below.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        Date date = new Date(System.currentTimeMillis());
        String filename = dateFormat.format(date) + ".jpg";
        return filename;
    }

}

/*
 * Edits the record identified by did and shows the name of the product identified by pid. initData
 * first resolves location text and a lat/lon pair. It either reverse-geocodes the device location
 * and converts it with GPSUtil.gps84_To_bd09, or falls back to the user stored under "userinfo".
 * It then fires three requests: the farm list into paramters, the product name, and the record's
 * current farm into selectitemObject. Tapping layselectfarm lets the user replace selectitemObject
 * from paramters. Tapping the button sends lat, lon, city and the selection, all written earlier
 * by those callbacks.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.model.ItemObject;
import com.cyremex.weareouting.model.Product;
import com.cyremex.weareouting.util.GPSUtil;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.util.LocationUtils;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;

public class EditIsrebateropductActivit extends BaseActivity implements View.OnClickListener {


    /**
     * Both ids travel as long extras; onCreate reads them back with 0 as the default when an extra
     * is missing.
     */
    public static Intent createIntent(Context context, long pid,long did){
        return new Intent(context,EditIsrebateropductActivit.class).putExtra("pid",pid).putExtra("did",did);
    }

    private TextView etproName;
    private TextView tvacer;
    private Button butEditIsrebateProduct;
    private LinearLayout layselectfarm;
    private TextView tvFarmName;

    /**
     * pid is only used to fetch the displayed product name, while did is both the record fetched
     * for its farm and the id sent in the edit.
     */
    private long pid=0;
    private long did=0;

    /**
     * Stored as strings and sent unchanged; both stay null when the location string splits into
     * fewer than two parts.
     */
    private String lat;
    private String lon;

    /**
     * Default city, overwritten by the geocoded locality or by the stored user's city.
     */
    private String city="长沙";

    /**
     * Farm choices for the dialog, filled asynchronously; a dialog opened before the response
     * arrives gets the list while it is still empty.
     */
    private List<ItemObject>paramters=new ArrayList<>();
    /**
     * Stays null until the record response names a farm or the user picks one; while null the edit
     * request carries no farm fields.
     */
    private ItemObject selectitemObject=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_isrebateropduct);
        // Extras must be read before initData, because the requests there use pid and did.
        intent=super.getIntent();
        pid=intent.getLongExtra("pid",0);
        did=intent.getLongExtra("did",0);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        etproName=findView(R.id.etproName);
        tvacer=findView(R.id.tvacer);
        butEditIsrebateProduct=findView(R.id.butEditIsrebateProduct,this);
        layselectfarm=findView(R.id.layselectfarm,this);
        tvFarmName=findView(R.id.tvFarmName);
    }

    @Override
    public void initData() {
        LocationUtils locationUtils=new LocationUtils();
        String location=locationUtils.getLocations(context);
        // The location string is read as "lon,lat", so "112.9,28.2" gives lon "112.9" and lat
        // "28.2".
        String[]locationarry=location.split(",");
        if(locationarry.length>1){
            lon=locationarry[0];
            lat=locationarry[1];
            String address=locationUtils.convertAddress(context,Double.parseDouble(lon),Double.parseDouble(lat));
            String[]arryaddress=address.split(",");
            Address address1=locationUtils.getAddress(context,Double.parseDouble(lon),Double.parseDouble(lat));
            // A null Address means geocoding found nothing, so the stored user's values are used
            // instead.
            if(address1!=null){
                String admainarea=address1.getAdminArea();//省
                city= address1.getLocality();//城市
                String sublocality=address1.getSubLocality();//县、镇
                String featureName=address1.getFeatureName();//具体地址
                tvacer.setText(String.format("%s%s%s%s",admainarea,city,sublocality,featureName));
                //位置转换百度坐标系
                double[]locationxy=GPSUtil.gps84_To_bd09(Double.parseDouble(lon),Double.parseDouble(lat));
                double tolon= GPSUtil.retain6(locationxy[0]);
                double tolat=  GPSUtil.retain6(locationxy[1]);
                lon=String.valueOf(tolon);
                lat=String.valueOf(tolat);
            }else {
                // Parses the user JSON saved under "userinfo" and takes city, lon and lat from it,
                // showing only the city.
                String userstr=DataKeeper.getRootSharedPreferences().getString("userinfo","");
                ImUser imUser=JSON.parseObject(userstr,ImUser.class);
                city=imUser.getCity();
                lon=imUser.getLon();
                lat=imUser.getLat();
                tvacer.setText(imUser.getCity());
            }
        }
        //获取个人商家
        HttpRequest.GetUserFarmList(0L, 1, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                // If the JSON is unparseable or has no "data" array, paramters keeps its previous
                // contents.
                JSONObject resultobject=JSON.parseObject(resultJson);
                JSONArray jsonArray=resultobject==null?null:resultobject.getJSONArray("data");
                if(jsonArray==null){
                    return;
                }
                // Clearing first keeps a repeated response from duplicating the farm entries.
                paramters.clear();
                for(int i=0;i<jsonArray.size();i++){
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    long id= jsonObject.getLong("id");
                    String name=jsonObject.getString("framName");
                    ItemObject itemObject=new ItemObject(id,name);
                    paramters.add(itemObject);
                }
            }
        });
        //获取商品的信息
        HttpRequest.getProDetail(pid, 1, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                JSONObject resultobject=JSON.parseObject(resultJson);
                String code=resultobject==null?null:resultobject.getString("code");
                // Only code "200" updates the name; any other code or a parse failure is ignored
                // silently.
                if("200".equals(code)){
                    JSONObject result=resultobject.getJSONObject("data");
                    String proName=result.getString("proName");
                    etproName.setText(proName);
                }
            }
        });
        //获取具体商品的信息
        HttpRequest.getisrebatepproductbyid(did, 1, new OnHttpResponseListener() {

            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                JSONObject resultobject=JSON.parseObject(resultJson);
                String code=resultobject==null?null:resultobject.getString("code");
                if("200".equals(code)){
                    JSONObject  data=resultobject.getJSONObject("data");
                    String framName=data.getString("framName");
                    // A farm is preselected only when framName is non-empty; its id comes from
                    // "framId".
                    if(!(framName==null||framName.equals(""))){
                        Long farmId=data.getLong("framId");
                        ItemObject temitemObject=new ItemObject(farmId,framName);
                        tvFarmName.setText(framName);
                        selectitemObject=temitemObject;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.butEditIsrebateProduct){
            //修改商品
            Product product=new Product();
            product.setId(did);
            if(selectitemObject!=null){
                product.setFramId(selectitemObject.getId());
                product.setFramName(selectitemObject.getName());
            }
            product.setLat(lat);
            product.setLon(lon);
            product.setCity(city);
            // On code "200" the screen closes; every other outcome, including a parse failure,
            // shows the failure toast and stays open.
            HttpRequest.isrebatepproductedit(product, 100, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                    JSONObject resultobject=JSON.parseObject(resultJson);
                    String code=resultobject==null?null:resultobject.getString("code");
                    if("200".equals(code)){
                        showShortToast("成功修改商品信息");
                        finish();
                    }else{
                        showShortToast("修改商品失败");
                    }
                }
            });
        }
        // The two checks use different view ids, so at most one branch runs per click.
        if(v.getId()==R.id.layselectfarm){
            // Picking an item replaces the current selection and its label; the edit is sent only
            // when the button is tapped.
            FarmItemDialog farmItemDialog=new FarmItemDialog(context, paramters, "选择商家", 1, new FarmItemDialog.OnDialogItemClickListener() {
                @Override
                public void onDialogItemClick(int dialogId, int which, ItemObject itemObject) {
                    selectitemObject=itemObject;
                    tvFarmName.setText(itemObject.getName());
                }
            });
            farmItemDialog.show();
        }
    }

    @Override
    public void initEvent() {

    }
}

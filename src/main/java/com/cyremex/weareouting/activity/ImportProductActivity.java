/*
 * Lets the user import a product by pasting a link and optionally attaching one of their
 * merchants, then posts it together with location data. initData reads the device position, shows
 * a readable address and converts the coordinates. It also loads the user's merchant list
 * asynchronously into paramters, which the merchant picker dialog reads. Two image toggles set
 * source to 0 or 1, and source picks the host string the URL must contain. The import button
 * checks the URL against that host and builds a Product from the URL, source, city, coordinates
 * and chosen merchant; it finishes the screen only after a "200" reply.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.ItemObject;
import com.cyremex.weareouting.model.Product;
import com.cyremex.weareouting.util.GPSUtil;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.util.LocationUtils;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;

public class ImportProductActivity extends BaseActivity {


    private Button butInportProduct;

    //输入URL
    private EditText pro_url;

    //商家名称
    private LinearLayout layselectpro;
    private TextView tvFarmName;

    //位置坐标
    private TextView tvacer;
    /**
     * Null until initData fills them from the location string; initData then replaces them with
     * the converted values.
     */
    private String lon;
    private String lat;
    /**
     * Default city, overwritten by the address locality whenever the reverse lookup returns an
     * Address.
     */
    private String city = "长沙";


    //选择景点列表
    private List<ItemObject> paramters = new ArrayList<>();
    /**
     * Null until a merchant is chosen in the dialog; without one the import sends merchant id 0
     * and an empty name.
     */
    private ItemObject selectitemObject = null;

    //商品来源
    private ImageView select_state;
    private ImageView select_state2;
    /**
     * Either 0 or 1. It chooses which host string the URL check requires and is sent as the
     * product type.
     */
    private int source = 0;


    public static Intent createIntent(Context context) {
        return new Intent(context, ImportProductActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_product);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        pro_url = (EditText)findView(R.id.pro_url);
        tvacer = (TextView)findView(R.id.tvacer);
        tvFarmName = (TextView)findView(R.id.tvFarmName);

        // The two toggles act as a radio pair: each sets source, swaps the URL hint, and gives
        // itself the focused image and the other toggle the normal one.
        select_state = (ImageView)findView(R.id.select_state,new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                pro_url.setHint("范例:https://item.taobao.com/xxx...");
                source = 0;
                Drawable drawable1 =getResources().getDrawable(R.drawable.radio_button_focuse);
                select_state.setImageDrawable(drawable1);

                Drawable drawable2 =getResources().getDrawable(R.drawable.radio_button_normal);
                select_state2.setImageDrawable(drawable2);
            }
        });

        select_state2= (ImageView)findView(R.id.select_state2,new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                pro_url.setHint("范例:https://detail.tmall.com/xxx...");
                source = 1;
                Drawable drawable1 =getResources().getDrawable(R.drawable.radio_button_normal);
                select_state.setImageDrawable(drawable1);

                Drawable drawable2 =getResources().getDrawable(R.drawable.radio_button_focuse);
                select_state2.setImageDrawable(drawable2);
            }
        });

        // The first toggle starts focused, which matches the initial source of 0.
        Drawable drawable =getResources().getDrawable(R.drawable.radio_button_focuse);
        select_state.setImageDrawable(drawable);

        layselectpro = (LinearLayout)findView(R.id.layselectpro,new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The dialog receives the same paramters list that the merchant request fills, so
                // opening it before that reply arrives shows whatever the list holds at that
                // moment, possibly nothing.
                new FarmItemDialog(context, paramters, "选择商家", 1, new FarmItemDialog.OnDialogItemClickListener() {
                    @Override
                    public void onDialogItemClick(int position, int clickIndex,  ItemObject itemObject) {
                        selectitemObject = itemObject;
                        tvFarmName.setText(itemObject.getName());
                    }
                }).show();
            }
        });



        butInportProduct = (Button)findView(R.id.butInportProduct, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf only checks that the host string appears somewhere in the text; for
                // example, a query parameter that contains it also passes.
                if(source == 0 && pro_url.getText().toString().indexOf("item.taobao.com")==-1){
                    showShortToast("输入URL不正确");
                    return;
                }
                if(source == 1 && pro_url.getText().toString().indexOf("detail.tmall.com")==-1){
                    showShortToast("输入URL不正确");
                    return;
                }
                Product product = new Product();
                product.setLat(lat);
                product.setLon(lon);
                product.setCity(city);
                product.setProType(source);
                product.setProDescribe(pro_url.getText().toString());
                if(selectitemObject!=null){
                    product.setFramId(selectitemObject.getId());
                    product.setFramName(selectitemObject.getName());
                }else {
                    product.setFramId(Long.parseLong("0"));
                    product.setFramName("");
                }
                // Success is judged only by a code of "200". Any other outcome, including an
                // unparsable reply, keeps the screen open and shows a failure toast.
                HttpRequest.InportProduct(product,11, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(resultJson);
                        String massages = jsonObject == null ? null : jsonObject.getString("code");
                        if("200".equals(massages)){
                            showShortToast("成功导入商品");
                            finish();
                        }else {
                            showShortToast("导入商品失败");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void initData() {
        // The returned string is split on commas: the first part goes to lon and the second to
        // lat.
        LocationUtils loc=new LocationUtils();
        String locationProvider = loc.getLocations(context);
        String[] locationinfo = locationProvider.split(",");
        if(locationinfo.length >0){
            lon = locationinfo[0];
            lat = locationinfo[1];
            String txt_location=loc.convertAddress(context,Double.parseDouble(lon),Double.parseDouble(lat));
            String[] txt_location2=txt_location.split(",");

            // The address lookup uses the raw coordinates, before the conversion below replaces
            // them.
            Address addr=loc.getAddress(context,Double.parseDouble(lon),Double.parseDouble(lat));
            if(addr!=null){
                String adminArea = addr.getAdminArea();
                city = addr.getLocality();
                String subLocality = addr.getSubLocality();
                String featureName = addr.getFeatureName();
                // Joins admin area, locality, sub-locality and feature name with no separators;
                // any part that is null prints as the text "null".
                String loction = String.format("%s%s%s%s",adminArea,city,subLocality,featureName);
                tvacer.setText(loction);
            }else {
                tvacer.setText("该应用需要您开启GPS服务才能提供服务");
            }

            // The product is sent with the pair returned by GPSUtil.gps84_To_bd09, each value
            // passed through GPSUtil.retain6, not with the raw reading.
            double[] ratings = GPSUtil.gps84_To_bd09(Double.parseDouble(lon),Double.parseDouble(lat));
            lon = String.valueOf(GPSUtil.retain6(ratings[0]));
            lat = String.valueOf(GPSUtil.retain6(ratings[1]));
        }
        // On a reply without a data array the existing list is kept. Otherwise it is cleared and
        // refilled, so repeated replies do not duplicate entries. Merchant names are read from the
        // "framName" key.
        HttpRequest.GetUserFarmList(0L, 1, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(resultJson);
                com.alibaba.fastjson.JSONArray jsonArray = jsonObject == null ? null : jsonObject.getJSONArray("data");
                if (jsonArray == null) {
                    return;
                }
                paramters.clear();
                for(int i=0;i<jsonArray.size();i++){
                    com.alibaba.fastjson.JSONObject tempObjson = jsonArray.getJSONObject(i);
                    Long id = tempObjson.getLong("id");
                    String farmName = tempObjson.getString("framName");
                    ItemObject itemObject = new ItemObject(id,farmName);
                    paramters.add(itemObject);
                }
            }
        });
    }

    @Override
    public void initEvent() {

    }
}

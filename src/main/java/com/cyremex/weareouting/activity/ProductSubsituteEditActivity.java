/*
 * Edit form for a substitute-sale product. It loads the user's farm list and, when pid is not "0",
 * the product's details and images, then fills the fields; on submit it sends the id, the chosen
 * farm and the device location. onHttpResponse picks the branch by request code: 1 fills the farm
 * choices, 3 fills the form and chains request 4, 4 adds image entries to the grid, and 5 closes
 * the screen on success and posts to "ProductMineActivityEvent" so the list reloads. A forever
 * observer on "ProductCreadActivityEvent" adds uploaded image ids to fileList, which the grid
 * adapter shares; onDestroy removes it.
 */
package com.cyremex.weareouting.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.ProductRebatSourcefileAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import com.cyremex.weareouting.model.Farm;
import com.cyremex.weareouting.model.ItemObject;
import com.cyremex.weareouting.model.LoadFileVo;
import com.cyremex.weareouting.model.Product;
import com.cyremex.weareouting.model.ProductRebat;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.DeviceInfoModel;
import com.cyremex.weareouting.util.FarmHttpRequest;
import com.cyremex.weareouting.util.GPSUtil;
import zuo.biao.library.util.JSON;
import com.cyremex.weareouting.util.LocationUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductSubsituteEditActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener{
    static final String TAG = "ProductCreadActivity";
    /**
     * Product id as a string. When it is "0" the detail fetch is skipped; it is parsed with
     * Long.parseLong both for that fetch and on submit.
     */
    private String pid="0";
    private TextView tvFarmName;//关联机构
    private EditText etaftermarket;//售后描述
    private TextView etproDescribe;//代卖描述
    private EditText productFeature;//代卖特征
    private EditText etrebatePrice;//代卖佣金
    private EditText etproPrice;   //商品单价
    private EditText etsaleUnit;  //销售单位
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * The adapter holds this same list, so entries added here appear after notifyDataSetChanged;
     * reassigning the field would detach it from the grid.
     */
    private List<LoadFileVo> fileList = new ArrayList<>();
    private ImageView ivgoback;
    private RecyclerView rv_list;
    private TextView addpro;
    private EditText etproNname; //名称
    private ProductRebatSourcefileAdapter adapter;
    /**
     * These defaults are sent on submit when no location fix is available; getLocationPoint
     * replaces them otherwise.
     */
    private String lon="0";
    private String lat="0";
    private String city="未知";
    /**
     * Farm choices shown in the selection dialog; each farm-list reply appends to this list.
     */
    private List<ItemObject> paramters=new ArrayList<>();
    /**
     * Stays null until the user picks a farm or the details load; submit sets the farm fields only
     * when it is non-null.
     */
    private ItemObject selectitemObject=null;
    private Product product;
    private String files = "";
    private Boolean submitTarget=false;
    /**
     * Kept in a field because observeForever is not bound to a lifecycle and must be removed by
     * hand in onDestroy.
     */
    private Observer<Object> busObserver;

    public static Intent createIntent(Context context, String pid) {
        return new Intent(context, ProductSubsituteEditActivity.class).putExtra("pid", pid);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productrebat_edit);
        pid = super.getIntent().getStringExtra("pid");

        @SuppressLint("WrongConstant") Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
                // The bus keeps the last upload of an earlier product form and hands it to each new observer.
                Object earlier = LiveDataBus.getInstance("ProductCreadActivityEvent").getValue();
                busObserver = o -> {
                    // The comparison is by reference, so only the exact object held when the
                    // observer registered is skipped; values posted afterwards go through.
                    if (o == earlier) return;
                    String imgurl = (String) o;
                    //向管理器里添加一条数据
                    boolean bcontain = false;
                    // Skips an id already in the list, compared by string equality; posting
                    // "a.jpg" twice adds a single entry.
                    for (int i=0;i<fileList.size();i++) {
                        if (imgurl.equals(fileList.get(i).getImgid())) {
                            bcontain = true;
                            break;
                        }
                    }
                    if (!bcontain) {
                        LoadFileVo meal = new LoadFileVo(imgurl);
                        fileList.add(meal);
                        // adapter is set by InitData during onCreate, and this posted code runs
                        // after onCreate returns, so adapter is already assigned here.
                        adapter.notifyDataSetChanged();
                    }
                };
                LiveDataBus.getInstance("ProductCreadActivityEvent").observeForever(busObserver);
        });

        // InitView must run first: InitData attaches the adapter to rv_list, which InitView binds.
        InitView();
        InitData();
    }

    @Override
    protected void onDestroy() {
        if (busObserver != null) {
            LiveDataBus.getInstance("ProductCreadActivityEvent").removeObserver(busObserver);
        }
        super.onDestroy();
    }

    private void InitView()
    {
        // Runs before the views are bound because it only writes lon, lat and city.
        getLocationPoint();
        tvFarmName=findViewById(R.id.tvFarmName);
        etaftermarket=findViewById(R.id.etaftermarket);
        etproDescribe=findViewById(R.id.etproDescribe);
        productFeature=findViewById(R.id.productFeature);
        etrebatePrice=findViewById(R.id.etrebatePrice);
        etproPrice=findViewById(R.id.etproPrice);
        etsaleUnit=findViewById(R.id.etsaleUnit);
        ivgoback=findViewById(R.id.ivgoback);
        etproNname=findViewById(R.id.etproNname);
        addpro=findViewById(R.id.addpro);
        rv_list=findViewById(R.id.rv_list);

        tvFarmName.setOnClickListener(this);
        ivgoback.setOnClickListener(this);
        addpro.setOnClickListener(this);
    }

    private void InitData()
    {
        //获取农业机构
        Farm ferm=new Farm();
        ferm.setFramName("");
        FarmHttpRequest.getMyFarmList(ferm,1,1,this);
        // A pid of "0" sends no detail request, so the form stays empty apart from the farm
        // choices.
        if(!pid.equals("0"))
            FarmHttpRequest.getProDetail(Long.parseLong(pid),3,this);
        adapter = new ProductRebatSourcefileAdapter(fileList);
        rv_list.setLayoutManager(new GridLayoutManager(this, 3));
        rv_list.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.ivgoback:
                finish();
                break;
            case R.id.addpro:
                ProductRebat productRebat=new ProductRebat();
                // Only id, farm and location go into this request; the text fields on screen are
                // not read.
                productRebat.setId(Long.parseLong(pid));
                if(selectitemObject!=null) {
                    productRebat.setFramId(selectitemObject.getId());
                    productRebat.setFramName(selectitemObject.getName());
                }
                productRebat.setLon(lon);
                productRebat.setLat(lat);
                productRebat.setCity(city);
                FarmHttpRequest.editbateproduct(productRebat,5,this);

                break;
            case R.id.tvFarmName:
                // The dialog is built from paramters as it stands now; if the farm-list reply has
                // not arrived yet, it shows no choices.
                FarmItemDialog dialog=new FarmItemDialog(this,paramters, "选择机构", 1, new FarmItemDialog.OnDialogItemClickListener() {
                    @Override
                    public void onDialogItemClick(int id, int parentId, ItemObject itemObject) {
                        selectitemObject = itemObject;
                        tvFarmName.setText(itemObject.getName());
                    }
                });
                dialog.show();
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        JSONObject json=JSON.parseObject(resultJson);
        if (json == null) return;
        switch (requestCode)
        {
            case 1:
                //获取机构信息
                JSONArray jsonArray=json.getJSONArray("data");
                for(int i=0;i<jsonArray.size();i++)
                {
                    JSONObject obj=jsonArray.getJSONObject(i);
                    String id=obj.getString("id");
                    String name=obj.getString("framName");
                    // The id arrives as a string and is parsed to long; each reply appends its
                    // farms to the existing choices.
                    ItemObject itemObject=new ItemObject(Long.parseLong(id),name);
                    paramters.add(itemObject);
                }
                break;
            case 3:
                //获取商品详情
                JSONObject jdata=json.getJSONObject("data");
                product=new Product();
                product.setId(jdata.getLong("id"));
                // The farm fields are copied only when framId is present and not empty; otherwise
                // they stay unset.
                if(jdata.getString("framId")!=null&&!jdata.getString("framId").equals("")) {
                    product.setFramId(jdata.getLong("framId"));
                    product.setFramName(jdata.getString("framName"));
                }
                product.setOldProId(jdata.getString("oldProId"));
                product.setProName(jdata.getString("proName"));
                product.setProFeature(jdata.getString("proFeature"));
                product.setProPrice(jdata.getString("proPrice"));
                product.setRebatePrice(jdata.getString("rebatePrice"));
                product.setSaleUnit(jdata.getString("saleUnit"));
                product.setProDescribe(jdata.getString("proDescribe"));
                product.setAftermarket(jdata.getString("aftermarket"));
                product.setIsundercarriage(jdata.getBoolean("isundercarriage"));
                //加载界面数据
                tvFarmName.setText(product.getFramName());
                etaftermarket.setText(product.getAftermarket());
                etproDescribe.setText(product.getProDescribe());
                productFeature.setText(product.getProFeature());
                etrebatePrice.setText(product.getRebatePrice());
                etproPrice.setText(product.getProPrice());
                etsaleUnit.setText(product.getSaleUnit());
                etproNname.setText(product.getProName());
                //绑定农业机构
                selectitemObject=new ItemObject(product.getFramId(),product.getFramName());
                //加载图片数据
                FarmHttpRequest.getImgSourceList(product.getOldProId(),4,this);
                break;
            case 4:
                //获取图片数据
                JSONArray imgArr=json.getJSONArray("data");
                List<LoadFileVo> fileList=new ArrayList<>();
                for(int i=0;i<imgArr.size();i++)
                {
                    JSONObject imgobj=imgArr.getJSONObject(i);
                    String imgpath=imgobj.getString("id");
                    LoadFileVo vo=new LoadFileVo(imgpath);
                    // Appends to the field that the adapter holds; entries already present stay in
                    // place.
                    this.fileList.add(vo);
                }
                adapter.notifyDataSetChanged();
                break;
            case 5:
                //修改商品成功
                @SuppressLint("WrongConstant")
                String code=json.getString("code");
                // On any code other than "200" the screen stays open and no message is shown.
                if(code.equals("200"))
                {
                    finish();
                    CommonUtil.showShortToast(super.getBaseContext(),"成功修改商品");
                    // The list screen reloads on any posted value, so the 0 carries no meaning.
                    LiveDataBus.getInstance("ProductMineActivityEvent").postValue(0);
                }
                break;

        }

    }


    /**
     * Reads a "lon,lat" string and treats "0" as the first part to mean no fix. Example:
     * "120.5,30.25" gives lon "120.5" and lat "30.25"; an address of "A,B,C" gives city "C". The
     * city comes from the raw coordinates, while lon and lat are then replaced by their converted
     * values.
     */
    public void getLocationPoint() {
        LocationUtils locationUtils = new LocationUtils();
        String location = locationUtils.getLocations(super.getBaseContext());
        String[] geoip = location.split(",");
        if (geoip.length > 0 & !geoip[0].equals("0")) {
            lon = geoip[0];
            lat = geoip[1];
            String geocity = locationUtils.convertAddress(super.getBaseContext(), Double.parseDouble(lon), Double.parseDouble(lat));
            String[] aimstr = geocity.split(",");
            if (aimstr.length > 0) {
                city = aimstr[aimstr.length - 1];
            }
            //转换WGS-84原始坐标(坐标系WGS-84的世界绝对位置坐标)为百度坐标BD-09
            double[] points = GPSUtil.gps84_To_bd09(Double.parseDouble(lon), Double.parseDouble(lat));
            // These converted values, not the raw ones, are what submit and the position update
            // send.
            lon = String.valueOf(GPSUtil.retain6(points[0]));
            lat = String.valueOf(GPSUtil.retain6(points[1]));

            //更新用户位置及城市;
            String gid = DeviceInfoModel.getInstance().getPhoneModel();
            String mytoken = DataKeeper.getRootSharedPreferences().getString("token", "0");
            // A stored token of "0" means no one is signed in, so the server update is skipped;
            // lon, lat and city are already set by this point.
            if(mytoken.equals("0")) return;
            // The reply goes to this separate listener, not to the activity's onHttpResponse, and
            // only a "200" result is logged.
            FarmHttpRequest.UpdateuserPosition(lon, lat, city,gid, 11, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                    JSONObject json = JSON.parseObject(resultJson);
                    if (json != null) {
                        @SuppressLint("WrongConstant")
                        String code = json.getString("code");
                        if (code.equals("200")) {
                            Log.d("更新用户位置成功", String.format("城市：%s lon:%s lat:%s", city, lon, lat));
                        }
                    }
                }
            });
        }
    }

}

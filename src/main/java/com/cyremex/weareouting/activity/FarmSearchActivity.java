/*
 * Shows a search screen for scenic spots (farmType 0) or shops (farmType 1), then reports the
 * user's choice to another screen through a local broadcast with action FARM_TYPE_CHANAGE and
 * closes. onCreate reads the mode from the intent and builds the views. In shop mode it fills a
 * row of category chips, and in both modes it requests a list of recommended city names that
 * becomes a row of city chips. The mutable farmType field is shared by the chip handlers and both
 * broadcast paths: picking a category changes it, and the search button and the city chips copy
 * its current value into the broadcast.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.util.ClickUtil;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.view.FlowLayout;

import java.util.ArrayList;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

public class FarmSearchActivity  extends BaseActivity implements View.OnClickListener, OnBottomDragListener {

    private ImageView searchiv;
    private EditText farmname;
    private TextView formTitle;
    private TextView farmname_desc;
    private FlowLayout specificationsChoiceFlowlayout;
    private FlowLayout flowfarmType;
    private TextView textviewfarmType;
    private View viewfarmType;

    /**
     * Starts as 0 in spot mode. In shop mode it becomes -1 at the end of onCreate, then 1 through
     * 14 once a category chip is picked.
     */
    private int farmType = 0 ;
    private LocalBroadcastManager localBroadcastManager;

    public static Intent createIntent(Context context,int farmType) {
        return new Intent(context, FarmSearchActivity.class).putExtra("farmType",farmType);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farm_search, this);
        intent = super.getIntent();
        farmType = intent.getIntExtra("farmType",0);
        initView();
        initData();
        initEvent();
        // The titles are set after initView, because the text views must be looked up first; mode
        // 0 keeps the layout's own label and hint.
        if(farmType == 0){
            formTitle.setText("景点搜索");
        }
        if(farmType == 1){
            formTitle.setText("店铺搜索");
            farmname_desc.setText("店铺名称");
            farmname.setHint("请输入店铺名称");
            // Reset after initData has already drawn the category chips with index 0 highlighted,
            // so a search sent before any chip is tapped carries farmType -1.
            farmType = -1;
        }
        // Obtained last; it is only used from click handlers, and those run after onCreate
        // returns.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void initView() {
        textviewfarmType = (TextView)findView(R.id.textviewfarmType);
        viewfarmType = findView(R.id.viewfarmType);
        searchiv = (ImageView) findView(R.id.searchiv,this);
        farmname = (EditText) findView(R.id.farmname);
        formTitle = (TextView)findView(R.id.formTitle);
        farmname_desc = (TextView)findView(R.id.farmname_desc);
        specificationsChoiceFlowlayout = (FlowLayout) findViewById(R.id.flowlayout_specifications_choice);
        flowfarmType = (FlowLayout) findViewById(R.id.FlowfarmType);
    }

    @Override
    public void initData() {

         // In spot mode the category row, its label and the companion view are made INVISIBLE
         // rather than GONE, so they still take up their space in the layout.
         if (farmType == 0){
             flowfarmType.setVisibility(View.INVISIBLE);
             textviewfarmType.setVisibility(View.INVISIBLE);
             viewfarmType.setVisibility(View.INVISIBLE);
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
             // Index 0 draws the first chip with the red background on first display.
             setFarmTypelowlayoutData(list,0);
         }
        // The city list arrives asynchronously. If parsing yields null or the code is not "200",
        // no city chips are built and the city flow layout keeps its layout-defined visibility.
        HttpRequest.recommendcity(12, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(resultJson);
                if(jsonObject != null && "200".equals(jsonObject.getString("code"))){
                    com.alibaba.fastjson.JSONArray datas = jsonObject.getJSONArray("data");

                    // This local list shadows the category list field, so city names never mix
                    // with the categories the chip handlers redraw from.
                    ArrayList<String> list = new ArrayList<>();
                    for(int i=0;i<datas.size();i++){
                        JSONObject tempjson = datas.getJSONObject(i);
                        Log.d("城市名称",tempjson.getString("cityCnname"));
                        list.add(tempjson.getString("cityCnname"));
                    }
                    setSpecificationsChoiceFlowlayoutData(list);
                }

            }
        });
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.searchiv){
            String farmname_value = farmname.getText().toString();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // type carries farmType as a string, e.g. "3" after picking 生鲜蔬菜 at index 2, while
            // farmType is also sent as an int; city is left empty for a name search.
            bundle.putString("type",String.format("%s",farmType));
            bundle.putString("ismy","0");
            bundle.putString("farmname",farmname_value);
            bundle.putString("city","");
            bundle.putInt("farmType",farmType);
            intent.putExtras(bundle);
            intent.setAction("FARM_TYPE_CHANAGE");
            localBroadcastManager.sendBroadcast(intent);
            finish();
        }
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        finish();
    }

    /**
     * Rebuilds the city chips from scratch, and a null or empty list hides the row with GONE. Each
     * chip stores its city name as its tag. A click, unless ClickUtil.isFastClick returns true,
     * broadcasts that city with an empty name and type "0", then closes the screen.
     */
    private void setSpecificationsChoiceFlowlayoutData(final ArrayList<String> list) {
        if(list!=null&&list.size()>0){
            LayoutInflater mInflater = LayoutInflater.from(this);
            specificationsChoiceFlowlayout.removeAllViews();
            for (String cateory: list) {
                TextView tv = (TextView) mInflater.inflate(R.layout.tag_gray_circular_textview, specificationsChoiceFlowlayout, false);
                tv.setTag(cateory);
                tv.setText(cateory);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtil.isFastClick()) {
                            return;
                        }
                        String pickupScope = (String) v.getTag();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("type","0");
                        bundle.putString("farmname","");
                        bundle.putString("city",pickupScope);
                        bundle.putInt("farmType",farmType);
                        intent.putExtras(bundle);
                        intent.setAction("FARM_TYPE_CHANAGE");
                        localBroadcastManager.sendBroadcast(intent);
                        finish();
                    }
                });
                specificationsChoiceFlowlayout.addView(tv);
            }
            specificationsChoiceFlowlayout.setVisibility(View.VISIBLE);
        }else {
            specificationsChoiceFlowlayout.setVisibility(View.GONE);
        }
    }


    /**
     * Rebuilds every category chip on each call, so only the chip at index carries the red
     * background. Each chip's tag holds its position. A click redraws the row with that position
     * selected and sets farmType to position plus one, so 百货 at 0 gives 1 and 农资产品 at 13 gives 14.
     */
    private void setFarmTypelowlayoutData(final ArrayList<String> list, final int index) {
        if(list!=null&&list.size()>0){
            LayoutInflater mInflater = LayoutInflater.from(this);
            flowfarmType.removeAllViews();
            int i=0;
            for (String cateory: list) {
                TextView tv = (TextView) mInflater.inflate(R.layout.tag_gray_circular_textview, flowfarmType, false);
                tv.setTag(i);
                tv.setText(cateory);
                if(index == i)
                    tv.setBackgroundResource(R.drawable.bg_red_circular);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtil.isFastClick()) {
                            return;
                        }
                        setFarmTypelowlayoutData(FarmSearchActivity.this.list,(Integer)v.getTag());
                        farmType = (Integer)v.getTag();
                        farmType+=1;
                    }
                });
                flowfarmType.addView(tv);
                i+=1;
            }
            flowfarmType.setVisibility(View.VISIBLE);
        }else {
            flowfarmType.setVisibility(View.GONE);
        }
    }
    /**
     * Field initializers run at construction, so this list exists before onCreate even though it
     * is declared last; the chip click handlers redraw from it.
     */
    private ArrayList<String> list = new ArrayList<>();
}

/*
 * Shows store orders under four tabs, each backed by a FarmOrderFragment created with 20 and the
 * tab's index. initData adds all four fragments to myorderlist hidden, tagged "farmorder0" to
 * "farmorder3", or reuses fragments already held under those tags. Selecting a tab maps its label
 * to an index, and bindFragment then hides every fragment and shows that one. The tab labels, the
 * indices in mTitles and the fragment indices must stay in the same order.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.cyremex.weareouting.R;
import com.cyremex.weareouting.fragment.FarmOrderFragment;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.Log;

/**
 * 商家订单
 */
public class FarmOrderActivity extends BaseActivity {
    public  static Intent createIntent(Context context){
        return new Intent(context,FarmOrderActivity.class);
    }

    private TabLayout tab_layout;
    private FrameLayout myorderlist;
    /**
     * Assigned in onCreate before initData, which needs it to add or look up fragments.
     */
    protected FragmentManager fragmentManager = null;
    /**
     * The order of these labels sets the tab order, and each label's position must match the
     * switch in onTabSelected and the fragment index.
     */
    private List<String> mTitles=new ArrayList<String>(){{
        add("全部订单");
        add("未付款");
        add("已付款");
        add("已完成");
    }};
    private int uppostion=0;
    private boolean firstTarget=true;
    private List<Fragment>fragments=new ArrayList<>();
    /**
     * Shared by bindFragment, which overwrites it for each transaction it commits.
     */
    FragmentTransaction ft;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.fm_farmorder_activity);
        initView();
        initData();
    }

    @Override
    public void initView() {
        myorderlist=findView(R.id.myorderlist);
        // Clicks on the tab layout view itself only show a toast; switching tabs goes through the
        // selection listener.
        tab_layout=findView(R.id.tab_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShortToast("good morning");
            }
        });
        Log.d("初始界面","初始界面");
    }

    @Override
    public void initData() {
        // Tabs are added before the listener is registered, so the automatic selection of the
        // first tab fires no callback; bindFragment(0) at the end covers it.
        for (String title : mTitles) {
            tab_layout.addTab(tab_layout.newTab().setText(title));
        }
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each label maps to index 0 to 3; a label not in the switch leaves -1 and the
                // shown fragment does not change.
                String tablabelstr=tab.getText().toString();
                int type=-1;
                switch (tablabelstr){
                    case "全部订单":type=0;break;
                    case "未付款":type=1;break;
                    case "已付款":type=2;break;
                    case "已完成":type=3;break;
                }
                switch (type){
                    case 0:bindFragment(0);break;
                    case 1:bindFragment(1);break;
                    case 2:bindFragment(2);break;
                    case 3:bindFragment(3);break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        //添加4个碎片
        fragments.add(FarmOrderFragment.createInstance(20,0));
        fragments.add(FarmOrderFragment.createInstance(20,1));
        fragments.add(FarmOrderFragment.createInstance(20,2));
        fragments.add(FarmOrderFragment.createInstance(20,3));
        for(int i=0;i<fragments.size();i++){
            // After the activity is recreated, the manager already holds fragments under these
            // tags, so they replace the new instances instead of being added twice.
            Fragment restored=fragmentManager.findFragmentByTag("farmorder"+i);
            if(restored!=null){
                fragments.set(i,restored);
                continue;
            }
            // Each new fragment is added and hidden in its own transaction, so none is visible
            // until bindFragment runs.
            FragmentTransaction ft=fragmentManager.beginTransaction();
            ft.add(R.id.myorderlist,fragments.get(i),"farmorder"+i);
            ft.hide(fragments.get(i));
            ft.commit();
        }
        // Matches the first tab, which TabLayout selects when tabs are added.
        bindFragment(0);
    }
    /**
     * postion must be 0 to 3. Every fragment is hidden first, including the target, and then the
     * target is shown in a separate commit.
     */
    private void bindFragment(int postion){
        //隐藏其他的碎片，显示对应的碎片
        for(int i=0;i<fragments.size();i++){
            ft=fragmentManager.beginTransaction();
            ft.hide(fragments.get(i));
            ft.commit();
        }
        ft=fragmentManager.beginTransaction();
        ft.show(fragments.get(postion));
        ft.commit();
    }
    @Override
    public void initEvent() {



    }
}

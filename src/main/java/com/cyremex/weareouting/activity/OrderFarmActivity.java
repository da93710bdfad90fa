/*
 * Shows farm orders in four tabs, each backed by its own OrderFarmFragment (index 0 to 3), all
 * stacked in one container. onCreate takes the fragment manager, InitView wires the back button
 * and a tab listener, and InitData adds or reuses the fragments, creates the tabs and shows the
 * first one. Every tab switch goes through bindFragment, which hides all fragments and shows the
 * chosen one, so fragments are kept alive rather than replaced.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.fragment.OrderFarmFragment;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;

import java.util.ArrayList;
import java.util.List;

public class OrderFarmActivity  extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private String TAG = "OrderFarmActivity";
    private ImageView ivgoback;
    private TabLayout orderlayout;
    private FrameLayout orderlist;
    /**
     * Tab titles in display order; the tab listener matches these same literal strings, so a title
     * changed here must also be changed in its switch.
     */
    private List<String> mTitles = new ArrayList<String>() {{
        add("全部订单");
        add("未付款");
        add("已付款");
        add("已完成");
    }};
    /**
     * Set in onCreate before InitData, which needs it to find or add the fragments.
     */
    private FragmentManager myfragmentManager = null;
    private FragmentTransaction fragmentTransaction;
    private List<Fragment> fragments = new ArrayList<>();

    public static Intent createIntent(Context context){
        return new Intent(context,OrderFarmActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_farm);
        myfragmentManager =getSupportFragmentManager();
        InitView();
        InitData();
    }

    private void InitView() {
        ivgoback = (ImageView) findViewById(R.id.ivgoback);
        orderlayout = (TabLayout) findViewById(R.id.orderlayout);
        orderlist = (FrameLayout) findViewById(R.id.orderlist);
        ivgoback.setOnClickListener(this);
        orderlayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String title=tab.getText().toString();
                // The tab text picks the fragment: the first title maps to index 0 and the fourth
                // to 3, and any other text changes nothing.
                switch (title){
                    case "全部订单":
                        bindFragment(0);
                        break;
                    case "未付款":
                        bindFragment(1);
                        break;
                    case "已付款":
                        bindFragment(2);
                        break;
                    case "已完成":
                        bindFragment(3);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
    private void InitData() {
        fragments.add(OrderFarmFragment.newInstance(0));
        fragments.add(OrderFarmFragment.newInstance(1));
        fragments.add(OrderFarmFragment.newInstance(2));
        fragments.add(OrderFarmFragment.newInstance(3));
        for(int i=0;i<fragments.size();i++){
            // After the activity is recreated, the manager still holds the fragments under their
            // tags, for example orderfarm2. Reusing them avoids adding a second copy over the
            // first and keeps the list pointing at the attached instances.
            Fragment restored=myfragmentManager.findFragmentByTag("orderfarm"+i);
            if(restored!=null){
                fragments.set(i,restored);
                continue;
            }
            // A new fragment is added and hidden in its own transaction, so none is visible until
            // bindFragment picks one.
            fragmentTransaction = myfragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.orderlist,fragments.get(i),"orderfarm"+i);
            fragmentTransaction.hide(fragments.get(i));
            fragmentTransaction.commitAllowingStateLoss();
        }
        // Tabs are created only after the fragment list is full, because adding the first tab
        // selects it and fires the listener, which calls bindFragment(0).
        for(String title:mTitles){
            orderlayout.addTab(orderlayout.newTab().setText(title));
        }
        bindFragment(0);
    }

    /**
     * Hides all four fragments and then shows the one at index; index must be 0 to 3 or get
     * throws. commitAllowingStateLoss lets these commits run even after the state has been saved,
     * at the cost that such a change may not survive restoration.
     */
    public void bindFragment(int index){
        for(int i=0;i<fragments.size();i++){
            fragmentTransaction = myfragmentManager.beginTransaction();
            fragmentTransaction.hide(fragments.get(i));
            fragmentTransaction.commitAllowingStateLoss();
        }
        fragmentTransaction = myfragmentManager.beginTransaction();
        fragmentTransaction.show(fragments.get(index));
        fragmentTransaction.commitAllowingStateLoss();
    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.ivgoback){
            finish();
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String result, Exception exception) {
        JSON.parseObject(result);
    }
}

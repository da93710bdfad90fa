/*
 * Shows the user's orders in four tabs (all, unpaid, paid, completed), each backed by its own
 * MyOrderFragment inside the myorderlist container. initData adds the tabs and creates the four
 * fragments. Each fragment is added hidden under the tag "myorder" plus its index, or an instance
 * already restored under that tag is reused, and then the first one is shown. Selecting a tab maps
 * its text to an index, and bindFragment hides every fragment and shows the chosen one.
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
import com.cyremex.weareouting.fragment.MyOrderFragment;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.Log;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity  {

    /**
     * Builds the explicit intent that opens this screen; it carries no extras.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MyOrderActivity.class);
        return intent;
    }

    protected FragmentManager fragmentManager = null;

    private FrameLayout myorderlist;
    private TabLayout tab_layout;
    /**
     * The position of each title is the index of its fragment, and onTabSelected switches on these
     * exact strings, so any change to a title must also be made there.
     */
    private List<String> mTitles = new ArrayList<String>() {{
        add("全部订单");
        add("未付款");
        add("已付款");
        add("已完成");
    }};

    private int uppostion = 0;
    private boolean firstTarget = true;


    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initData, which looks up and adds fragments through it.
        fragmentManager = this.getSupportFragmentManager();
        setContentView(R.layout.fm_myorder_activity);
        initView();
        initData();
    }

    @Override
    public void initView() {
        myorderlist = findView(R.id.myorderlist);
        // Besides finding the TabLayout, this registers a click listener on it that shows a toast.
        tab_layout = findView(R.id.tab_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShortToast("good morning");
            }
        });
        Log.d("初始界面", "初始界面");
    }

    @Override
    public void initData() {
        for (String title : mTitles) {
            tab_layout.addTab(tab_layout.newTab().setText(title));
        }
        // The listener is attached after the tabs are added, so the automatic selection of the
        // first tab does not fire it; bindFragment(0) at the end shows the first fragment instead.
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A title that matches no case selects nothing and leaves the current fragment
                // visible.
                String s1 = tab.getText().toString();
                switch (s1) {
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
        // fragment 数据
        fragments.add(MyOrderFragment.createInstance(20, 0));
        fragments.add(MyOrderFragment.createInstance(20, 1));
        fragments.add(MyOrderFragment.createInstance(20, 2));
        fragments.add(MyOrderFragment.createInstance(20, 3));
        for (int i = 0; i < fragments.size(); i++) {
            // After the activity is recreated, the fragment manager already holds fragments under
            // these tags; reusing them prevents a second copy being added to the container.
            Fragment restored = fragmentManager.findFragmentByTag("myorder" + i);
            if (restored != null) {
                fragments.set(i, restored);
                continue;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.myorderlist, fragments.get(i), "myorder" + i);
            // Fragments are added hidden so that only bindFragment decides which one is visible.
            transaction.hide(fragments.get(i));
            transaction.commit();
        }
        bindFragment(0);
    }

    @Override
    public void initEvent() {

    }
    /**
     * Reused for every transaction in bindFragment; it holds nothing between calls.
     */
    FragmentTransaction ft;
    /**
     * Commits one hide transaction per fragment and then a show transaction for the chosen one.
     * Committed transactions run in order, so the show is applied last: for position 2, fragments
     * 0 to 3 are hidden and then 2 is shown.
     */
    private void bindFragment(int position) {

        for (int i = 0; i < fragments.size(); i++) {
            ft = fragmentManager.beginTransaction();
            ft.hide(fragments.get(i));
            ft.commit();
        }
        ft = fragmentManager.beginTransaction();
        ft.show(fragments.get(position));
        ft.commit();

    }


}

/*
 * Shows the user's own orders under four tabs, each bound to an OrderMineFragment built with index
 * 0 to 3 and placed in one shared container. InitView connects the back arrow and a tab listener.
 * InitData then adds or recovers the fragments, creates the tabs and shows index 0. bindFragment
 * handles every switch by hiding all fragments and showing one, so each keeps its state while
 * hidden.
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
import com.cyremex.weareouting.fragment.OrderMineFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderMineActivity  extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "OrderMineActivity";
    private ImageView ivgoback;
    private TabLayout orderlayout;
    private FrameLayout orderlist;
    /**
     * The order of this list is the tab order, and the same literal titles drive the switch in
     * onTabSelected.
     */
    private List<String> mTitles = new ArrayList<String>() {{
        add("全部订单");
        add("未付款");
        add("已付款");
        add("已完成");
    }};
    /**
     * Assigned in onCreate; InitData and bindFragment both start their transactions from it.
     */
    private FragmentManager myfragmentManager = null;
    private FragmentTransaction fragmentTransaction;
    private List<Fragment> fragments = new ArrayList<>();

    public static Intent createIntent(Context context){
        return new Intent(context,OrderMineActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = super.getIntent();
        setContentView(R.layout.activity_taskmain);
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
                // Maps the selected title to a fragment index, for example the third title to 2;
                // any text not listed leaves the current fragment in place.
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
        fragments.add(OrderMineFragment.newInstance(0));
        fragments.add(OrderMineFragment.newInstance(1));
        fragments.add(OrderMineFragment.newInstance(2));
        fragments.add(OrderMineFragment.newInstance(3));
        for(int i=0;i<fragments.size();i++){
            // Fragments are first looked up by the tags ordermine0 to ordermine3. After recreation
            // the manager has already restored them, and taking those instances prevents
            // duplicates from stacking in the container.
            Fragment restored=myfragmentManager.findFragmentByTag("ordermine"+i);
            if(restored!=null){
                fragments.set(i,restored);
                continue;
            }
            // Each new fragment is added and hidden in its own transaction, so it stays invisible
            // until it is chosen.
            fragmentTransaction = myfragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.orderlist,fragments.get(i),"ordermine"+i);
            fragmentTransaction.hide(fragments.get(i));
            fragmentTransaction.commitAllowingStateLoss();
        }
        // Created only once the fragment list is full, because the first tab added becomes
        // selected and its listener immediately calls bindFragment(0).
        for(String title:mTitles){
            orderlayout.addTab(orderlayout.newTab().setText(title));
        }
        bindFragment(0);
    }

    /**
     * Index must lie in 0 to 3. Every fragment is hidden first and then the chosen one is shown,
     * each in a separate commitAllowingStateLoss transaction that does not throw if the activity
     * state is already saved.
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
}

/*
 * Hosts three product-list fragments in one container and switches between them with a TabLayout,
 * then opens a matching search screen. The fid extra from the launching intent is handed to every
 * fragment. InitData adds all three fragments hidden, adds the tabs and shows the first; selecting
 * a tab records its index in seachtype and shows the fragment at that index. The search button
 * maps seachtype 0, 1 and 2 to SeachActivity types 8, 9 and 10.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.fragment.ShopingAllFragment;
import com.cyremex.weareouting.fragment.ShopingCompanyFragment;
import com.cyremex.weareouting.fragment.ShopingPersonFragment;
import com.cyremex.weareouting.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopingActivity extends AppCompatActivity implements View.OnClickListener {
    private TabLayout shopinglayout;
    private FrameLayout merdiselist;
    private ImageView ivgoback;
    private TextView actionsearch;
    /**
     * Index of the selected tab, 0 by default; onClick reads it to pick the search type.
     */
    private int seachtype;

    /**
     * Tab titles in fragment order; onTabSelected matches on this exact text, so a title changed
     * here must also change in its case label.
     */
    private List<String> mTitles = new ArrayList<String>() {{
        add("全部商品");
        add("机构商品");
        add("个人商品");
    }};

    private FragmentManager myfragmentManager = null;
    private FragmentTransaction fragmentTransaction;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Replaced in onCreate by the "fid" extra, which is null when the intent carries none.
     */
    private String fid = "0";

    public static Intent createIntent(Context context,String fid) {
        return new Intent(context, ShopingActivity.class).putExtra("fid",fid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before InitData, which passes fid to each fragment's newInstance.
        ShopingActivity.this.fid = super.getIntent().getStringExtra("fid");
        setContentView(R.layout.activity_shoping);
        myfragmentManager = super.getSupportFragmentManager();
        InitView();
        InitData();
    }

    private void InitView() {
        actionsearch = findViewById(R.id.actionsearch);
        ivgoback = findViewById(R.id.ivgoback);
        shopinglayout = findViewById(R.id.shopinglayout);
        merdiselist = findViewById(R.id.merdiselist);

        ivgoback.setOnClickListener(this);
        actionsearch.setOnClickListener(this);

        // Registered before InitData adds the tabs, so the fragments list must already be filled
        // when the tabs go in, as InitData does.
        shopinglayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A title not listed here leaves both seachtype and the shown fragment unchanged.
                switch (tab.getText().toString()) {
                    case "全部商品":
                        seachtype=0;
                        bindFragment(0);
                        break;
                    case "机构商品":
                        seachtype=1;
                        bindFragment(1);
                        break;
                    case "个人商品":
                        seachtype=2;
                        bindFragment(2);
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


    /**
     * Hides every fragment, each in its own transaction, then shows index i, which must lie
     * between 0 and fragments.size() - 1. commitAllowingStateLoss avoids an exception after the
     * state is saved, though such a change may be lost on restore.
     */
    public void bindFragment(int i) {
        for (int j = 0; j < fragments.size(); j++) {
            fragmentTransaction = myfragmentManager.beginTransaction();
            fragmentTransaction.hide(fragments.get(j));
            fragmentTransaction.commitAllowingStateLoss();
        }

        fragmentTransaction = myfragmentManager.beginTransaction();
        fragmentTransaction.show(fragments.get(i));
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void InitData() {
        // Drops any fragments the manager already holds, such as ones restored in super.onCreate
        // after recreation, so they do not stay in the container beside the new ones.
        FragmentTransaction cleanup = myfragmentManager.beginTransaction();
        for (Fragment old : myfragmentManager.getFragments()) {
            cleanup.remove(old);
        }
        cleanup.commitAllowingStateLoss();
        fragments.add(ShopingAllFragment.newInstance(fid));
        fragments.add(ShopingCompanyFragment.newInstance(fid));
        fragments.add(ShopingPersonFragment.newInstance(fid));
        // Each fragment is added and hidden in the same transaction, so none shows until
        // bindFragment picks one.
        for (int i = 0; i < fragments.size(); i++) {
            fragmentTransaction = myfragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.merdiselist, fragments.get(i));
            fragmentTransaction.hide(fragments.get(i));
            fragmentTransaction.commitAllowingStateLoss();
        }
        for (String tabtitle : mTitles) {
            shopinglayout.addTab(shopinglayout.newTab().setText(tabtitle));
        }
        bindFragment(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivgoback:
                this.finish();
                break;
            case R.id.actionsearch:
                // Only values 0 to 2 open a search; the number given to SeachActivity follows the
                // tab index.
                if(this.seachtype==0){
                    CommonUtil.toActivity(ShopingActivity.this, SeachActivity.createIntent(super.getBaseContext(), 8), -1, false);
                }

                if(this.seachtype==1){
                    CommonUtil.toActivity(ShopingActivity.this, SeachActivity.createIntent(super.getBaseContext(), 9), -1, false);
                }
                if(this.seachtype==2){
                    CommonUtil.toActivity(ShopingActivity.this, SeachActivity.createIntent(super.getBaseContext(), 10), -1, false);
                }
                break;
        }
    }
}

/*
 * Shows one product list per tab, with three product-list fragments stacked in a single frame
 * layout. onCreate takes the fragment manager first, initView binds the views, and initData builds
 * the tabs, attaches the tab listener, adds every fragment hidden and then shows the first. Each
 * tab switch goes through bindFragment, which hides all fragments and then shows one, so the order
 * of the fragments list must match the tab order and the indices used in the switch.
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
import android.widget.Button;
import android.widget.FrameLayout;

import com.cyremex.weareouting.R;
import com.cyremex.weareouting.fragment.IsrebateProductFragment;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseActivity;

public class SubstituteSaleActivity extends BaseActivity {

    private FrameLayout isrebateproductlist;

    protected FragmentManager fragmentManager=null;
    FragmentTransaction ft;

    private TabLayout tab_layout;

    /**
     * Tab titles, in display order; onTabSelected matches these exact strings, so a title renamed
     * here without its case label makes that tab select nothing.
     */
    private  List<String> mTitles=new ArrayList<String>(){
        {
            add("所有商品");
            add("商家商品");
            add("个人商品");
        }
    };

    private List<Fragment> fragments = new ArrayList<>();
    public static Intent createIntent(Context context) {
        return new Intent(context, SubstituteSaleActivity.class);
    }

    private Button btuIsrebateProSeach;

    //BaseActivity<<<<<<<<<<<<<<<<<<<<<
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_substitute_sale);
        // Must be set before initData, which uses it to add and show fragments.
        fragmentManager = getSupportFragmentManager();
        initView();
        initData();
        initEvent();

    }

    @Override
    public void initView() {

        this.isrebateproductlist=(FrameLayout)findView(R.id.isrebateproductlist);
        this.btuIsrebateProSeach=findView(R.id.btuIsrebateProSeach,new View.OnClickListener(){

            @Override
            public void onClick(View view){
                toActivity(MerdiseSearchActivity.createIntent(context,1));
            }
        });
        this.tab_layout=findView(R.id.tab_layout,new View.OnClickListener(){

            @Override
            public void onClick(View view){
                showShortToast("good morning");
            }
        });
    }

    @Override
    public void initData() {
        for (String mTitle:mTitles
             ) {
            tab_layout.addTab(tab_layout.newTab().setText(mTitle));
        }
        // TabLayout selects the first tab as it is added, before this listener exists, so that
        // first selection never reaches onTabSelected.
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A title with no matching case leaves the visible fragment unchanged.
                switch (tab.getText().toString()){
                    case "所有商品":
                        bindFragment(0);
                        break;
                    case "商家商品":
                        bindFragment(1);
                        break;
                    case "个人商品":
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

        // The second argument runs 0, 1, 2 to line up with the tab positions in the switch; all
        // three get the same first argument.
        fragments.add(IsrebateProductFragment.createInstance(20,0));
        fragments.add(IsrebateProductFragment.createInstance(20,1));
        fragments.add(IsrebateProductFragment.createInstance(20,2));

        // Every fragment is attached once and hidden at once, so switching tabs only toggles
        // visibility and each fragment keeps its state.
        for (int i = 0; i <fragments.size(); i++) {
            FragmentTransaction transaction=fragmentManager.beginTransaction();
            transaction.add(R.id.isrebateproductlist,fragments.get(i));
            transaction.hide(fragments.get(i));
            transaction.commit();
        }
        // Shows the first list explicitly, because the automatic first-tab selection happened
        // before the listener was attached.
        bindFragment(0);

    }

    @Override
    public void initEvent() {

    }


    /**
     * index must be in 0..fragments.size()-1, or get throws IndexOutOfBoundsException; the hides
     * are committed before the show, so the chosen fragment ends visible.
     */
    private void bindFragment(int index) {
        for (int i = 0; i <fragments.size(); i++) {
            ft=fragmentManager.beginTransaction();
            ft.hide(fragments.get(i));
            ft.commit();
        }
        ft=fragmentManager.beginTransaction();
        ft.show(fragments.get(index));
        ft.commit();
    }

}

/*
 * Shows three child product lists for one fid under a tab bar, one visible at a time in the
 * shopingtypelist container. initView first removes every child the child fragment manager already
 * holds, then adds three new hidden ShopingFragment instances built with types 0, 2 and 1. Tab
 * texts map to indexes 0 to 2, and bindFragment hides all children before it shows the chosen one.
 * Every transaction here uses commitAllowingStateLoss.
 */
package com.cyremex.weareouting.fragment;

import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyremex.weareouting.R;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseFragment;

public class MainShopingFragment extends  BaseFragment{
    private TabLayout tab_layout;
    private FrameLayout shopingtypelist;
    /**
     * Read from the FID argument and passed unchanged to each child list; it stays null when there
     * are no arguments.
     */
    private String fid;
    private FragmentTransaction ft;

    public static MainShopingFragment createInstance(String fid) {
        MainShopingFragment fragment= new MainShopingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FID", fid);
        fragment.setArguments(bundle);
        return fragment;
    }

    public MainShopingFragment() {

    }


    /**
     * Sets the tab order; a text that matches no case in the listener falls back to index 0.
     */
    private List<String> mTitles = new ArrayList<String>(){{
        add("全部商品");
        add("商家");
        add("个人");
    }};


    /**存放Fragment*/
    private List<Fragment> fragments = new ArrayList<Fragment>();


    /**
     * Assigned in onCreateView before initView, which uses it for every transaction.
     */
    protected FragmentManager fragmentManager = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fm_mainshoping_fragment);
        argument = getArguments();
        if (argument != null) {
            fid=argument.getString("FID");
        }
        // Children go into this fragment's child manager.
        fragmentManager = getChildFragmentManager();
        initView();
        initData();
        initEvent();

        return view;
    }
    @Override
    public void initView() {
        shopingtypelist=(FrameLayout) findView(R.id.shopingtypelist);
        tab_layout = findView(R.id.tab_layout);
        //给Tab设置是监听 实现Fragment的切换
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getText().toString()){
                    case "商家":bindFragment(1);break;
                    case "个人":bindFragment(2);break;
                    case "全部商品":bindFragment(0);break;
                    // Any text that matches no case shows the first list.
                    default:bindFragment(0);break;
                }

            }

            public void onTabUnselected(TabLayout.Tab tab) { }
            public void onTabReselected(TabLayout.Tab tab) { }
        });
        //存放fragment到集合
        ft=fragmentManager.beginTransaction();
        for (Fragment old : fragmentManager.getFragments()) {
            ft.remove(old);
        }
        ft.commitAllowingStateLoss();
        // the product list's type: 2 a place's products (商家), 1 personal ones (个人)
        fragments.add(ShopingFragment.createInstance(fid,0));
        fragments.add(ShopingFragment.createInstance(fid,2));
        fragments.add(ShopingFragment.createInstance(fid,1));
        // Each child is added and hidden in its own transaction, so nothing is visible until
        // bindFragment runs.
        for (int i=0;i<fragments.size();i++){
            ft=fragmentManager.beginTransaction();
            ft.add(R.id.shopingtypelist, fragments.get(i));
            ft. hide(fragments.get(i));
            ft.commitAllowingStateLoss();
        }
        //初始加载第一个Fragment
        bindFragment(0);
    }

    /**
     * 绑定Fragment
     *
     */
    public void bindFragment(int ia) {
        // Hides every child in separate commits before showing the one at ia; an ia outside 0 to 2
        // throws from get after the hides.
        for (int j=0;j<fragments.size();j++){
            ft=fragmentManager.beginTransaction();
            ft.hide(fragments.get(j));
            ft.commitAllowingStateLoss();
        }
        ft=fragmentManager.beginTransaction();
        ft.show(fragments.get(ia));
        ft.commitAllowingStateLoss();
    }

    @Override
    public void initData() {
        for (String title : mTitles) {
            tab_layout.addTab(tab_layout.newTab().setText(title));
        }
    }

    @Override
    public void initEvent() {

    }


}

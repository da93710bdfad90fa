/*
 * Hosts three child list fragments under a tab bar and shows one at a time inside the friendlist
 * container. Tabs are matched by their text to indexes 0 to 2 of the fragments list, and
 * bindFragment hides every child and then shows the chosen one. Children are added once to the
 * child fragment manager with the tags friendlist0 to friendlist2. After recreation, the tagged
 * instances already in the manager replace the new ones in the list, so no child is added twice.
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

public class MainFriendFragment extends BaseFragment {
    //中间栏的Tab
    private TabLayout tab_layout;
    //存放Tab的数据
    private List<String> mTitles = new ArrayList<String>(){{
        // The order of these texts sets the tab order, and the listener maps each text back to a
        // fragment index, so any change here must match its switch.
        add("我的好友");
        add("陌生人");
        add("聊天室");
    }};
    //存放Fragment
    private List<androidx.fragment.app.Fragment> fragments = new ArrayList<androidx.fragment.app.Fragment>();
    private FrameLayout friendlist;
    private FragmentTransaction fragmentTransaction;

    /**创建一个实例
     */
    public static MainFriendFragment createInstance() {
        return new MainFriendFragment();
    }


    /**
     * Set in onCreateView before initView, which needs it to look up and add children.
     */
    protected  FragmentManager  myfragmentManager= null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fm_mainfriend_fragment);
        // Children are added to this fragment's child manager.
        myfragmentManager = getChildFragmentManager();
        initView();
        initData();
        initEvent();

        return view;
    }

    @Override
    public void initView() {
        friendlist=(FrameLayout) findView(R.id.friendlist);
        tab_layout = findView(R.id.friend_layout);
        //给Tab设置是监听 实现Fragment的切换
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab whose text matches no case leaves the current child shown.
                switch (tab.getText().toString()){
                    case "聊天室":bindFragment(2);break;
                    case "陌生人":bindFragment(1);break;
                    case "我的好友":bindFragment(0);break;
                }

            }

            public void onTabUnselected(TabLayout.Tab tab) { }
            public void onTabReselected(TabLayout.Tab tab) { }
        });
        //存放fragment到集合
        if (fragments.isEmpty()) {
            fragments.add(FriendFragment.createInstance(11, 0));
            fragments.add(FriendFragment.createInstance(12, 1));
            fragments.add(GroupFrament.createInstance(13, 1));
            for (int i=0;i<fragments.size();i++){
                // After recreation the manager already holds a child under this tag, and it is
                // used in place of the new instance, which is dropped.
                Fragment restored = myfragmentManager.findFragmentByTag("friendlist" + i);
                if (restored != null) {
                    fragments.set(i, restored);
                    continue;
                }
                fragmentTransaction=myfragmentManager.beginTransaction();
                // This tag is what the lookup above finds after recreation.
                fragmentTransaction.add(R.id.friendlist, fragments.get(i), "friendlist" + i);
                // Added hidden, so only the child chosen by bindFragment becomes visible.
                fragmentTransaction. hide(fragments.get(i));
                fragmentTransaction.commit();
            }
        }
        //初始加载第一个Fragment
        bindFragment(0);
    }
    //绑定Fragment
    public void bindFragment(int i) {
        // Each hide and the final show are separate commits; an index outside 0 to 2 throws from
        // get after all children are already hidden.
        for (int j=0;j<fragments.size();j++){
            fragmentTransaction=myfragmentManager.beginTransaction();
            fragmentTransaction. hide(fragments.get(j));
            fragmentTransaction.commit();
        }
        fragmentTransaction=myfragmentManager.beginTransaction();
        fragmentTransaction.show(fragments.get(i));
        fragmentTransaction.commit();
    }



    @Override
    public void initData() {
        //给Tab添加数据
        for (String title : mTitles) {
            // Tabs are added after the listener is attached, so when TabLayout selects the first
            // tab added, that selection also goes through bindFragment(0).
            tab_layout.addTab(tab_layout.newTab().setText(title));
        }
    }

    @Override
    public void initEvent() {

    }
}

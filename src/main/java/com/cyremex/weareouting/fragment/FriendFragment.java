/*
 * Hosts three child fragments under a TabLayout, adds them to the child manager and switches
 * between them with hide and show. position holds the selected tab and drives both bindFragment
 * and the search type sent to SeachActivity. InitData runs after the views are found and before
 * InitView, and it fills the tabs that the listener later reports on. The search channels observed
 * in onCreate only copy the text into etsearch.
 */
package com.cyremex.weareouting.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.SeachActivity;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Three tabs: friends, strangers and live rooms. The children are added once and switched with
 * hide/show like NearFragment, through the child manager. createInstance gives the older friends
 * tab's page instead (MainFriendFragment).
 */
public class FriendFragment extends Fragment implements View.OnClickListener {
    private TabLayout friend_layout;
    private TextView etsearch;
    /**
     * This is the child fragment manager, set in onCreate so that the tabs live and are restored
     * with this fragment.
     */
    private FragmentManager myfragmentManager = null;
    private FragmentTransaction fragmentTransaction;
    /**
     * Index i holds the child for tab i, and a restored child replaces the fresh one at the same
     * index.
     */
    private List<Fragment> mList = new ArrayList<>();
    // The order must match mList and the search types 5, 6, 7 of SeachActivity.
    private List<String> mTitles = new ArrayList<String>() {{
        add("我的好友");
        add("陌生人");
        add("直播间");
    }};
    /**
     * The selected tab index runs from 0 to 2, starts at 0 and is not saved across recreation.
     */
    private int position = 0;

    public static FriendFragment newInstance() {
        return new FriendFragment();
    }

    /**
     * A page of the older friends tab: range 11 my friends, 12 strangers, a FriendView a row; type
     * goes with a friend's removal (DelFreind).
     */
    public static Fragment createInstance(int range, int type) {
        // The page is a FriendRecyclerFragment, and the arguments are stored under the keys range
        // and type.
        Fragment page = new FriendRecyclerFragment();
        Bundle args = new Bundle();
        args.putInt("range", range);
        args.putInt("type", type);
        page.setArguments(args);
        return page;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The children reload themselves on these channels; this only shows the search text.
        for (String key : new String[]{"FriendsSeachEvent", "StrangerSeachEvent", "JimGroupSeachEvent"}) {
            // The observer writes etsearch, which exists only after onViewCreated, and LiveData
            // delivers only to started owners, which come later.
            LiveDataBus.getInstance(key).observe(this, o -> etsearch.setText((String) o));
        }
        myfragmentManager = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friend, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        etsearch = view.findViewById(R.id.etsearch);
        friend_layout = view.findViewById(R.id.friend_layout);
        InitData();
        InitView();
        super.onViewCreated(view, savedInstanceState);
        etsearch.setOnClickListener(this);
    }

    private void InitData() {
        // New instances are built every time, and a child with the same tag that survived
        // recreation replaces them below.
        mList.add(FriendSmalloneFragment.newInstance());
        mList.add(FriendSmalltwoFragment.newInstance());
        mList.add(FriendSmallthreeFragment.newInstance());
        // The tabs are added before the listener exists, so adding them never calls bindFragment,
        // and the explicit bindFragment(position) at the end covers the first tab.
        for (String title : mTitles) {
            friend_layout.addTab(friend_layout.newTab().setText(title));
        }
        for (int i = 0; i < mList.size(); i++) {
            // The tag friend_tab_i ties a restored child to its index, so a recreated fragment
            // reuses it instead of adding a second copy into friendlist.
            Fragment restored = myfragmentManager.findFragmentByTag("friend_tab_" + i);
            if (restored != null) {
                mList.set(i, restored);
                continue;
            }
            fragmentTransaction = myfragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.friendlist, mList.get(i), "friend_tab_" + i);
            // Each child is added hidden, and bindFragment then shows only the selected one.
            fragmentTransaction.hide(mList.get(i));
            // commitAllowingStateLoss commits even after the state has been saved, and the change
            // is lost if that state is restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
        bindFragment(position);
    }

    private void InitView() {
        friend_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                position = tab.getPosition();
                bindFragment(position);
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
     * Hides every child, then shows child i (0..2).
     */
    public void bindFragment(int i) {
        // A separate transaction is committed for each hide and for the final show, and they run
        // in commit order, so the selected child ends up visible.
        for (int index = 0; index < mList.size(); index++) {
            fragmentTransaction = myfragmentManager.beginTransaction();
            fragmentTransaction.hide(mList.get(index));
            fragmentTransaction.commitAllowingStateLoss();
        }
        fragmentTransaction = myfragmentManager.beginTransaction();
        fragmentTransaction.show(mList.get(i));
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.etsearch) {
            // Tabs 0, 1 and 2 map to search types 5, 6 and 7, so on the strangers tab position 1
            // sends 6.
            CommonUtil.toActivity((Activity) super.getContext(),
                    SeachActivity.createIntent(super.getContext(), 5 + position), -1, false);
        }
    }
}

/*
 * Shows four task-list fragments in one container, switched by a TabLayout of four titles. Every
 * fragment is a TaskMainFragment created with a number in tab order, -1 for the first and 1 to 3
 * for the rest. InitView registers the tab listener, then InitData adds all fragments hidden, adds
 * the tabs and shows the first one. Selecting a tab maps its title to an index and shows only that
 * fragment.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.fragment.TaskMainFragment;

import java.util.ArrayList;
import java.util.List;

public class TaskMainActivity extends AppCompatActivity implements View.OnClickListener {
    private TabLayout orderlayout;
    private String TAG = "TaskMainActivity";
    private FrameLayout orderlist;
    private ImageView ivgoback;
    private LinearLayout ltnologin;
    /**
     * Titles in fragment order; onTabSelected compares against this exact text, so a title changed
     * here must change in its case label too.
     */
    private List<String> mTitles = new ArrayList<String>() {{
        add("全部任务");
        add("跑腿代办");
        add("APP下载");
        add("内容分享");
    }};

    private FragmentManager myfragmentManager = null;
    private FragmentTransaction fragmentTransaction;
    private List<Fragment> fragments = new ArrayList<>();

    public static Intent createIntent(Context context) {
        return new Intent(context, TaskMainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = super.getIntent();
        setContentView(R.layout.activity_taskmain);
        myfragmentManager = super.getSupportFragmentManager();
        InitView();
        InitData();
    }

    private void InitView() {
        ivgoback = findViewById(R.id.ivgoback);
        orderlayout = findViewById(R.id.orderlayout);
        orderlist = findViewById(R.id.orderlist);
        ltnologin = findViewById(R.id.ltnologin);

        ivgoback.setOnClickListener(this);
        orderlayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A title missing from these cases leaves the current fragment shown.
                switch (tab.getText().toString()) {
                    case "全部任务":
                        bindFragment(0);
                        break;
                    case "跑腿代办":
                        bindFragment(1);
                        break;
                    case "APP下载":
                        bindFragment(2);
                        break;
                    case "内容分享":
                        bindFragment(3);
                        break;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    private void InitData() {
        // The list position of each fragment is the index bindFragment uses, so it must follow the
        // order of mTitles.
        fragments.add(TaskMainFragment.newInstance(-1));
        fragments.add(TaskMainFragment.newInstance(1));
        fragments.add(TaskMainFragment.newInstance(2));
        fragments.add(TaskMainFragment.newInstance(3));

        // Each fragment is added and hidden in one transaction, so nothing shows until
        // bindFragment picks one.
        for (int i = 0; i < fragments.size(); i++) {
            fragmentTransaction = myfragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.orderlist, fragments.get(i));
            fragmentTransaction.hide(fragments.get(i));
            fragmentTransaction.commitAllowingStateLoss();
        }
        for (String tabtitle : mTitles) {
            orderlayout.addTab(orderlayout.newTab().setText(tabtitle));
        }
        bindFragment(0);
    }

    /**
     * Hides every fragment in its own transaction, then shows index i, which must be between 0 and
     * 3. commitAllowingStateLoss avoids an exception after the state is saved, though the change
     * may be lost on restore.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivgoback:
                this.finish();
                break;
        }
    }
}

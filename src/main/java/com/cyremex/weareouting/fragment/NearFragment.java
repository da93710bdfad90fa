package com.cyremex.weareouting.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.tabs.TabLayout;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.SeachActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Two tabs, nearby spots and nearby merchants. Both child fragments are added once and then
 * switched with hide/show, so each keeps its state across tab changes.
 */
public class NearFragment extends Fragment implements View.OnClickListener, OnHttpResponseListener {
    private FrameLayout leanlist;
    private TabLayout lean_layout;
    private TextView etsearch;
    private FragmentManager myfragmentManager = null;
    private ImageView leavemsg;
    private FragmentTransaction fragmentTransaction;
    private List<Fragment> mList = new ArrayList<>();
    /**
     * The order must match mList (spots at 0, merchants at 1), and the texts must equal the case
     * labels in onTabSelected.
     */
    private List<String> mTitles = new ArrayList<String>() {{
        add("附近景点");
        add("附近商家");
    }};
    private int seachtype = 0;
    public static NearFragment newInstance() {
        return new NearFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_near, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            LiveDataBus.getInstance("MainActivityEvent").observe(this, o -> {
                String receiveMsg = (String) o;
                // Only "2" on this channel moves to the merchants tab; the "5" this fragment posts
                // itself is ignored here.
                if (receiveMsg.equals("2")) {
                    lean_layout.getTabAt(1).select();
                    bindFragment(1);
                }
            });
        });
        Handler handlerseach = new Handler(Looper.getMainLooper());
        handlerseach.post(() -> {
            LiveDataBus.getInstance("FarmSeachEvent").observe(this, o -> {
                String receiveMsg = (String) o;
                etsearch.setText(receiveMsg);
            });
        });
        Handler handlerseachtwo = new Handler(Looper.getMainLooper());
        handlerseachtwo.post(() -> {
            LiveDataBus.getInstance("FarmSeachTwoEvent").observe(this, o -> {
                String receiveMsg = (String) o;
                etsearch.setText(receiveMsg);
            });
        });
        // The children are added through the manager that hosts this fragment, not a child
        // manager, into the leanlist container in this fragment's view.
        myfragmentManager = super.getFragmentManager();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        etsearch = (TextView) view.findViewById(R.id.etsearch);
        lean_layout = (TabLayout) view.findViewById(R.id.lean_layout);
        leanlist = (FrameLayout) view.findViewById(R.id.leanlist);
        leavemsg = (ImageView) view.findViewById(R.id.leavemsg);
        // InitData adds the tabs before InitView attaches the listener. The automatic selection of
        // the first tab therefore fires no onTabSelected, and the search hint keeps its layout
        // value until the user switches tabs.
        InitData();
        InitView();
        super.onViewCreated(view, savedInstanceState);
        LifecycleOwner viewOwner = getViewLifecycleOwner();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            LiveDataBus.getInstance("FarmSeachEvent").observe(viewOwner, o -> {
                String receiveMsg = (String) o;
                etsearch.setText(receiveMsg);
            });
        });
        Handler handlerseach = new Handler(Looper.getMainLooper());
        handlerseach.post(() -> {
            LiveDataBus.getInstance("FarmSeachTwoEvent").observe(viewOwner, o -> {
                String receiveMsg = (String) o;
                etsearch.setText(receiveMsg);
            });
        });
        FarmHttpRequest.getleavemsgtotal(1, this);
        etsearch.setOnClickListener(this);
        leavemsg.setOnClickListener(this);
    }

    /**
     * Each child is added and hidden in its own transaction. bindFragment(0) then shows the spots
     * tab.
     */
    private void InitData() {
        for (Fragment old : mList) {
            myfragmentManager.beginTransaction().remove(old).commitAllowingStateLoss();
        }
        mList.clear();
        mList.add(NearSmalloneFragment.newInstance());
        mList.add(NearSmalltwoFragment.newInstance());

        for (String title : mTitles) {
            lean_layout.addTab(lean_layout.newTab().setText(title));
        }
        for (int i = 0; i < mList.size(); i++) {
            fragmentTransaction = myfragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.leanlist, mList.get(i));
            fragmentTransaction.hide(mList.get(i));
            fragmentTransaction.commitAllowingStateLoss();
        }
        bindFragment(0);
    }

    private void InitView() {
        lean_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are matched by their text. A title that no case matches does nothing,
                // because there is no default.
                switch (tab.getText().toString()) {
                    case "附近景点":
                        seachtype = 0;
                        bindFragment(0);
                        etsearch.setHint("输入城市或景点名称");
                        break;
                    case "附近商家":
                        seachtype = 1;
                        bindFragment(1);
                        etsearch.setHint("输入商家类别或商家名称如餐饮");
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
     * i is an index into mList and must be 0 or 1. Every child is hidden, then i is shown; the
     * commits run in the order they were made.
     */
    public void bindFragment(int i) {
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
        switch (view.getId()) {
            case R.id.etsearch:
                // Search mode 1 belongs to spots and mode 2 to merchants.
                if (seachtype == 0)
                    CommonUtil.toActivity((Activity) super.getContext(),
                            SeachActivity.createIntent(super.getContext(), 1), -1, false);
                if (seachtype == 1)
                    CommonUtil.toActivity((Activity) super.getContext(),
                            SeachActivity.createIntent(super.getContext(), 2), -1, false);
                break;
            case R.id.leavemsg:
                LiveDataBus.getInstance("MainActivityEvent").postValue("5");
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String result, Exception e) {
        com.alibaba.fastjson.JSONObject jsonResponse = JSON.parseObject(result);
        if (requestCode == 1 && jsonResponse != null) {
            int intResult = jsonResponse.getIntValue("data");
            // A count of 0 leaves the plain icon in place.
            if (intResult != 0) {
                Bitmap bitmap = setTextToImg(BitmapFactory.decodeResource(getResources(), R.drawable.msg_1), intResult);
                leavemsg.setImageBitmap(bitmap);
            }
        }
    }

    // Draws a red badge with the count (capped at 99) onto a copy of the bitmap
    private Bitmap setTextToImg(Bitmap bitmap, int img_text) {
        // The badge radius is a fifth of the width. For a 100 px icon the radius is 20 and the
        // circle is centred at (70, 26).
        int textSize = bitmap.getWidth()/5;
        BitmapDrawable myDrawable = new BitmapDrawable(getResources(), bitmap);
        // A decoded resource bitmap can be immutable, and Canvas needs a mutable bitmap, so it is
        // drawn on a mutable ARGB_8888 copy.
        Bitmap bmp = myDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bmp);
        new Paint();
        Paint myPaint = new Paint();
        myPaint.setAntiAlias(true);
        myPaint.setDither(true);
        myPaint.setAntiAlias(true);
        myPaint.setColor(getResources().getColor(R.color.red));
        myPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(bitmap.getWidth() - textSize - 10, textSize + 6, textSize, myPaint);
        myPaint.setColor(Color.WHITE);
        // Single digits get a font 5 px larger and a smaller left shift. For 100 px: count 5 gives
        // font 25 and text at (63.75, 34.33); count 42 gives font 20 at (60, 32.67).
        float fontSize = img_text<10?textSize+5:textSize;
        myPaint.setTextSize(fontSize);
        canvas.drawText("" + (img_text<99?img_text:99), bitmap.getWidth()-textSize-fontSize/(img_text<10?4.0f:2.0f)-10,
                textSize+fontSize/3.0f+6, myPaint);
        return bmp;
    }
}

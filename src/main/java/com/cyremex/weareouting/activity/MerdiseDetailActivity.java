/*
 * Shows one product's details, with a tab bar over three fragments: the product content, its
 * images and its comments. onCreate registers with the WeChat SDK, reads the "pid" extra and calls
 * InitView, which wires the buttons and requests the product detail with request code 1. The reply
 * builds a Product in onHttpResponse and calls InitData, which fills the header views, attaches
 * all three fragments hidden, adds the tabs and shows the first fragment. Add-to-cart sends
 * request code 2 and opens the cart on success. Sharing sends a mini-program message once the
 * product thumbnail has loaded.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.tabs.TabLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.fragment.CommentFragment;
import com.cyremex.weareouting.fragment.MerdiseContentFragment;
import com.cyremex.weareouting.fragment.MerdiseImageFragment;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import com.cyremex.weareouting.model.Product;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MerdiseDetailActivity extends AppCompatActivity implements View.OnClickListener,OnHttpResponseListener {

    /**
     * Assigned in vxfxiang's image callback just before the share request is sent.
     */
    private IWXAPI api;
    private String TAG = "FarmDetailActivity";
    private TextView addshopcar;
    private ImageView ivgoback;
    private TextView vtproductname;
    private TextView tvproductunit;
    private TextView vtfarm;
    private TextView tvprice;
    private ImageView ivproductImg;
    private ImageView gotochat;
    private ImageView ivfenxiang;
    /**
     * Null until the detail reply arrives; the chat, cart and share handlers check it and do
     * nothing while it is null.
     */
    private Product product;

    /**
     * The pid travels as a String but is later parsed with Long.parseLong, so it must hold a
     * decimal number.
     */
    public static Intent createIntent(Context context, String pid) {
        return new Intent(context, MerdiseDetailActivity.class).putExtra("pid",pid);
    }

    private String pid = "";
    private TabLayout farmtablelayout;
    private FrameLayout content_list;
    /**
     * Order must match the fragments list: bindFragment takes a list position, and onTabSelected
     * maps each title to positions 0, 1 and 2 in this order.
     */
    private List<String> mTitles = new ArrayList<String>() {
        {
            add("商品介绍");
            add("商品图片");
            add("评论");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(super.getBaseContext(), null);
        // 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
        setContentView(R.layout.activity_product_detail);
        // A missing extra leaves pid null, and the parseLong call in InitView then throws
        // NumberFormatException.
        pid = super.getIntent().getStringExtra("pid");
        // Must be set before InitView sends the request, because the reply path ends in InitData
        // and bindFragment, which use this manager.
        this.myfragmentManager = super.getSupportFragmentManager();
        this.InitView();
    }

    private void InitView()
    {
        farmtablelayout = findViewById(R.id.curriculum_layout);
        content_list = findViewById(R.id.content_list);
        vtproductname = findViewById(R.id.vtproductname);
        tvproductunit = findViewById(R.id.tvproductunit);
        vtfarm = findViewById(R.id.vtfarm);
        ivgoback = findViewById(R.id.ivgoback);
        ivproductImg = findViewById(R.id.ivproductImg);
        tvprice = findViewById(R.id.tvprice);

        gotochat = findViewById(R.id.gotochat);
        addshopcar = findViewById(R.id.addshopcar);
        ivfenxiang = findViewById(R.id.ivfenxiang);

        gotochat.setOnClickListener(this);
        addshopcar.setOnClickListener(this);
        ivgoback.setOnClickListener(this);
        ivfenxiang.setOnClickListener(this);

        //开始网络请求
        FarmHttpRequest.getProDetail(Long.parseLong(pid),1,this);

        farmtablelayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are matched by their title text; a tab with any other text switches
                // nothing.
                String text = tab.getText().toString();
                switch (text)
                {
                    case "商品介绍":
                    {
                        bindFragment(0);
                    }break;
                    case "商品图片":
                    {
                        bindFragment(1);
                    }break;
                    case "评论":
                    {
                        bindFragment(2);
                    }break;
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

    private FragmentManager myfragmentManager = null;
    private FragmentTransaction fragmentTransaction;

    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Needs product to be set, so it is called only from the code-1 reply. Each call appends three
     * more fragments and three more tabs.
     */
    private void InitData()
    {
        this.vtproductname.setText(product.getProName());
        // A null farm name was already replaced by a default label in onHttpResponse, so only an
        // empty name falls back to the user name.
        this.vtfarm.setText("".equals(product.getFramName()) ? product.getUserName() : product.getFramName());
        this.tvproductunit.setText("规格："+product.getSaleUnit());
        String img = String.format("%s/%s","https://www.outing.example/downloadthumbImage", product.getProImg());
        // thumbnail(0.05f) first shows a copy at 5% of the target size while the full image loads
        // into ivproductImg.
        Glide.with(MerdiseDetailActivity.this).asBitmap().load(img).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                ivproductImg.setImageBitmap(resource);
            }
        });
        this.tvprice.setText(String.format("￥%s元",product.getProPrice()));
        //初始fragment
        this.fragments.add(MerdiseContentFragment.newInstance(pid));

        //判断是否有旧的商品id

        if (product.getOldProId().equals("0"))
        {
            this.fragments.add(MerdiseImageFragment.newInstance(pid));
        }else {
            this.fragments.add(MerdiseImageFragment.newInstance(product.getOldProId()));
        }

        this.fragments.add(CommentFragment.newInstance(pid));
        //添加tablay上的文字
        for (String tab : mTitles) {
            TabLayout.Tab tabs = this.farmtablelayout.newTab();
            tabs.setText(tab); // 设置标题
            this.farmtablelayout.addTab(tabs);
        }
        // All fragments are attached once and only hidden, so switching tabs just toggles
        // visibility and each fragment keeps its state.
        for(int i =0 ;  i < fragments.size(); i++)
        {
            this.fragmentTransaction = myfragmentManager.beginTransaction();

            this.fragmentTransaction.add(R.id.content_list,fragments.get(i));
            this.fragmentTransaction.hide(fragments.get(i));
            this.fragmentTransaction.commit();
        }

        this.bindFragment(0);
    }

    /**
     * desc ：切换显示fragment
     */
    public void bindFragment(int position) {

        for(int i =0 ;  i < fragments.size(); i++)
        {
            this.fragmentTransaction = myfragmentManager.beginTransaction();
            this.fragmentTransaction.hide(fragments.get(i));
            this.fragmentTransaction.commit();
        }
        this.fragmentTransaction = myfragmentManager.beginTransaction();
        this.fragmentTransaction.show(fragments.get(position));
        this.fragmentTransaction.commit();
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception exception) {

        // A reply that does not parse to an object is ignored for both request codes.
        JSONObject result = JSON.parseObject(resultJson);
        if (result == null)
        {
            return;
        }
        if (requestCode == 1)
        {
            // Assumes the reply carries a "data" object; every field below is read from it.
            JSONObject data = result.getJSONObject("data");
            //初始化内容
            this.product = new Product();
            this.product.setOldProId(data.getString("oldProId"));
            this.product.setId(data.getLong("id"));
            // A null farm name is stored as a fixed label for personal products, so later code
            // never sees null for it.
            this.product.setFramName(data.getString("framName")==null?"个人商品":data.getString("framName"));
            this.product.setCity(data.getString("city"));
            this.product.setProName(data.getString("proName"));
            this.product.setUserName(data.getString("username"));
            this.product.setProDescribe(data.getString("proDescribe"));
            this.product.setCreatedTime(data.getString("createdTime"));
            this.product.setProFeature(data.getString("proFeature"));
            this.product.setReadCount(data.getString("readCoun"));
            this.product.setSaleUnit(data.getString("saleUnit"));
            this.product.setProImg(data.getString("proImg"));
            this.product.setProPrice(data.getString("proPrice"));
            this.product.setCreatedUser(data.getString("createdUser"));
            //初始化tabLayout的fragment
            this.InitData();
        }else if (requestCode == 2)
        {
            String code = result.getString("code");
            // Only code "200" opens the cart; any other code leaves the screen as it is.
            if (code.equals("200"))
            {
                //跳转到购物车
                CommonUtil.toActivity(MerdiseDetailActivity.this,ShopCarActivity.createIntent(super.getBaseContext()));
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Read once for all branches; "0" is the default meaning no stored token, and the chat and
        // cart actions then open login instead.
        String token = DataKeeper.getRootSharedPreferences().getString("token", "0");
        switch (v.getId()) {
            case R.id.ivgoback:
                this.finish();
                break;
            case R.id.gotochat:

                if (token.equals("0"))
                {
                    CommonUtil.toActivity(this,LoginActivity.createIntent(super.getBaseContext()));
                }else if (this.product != null)
                {
                    String createuser = this.product.getCreatedUser();
                    CommonUtil.toActivity(this,ChartActivity.createIntent(super.getBaseContext(),createuser, ""));
                }
                break;
            case R.id.addshopcar:
                if (token.equals("0"))
                {
                    CommonUtil.toActivity(this,LoginActivity.createIntent(super.getBaseContext()));
                }else if (this.product != null)
                {
                    CommonUtil.showShortToast(super.getBaseContext(),"添加商品到购物车");
                    // Sends both the product ID and oldProId; the reply comes back to
                    // onHttpResponse under request code 2.
                    FarmHttpRequest.shopcaradd(this.product.getId(),this.product.getOldProId(),2,this);
                }
                break;
            case R.id.ivfenxiang:
                 vxfxiang();
                break;
        }
    }

    /**
     * Builds a mini-program share message from pid, oldProId and the product name. It is sent only
     * inside the Glide callback, after the thumbnail has loaded and become the message cover, so
     * nothing is sent if the image fails to load.
     */
    public void vxfxiang()
    {

        if (this.product == null)
        {
            return;
        }
        String newProId = this.product.getOldProId();
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = String.format("http://www.outing.example/mobilepage/detail/%s/%s", this.pid,newProId);
        miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";     // 小程序原始id
        if (newProId!="0")
        {
            miniProgramObj.path = String.format("/pages/detail/detail?id=%s", this.pid);
        }else
        {
            miniProgramObj.path = String.format("/pages/detail/detail?id=%s", newProId);
        }
        Log.d("路径",miniProgramObj.path);


        final WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = String.format("%s", this.product.getProName());              // 小程序消息title
        msg.description = String.format("%s", this.product.getProName());        // 小程序消息desc
         //初始图片路径
        String img = String.format("%s/%s","https://www.outing.example/downloadthumbImage", product.getProImg());
        Glide.with(super.getBaseContext()).asBitmap().load(img).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                msg.thumbData = CommonUtil.bmpToByteArray(resource, false);  // 小程序消息封面图片

                api = WXAPIFactory.createWXAPI(getBaseContext(), "YOUR_WECHAT_APP_ID");
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds, as a string, labels this request so that a
                // later reply can be matched to it.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // WXSceneSession shares the message to a chat session rather than to a public
                // feed.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            }
        });

    }

}

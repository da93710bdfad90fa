package com.cyremex.weareouting.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyremex.weareouting.R;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.Product;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import com.cyremex.weareouting.util.StringUtil;

/**
 * Shows one product's detail in two requests: code 1 loads the product, then code 3 loads the
 * profile of the user who created it.
 */
public class MerdiseContentFragment extends Fragment implements OnHttpResponseListener {
    private static final String ARG_PARAM1 = "pid";
    private String TAG="MerdiseContentFragment";
    private Product product;
    private String mpid;
    private TextView productcontent,farmname,tvsmrz,tvcity,tvplayrole,tvplaymoney,tvplaytime,tvproductfeature;
    private ImageView useradvimg;

    /**
     * The pid is kept in the arguments under "pid", so the same id is read back if the fragment is
     * re-created.
     */
    public static MerdiseContentFragment newInstance(String pid) {
        MerdiseContentFragment fragment = new MerdiseContentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, pid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mpid=getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_farm_content, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        productcontent=(TextView)view.findViewById(R.id.productcontent);
        useradvimg=(ImageView)view.findViewById(R.id.useradvimg);
        farmname=(TextView)view.findViewById(R.id.farmname);
        tvsmrz=(TextView)view.findViewById(R.id.tvsmrz);
        tvcity=(TextView)view.findViewById(R.id.tvcity);
        tvplayrole=(TextView)view.findViewById(R.id.tvplayrole);
        tvplaymoney=(TextView)view.findViewById(R.id.tvplaymoney);
        tvplaytime=(TextView)view.findViewById(R.id.tvplaytime);
        tvproductfeature=(TextView)view.findViewById(R.id.tvproductfeature);
        // mpid must be a decimal long; a null or non-numeric pid makes parseLong throw before any
        // request is sent.
        FarmHttpRequest.getProDetail(Long.parseLong(mpid),1,this);
    }

    /**
     * Requires product to be set already. A framId of 0 means the product has no farm, so the
     * user's name is shown in place of a farm name.
     */
    private void InitData(){
        String turername=null;
        if(product.getFramId()==0)
        {
            turername=product.getUserName();
        }
        else {
            turername=product.getFramName();
        }
        farmname.setText(turername);
        productcontent.setText(product.getProDescribe());
        String strimgurl = String.format("%s/%s", "https://www.img-host.example/downloadthumbImage", product.getUserAvatar());
        Glide.with(super.getContext())
                .asBitmap()
                .load(strimgurl)
                .thumbnail(0.05f)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                                                @Nullable Transition<? super Bitmap> transition) {
                        useradvimg.setImageBitmap(resource);
                    }
                });
        tvproductfeature.setText(product.getProFeature());
    }

    @Override
    public void onHttpResponse(int requestCode, String result, Exception e) {
        // The body is parsed before the request code is checked; both branches read their fields
        // from the "data" object.
        if(e!=null||result==null||getContext()==null){
            return;
        }
        com.alibaba.fastjson.JSONObject jsonResponse= JSON.parseObject(result);
        if(requestCode==1){
            com.alibaba.fastjson.JSONObject jsonObject=jsonResponse.getJSONObject("data");
            product=new Product();
            product.setId(jsonObject.getLong("id"));
            // A missing framId becomes 0, which InitData treats as "no farm" and shows the
            // username.
            product.setFramId(jsonObject.getString("framId")==null?0:jsonObject.getLong("framId"));
            // A missing framName falls back to a fixed label. It is only displayed when framId is
            // non-zero.
            product.setFramName(jsonObject.getString("framName")==null?"个人商品":
                    jsonObject.getString("framName"));
            product.setCity(jsonObject.getString("city"));
            product.setProName(jsonObject.getString("proName"));
            product.setProImg(jsonObject.getString("proImg"));
            product.setUserName(jsonObject.getString("username"));
            product.setProDescribe(jsonObject.getString("proDescribe"));
            product.setUserName(jsonObject.getString("username"));
            product.setUserAvatar(jsonObject.getString("userAvatar"));
            product.setCreatedUser(jsonObject.getString("createdUser"));
            product.setProFeature(jsonObject.getString("proFeature"));
            // InitData fills the view from the product first. The code 3 response later overwrites
            // farmname and useradvimg with the creator's profile.
            InitData();
            // The second request needs createdUser, so it can only start after the product has
            // been parsed.
            FarmHttpRequest.getPartnerPersonbyuid(product.getCreatedUser(),3,this);
        }
        if (requestCode == 3) {
            Log.d(TAG, result);
            com.alibaba.fastjson.JSONObject jsonObject = jsonResponse.getJSONObject("data");
            String avator=jsonObject.getString("avatar");
            String name=jsonObject.getString("name");
            String company=jsonObject.getString("company");
            String city=jsonObject.getString("city");
            // The check below unboxes this value, so the response must include isrz.
            Boolean isrz=jsonObject.getBoolean("isrz");
            String playRole=jsonObject.getString("playRole");
            String investableMoney=jsonObject.getString("investableMoney");
            String investableTime=jsonObject.getString("investableTime");

            String strimgurl = String.format("%s/%s", "https://www.img-host.example/downloadthumbImage", avator);
            Glide.with(super.getContext())
                    .asBitmap()
                    .load(strimgurl)
                    .thumbnail(0.05f)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource,
                                                    @Nullable Transition<? super Bitmap> transition) {
                            useradvimg.setImageBitmap(resource);
                        }
                    });
            farmname.setText(StringUtil.farmatPhone(name));
            // The badge is only ever hidden here, never made visible again, so it stays gone for
            // the life of this view.
            if(!isrz){
                tvsmrz.setVisibility(View.GONE);
            }
            // City and company are joined with a "|" separator, e.g. "CityA|CompanyB".
            tvcity.setText(String.format("%s|%s", city, StringUtil.farmatPhone(company)));
            tvplayrole.setText(String.format("职业：%s", playRole));
            tvplaymoney.setText(String.format("爱好：%s", investableMoney));
            tvplaytime.setText(String.format("特长：%s", investableTime));
        }
    }
}

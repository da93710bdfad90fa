/*
 * Profile screen that shows the logged-in user's name, account and avatar, four counters, and a
 * set of shortcuts to other screens. Login state is read from the "token" entry in the root shared
 * preferences, where the default "0" means nobody is logged in. InitData either shows placeholder
 * text or sends two requests whose request codes (1 for the counters, 2 for the user record) pick
 * the branch in onHttpResponse. Codes 3 and 4 come from identification checks started by clicks.
 * Login and logout events from LiveDataBus refresh or clear the header.
 */
package com.cyremex.weareouting.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.AboutActivity;
import com.cyremex.weareouting.activity.ComplaintActive;
import com.cyremex.weareouting.activity.EssayMineActivity;
import com.cyremex.weareouting.activity.FarmListActivity;
import com.cyremex.weareouting.activity.FinishIdentificationActivity;
import com.cyremex.weareouting.activity.IdentificationActivity;
import com.cyremex.weareouting.activity.LiveMineActivity;
import com.cyremex.weareouting.activity.LoginActivity;
import com.cyremex.weareouting.activity.OrderFarmActivity;
import com.cyremex.weareouting.activity.OrderMineActivity;
import com.cyremex.weareouting.activity.PartnerCreadActivity;
import com.cyremex.weareouting.activity.ProductMineActivity;
import com.cyremex.weareouting.activity.ProductSubstituteActivity;
import com.cyremex.weareouting.activity.ProductSubstituteMineActivity;
import com.cyremex.weareouting.activity.SettingActivity;
import com.cyremex.weareouting.activity.ShopCarActivity;
import com.cyremex.weareouting.activity.TaskMainActivity;
import com.cyremex.weareouting.activity.TaskMainMineActivity;
import com.cyremex.weareouting.activity.TaskMinedoingActivity;
import com.cyremex.weareouting.activity.UserInfoActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import com.cyremex.weareouting.util.StringUtil;

public class PersonCenterFragment extends Fragment implements OnHttpResponseListener,View.OnClickListener {

    private String TAG = "PersonCenterFragment";
    private TextView tvgotoregister;
    private TextView tvaccount;
    private TextView tvuname;
    private ImageView gotomyessay, ivadv,ivsetting;
    private ImageView ivmylive;
    private ImageView ivmytaskdoing;
    private ImageView ivmyorder;
    private ImageView ivmyshopcar;
    private ImageView personIde;
    private ImageView ivframRegister;
    private ImageView ivteachingplan;
    private ImageView ivtecher;
    private ImageView ivcreadcurriculum;
    private ImageView ivcreadcurriculumvideo;
    private ImageView ivcurriculumlist;
    private ImageView ivcurriculuevideolist;
    private ImageView ivframcurriculum;
    private ImageView ivpushtask;
    private ImageView personsocial;
    private RelativeLayout relativeLayout,gotouserinfo,gotoregister;
    /**
     * Last user record parsed from a code 2 reply. It is null until such a reply arrives, and the
     * logout observer does not clear it.
     */
    private ImUser user = null;
    private TextView tvtwo;
    /**
     * Counter labels, filled in order from the comma-separated reply to request code 1.
     */
    private TextView button_1,button_2,button_3,button_4;



    public PersonCenterFragment() {

    }

    /**
     * Takes no arguments; everything shown is loaded once the view exists.
     */
    public static PersonCenterFragment newInstance() {
        PersonCenterFragment fragment = new PersonCenterFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registration is posted to the main looper, so it runs after onViewCreated has bound
        // tvuname and tvaccount. A value delivered at registration then finds the views set. The
        // observers go with the view.
        new Handler(Looper.getMainLooper()).post(() -> LiveDataBus.getInstance("ExitLoginEvent").observe(getViewLifecycleOwner(), o -> {
            // Only the two header texts are reset here. The avatar, the counters and the
            // relabelled register row keep what was shown for the last login.
            tvuname.setText("还没有登录哦");
            tvaccount.setText("------");
        }));
        new Handler(Looper.getMainLooper()).post(() -> LiveDataBus.getInstance("LoginEvent").observe(getViewLifecycleOwner(), o -> {
            // A login event reruns InitData, which rereads the token and requests both the user
            // record and the counters again.
            InitData();

        }));
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_person_center, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivadv = (ImageView) view.findViewById(R.id.ivadv);
        tvuname = (TextView) view.findViewById(R.id.tvuname);
        tvaccount = (TextView) view.findViewById(R.id.tvaccount);
        ivsetting = (ImageView) view.findViewById(R.id.ivsetting);
        gotomyessay = (ImageView) view.findViewById(R.id.gotomyessay);
        ivmylive = (ImageView) view.findViewById(R.id.ivmylive);
        ivmyorder = (ImageView) view.findViewById(R.id.ivmyorder);
        personIde = (ImageView) view.findViewById(R.id.personIde);
        ivframRegister = (ImageView) view.findViewById(R.id.ivframRegister);
        ivteachingplan = (ImageView) view.findViewById(R.id.ivteachingplan);
        ivtecher = (ImageView) view.findViewById(R.id.ivtecher);
        ivcreadcurriculum = (ImageView) view.findViewById(R.id.ivcreadcurriculum);
        ivcreadcurriculumvideo = (ImageView) view.findViewById(R.id.ivcreadcurriculumvideo);
        ivcurriculumlist = (ImageView) view.findViewById(R.id.ivcurriculumlist);
        ivcurriculuevideolist = (ImageView) view.findViewById(R.id.ivcurriculuevideolist);
        ivframcurriculum = (ImageView) view.findViewById(R.id.ivframcurriculum);
        ivpushtask = (ImageView) view.findViewById(R.id.ivpushtask);
        gotouserinfo = (RelativeLayout) view.findViewById(R.id.gotouserinfo);
        gotoregister = (RelativeLayout) view.findViewById(R.id.gotoregister);
        personsocial = (ImageView) view.findViewById(R.id.personsocial);
        tvgotoregister = (TextView) view.findViewById(R.id.tvgotoregister);
        ivmyshopcar = (ImageView) view.findViewById(R.id.ivmyshopcar);
        ivmytaskdoing = (ImageView) view.findViewById(R.id.ivmytaskdoing);
        tvtwo = (TextView) view.findViewById(R.id.tvtwo);
        // relativeLayout and gotoregister are looked up by the same id, so both fields point at
        // the same view. Its two setOnClickListener calls below both install this fragment.
        relativeLayout = (RelativeLayout) view.findViewById(R.id.gotoregister);
        button_1 = (TextView) view.findViewById(R.id.button_1);
        button_2 = (TextView) view.findViewById(R.id.button_2);
        button_3 = (TextView) view.findViewById(R.id.button_3);
        button_4 = (TextView) view.findViewById(R.id.button_4);



        ivmyorder.setOnClickListener(this);
        ivsetting.setOnClickListener(this);
        gotomyessay.setOnClickListener(this);
        ivmylive.setOnClickListener(this);
        ivframRegister.setOnClickListener(this);
        ivteachingplan.setOnClickListener(this);
        ivtecher.setOnClickListener(this);
        ivcreadcurriculum.setOnClickListener(this);
        ivcreadcurriculumvideo.setOnClickListener(this);
        ivcurriculumlist.setOnClickListener(this);
        ivcurriculuevideolist.setOnClickListener(this);
        ivframcurriculum.setOnClickListener(this);
        ivpushtask.setOnClickListener(this);
        personsocial.setOnClickListener(this);
        ivmytaskdoing.setOnClickListener(this);
        tvtwo.setOnClickListener(this);
        relativeLayout.setOnClickListener(this);
        gotouserinfo.setOnClickListener(this);
        gotoregister.setOnClickListener(this);
        personIde.setOnClickListener(this);
        ivmyshopcar.setOnClickListener(this);

        // Runs only after every view is bound, because both branches of InitData and all the
        // replies it triggers write to these fields.
        InitData();
    }

    /**
     * Any stored token other than "0" counts as logged in. In that case the header stays as
     * inflated until the code 2 reply arrives.
     */
    private void InitData() {

        if (DataKeeper.getRootSharedPreferences().getString("token", "0").equals("0")) {
            tvuname.setText("还没有登录哦");
            tvaccount.setText("------");
        } else {
            // The two requests differ only in their request code. onHttpResponse tells the replies
            // apart by that code alone, so the codes here must match its cases.
            FarmHttpRequest.getUserinfobyUid("0", 2, this);
            FarmHttpRequest.baseUserInfo(1,this);
        }

    }

    @Override
    public void onHttpResponse(int what, String response, Exception e) {
        // When parsing yields null, the reply is dropped with no view change, whatever the request
        // code.
        JSONObject jsonObject = JSON.parseObject(response);
        if (jsonObject == null) {
            return;
        }
        // The top-level code is read for every reply, but only the identification branches, 3 and
        // 4, use it.
        String code = jsonObject.getString("code");
        switch (what) {
            case 1:
                String data = jsonObject.getString("data");
                if (data == null) {
                    break;
                }
                // Each part goes to one counter in order; for example, data "3,0,12,5" sets
                // button_1 to "3", button_2 to "0", button_3 to "12" and button_4 to "5".
                String[] strArray = data.split(",");

                button_1.setText(strArray[0]);
                button_2.setText(strArray[1]);
                button_3.setText(strArray[2]);
                button_4.setText(strArray[3]);
                Log.d(TAG,data);
                break;
            //get user info
            case 2:
                JSONObject obj = jsonObject.getJSONObject("data");
                if (obj == null) {
                    break;
                }
                // Each code 2 reply builds a new ImUser that replaces any earlier one.
                user = new ImUser();
                user.setId(obj.getLong("id"));
                user.setAvatar(obj.getLong("avatar"));
                user.setName(obj.getString("name"));
                user.setPassword(obj.getString("password"));
                user.setAccount(obj.getString("account"));
                tvuname.setText(user.getName());
                // The account goes through StringUtil.farmatPhone before it is displayed.
                tvaccount.setText(StringUtil.farmatPhone(user.getAccount()));
                // When logged in, this row is relabelled. The gotoregister click then opens
                // AboutActivity instead of login.
                tvgotoregister.setText("关于我们");

                // The numeric avatar id becomes the last path segment of the thumbnail download
                // address; an avatar of 42 ends the address with "/42".
                String avatararl = String.format("%s/%s", "https://files.example/downloadthumbImage", user.getAvatar());
                if (getContext() != null) {
                    // Glide loads the image as a Bitmap and first shows a thumbnail at 5% of full
                    // size. The finished bitmap is put straight into ivadv in onResourceReady.
                    Glide.with(getContext())
                            .asBitmap()
                            .load(avatararl)
                            .thumbnail(0.05f)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    ivadv.setImageBitmap(resource);
                                }
                            });

                } else {
                    // With no context, the avatar load is skipped. Returning here instead of
                    // breaking changes nothing, since no code follows the switch.
                    return;
                }
                break;
                //get login identification
            case 3:

                // This reply follows a personIde click. A "100" code, or a "200" code with status
                // 0, opens IdentificationActivity. Status 1 opens FinishIdentificationActivity.
                // Any other code or status leaves the screen as it is. The data object and its
                // status are read only on "200".
                if (code.equals("100")){
                    CommonUtil.toActivity((Activity) getContext(), IdentificationActivity.createIntent(getContext()));
                }
                if (code.equals("200")){
                    int status = jsonObject.getJSONObject("data").getInteger("status");
                    if(status==0){
                        CommonUtil.toActivity((Activity) getContext(), IdentificationActivity.createIntent(getContext()));
                    }
                    if(status==1){
                        CommonUtil.toActivity((Activity) getContext(), FinishIdentificationActivity.createIntent(getContext()));
                    }
                }
                break;
            case 4:
                // This reply follows an ivmylive click and uses the same routing as code 3, except
                // that status 1 opens LiveMineActivity. Here the "200" check comes before the
                // "100" check, but the two codes cannot both match.
                if (code.equals("200")){
                    int status = jsonObject.getJSONObject("data").getInteger("status");
                    if(status==0){
                        CommonUtil.toActivity((Activity) getContext(), IdentificationActivity.createIntent(getContext()));
                    }
                    if(status==1){
                        CommonUtil.toActivity((Activity) getContext(), LiveMineActivity.createIntent(getContext()));
                    }
                }
                if (code.equals("100")){
                    CommonUtil.toActivity((Activity) getContext(), IdentificationActivity.createIntent(getContext()));
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The token is read again on every click, so a login or logout made on another screen
        // takes effect at the next tap, whether or not an event has arrived.
        String token = DataKeeper.getRootSharedPreferences().getString("token", "0");

        switch (v.getId()) {
            case R.id.gotomyessay:
                if (token.equals("0")) {
                    CommonUtil.toActivity((Activity) getContext(), LoginActivity.createIntent(getContext()));
                } else {
                    CommonUtil.toActivity((Activity) getContext(), EssayMineActivity.createIntent(getContext()));
                }
                break;
            //设置
            case R.id.ivsetting:
                // Settings opens whatever the login state.
                CommonUtil.toActivity((Activity) getContext(), SettingActivity.createIntent(getContext()));
                break;
            case R.id.ivmylive:
                if (token.equals("0")) {
                    CommonUtil.toActivity((Activity) getContext(), LoginActivity.createIntent(getContext()));
                } else {
                    // The live screen is not opened directly. Navigation waits for the
                    // identification check and happens in code 4 of onHttpResponse.
                    FarmHttpRequest.getLoginIdentification(4, this);

                }
                break;
            case R.id.ivmyorder:
                if (token.equals("0")) {
                    CommonUtil.toActivity((Activity) getContext(), LoginActivity.createIntent(getContext()));
                } else {
                    CommonUtil.toActivity((Activity) getContext(), OrderMineActivity.createIntent(getContext()));
                }
                break;

            case R.id.ivframRegister:
                if (token.equals("0")) {
                    CommonUtil.toActivity((Activity) getContext(), LoginActivity.createIntent(getContext()));
                } else {
                    CommonUtil.toActivity((Activity) getContext(), FarmListActivity.createIntent(getContext()));
                }
                break;
            case R.id.ivteachingplan:
                if (token.equals("0")) {
                    CommonUtil.toActivity((Activity) getContext(), LoginActivity.createIntent(getContext()));
                } else {
                    CommonUtil.toActivity((Activity) getContext(), ProductMineActivity.createIntent(getContext()));
                }
                break;
            case R.id.ivtecher:
                if (token.equals("0")) {
                    CommonUtil.toActivity((Activity) getContext(), LoginActivity.createIntent(getContext()));
                } else {
                    CommonUtil.toActivity((Activity) getContext(), OrderFarmActivity.createIntent(getContext()));
                }
                break;
            case R.id.ivcreadcurriculum:
                if (token.equals("0")) {
                    CommonUtil.toActivity((Activity) getContext(), LoginActivity.createIntent(getContext()));
                } else {
                    CommonUtil.toActivity((Activity) getContext(), ProductSubstituteActivity.createIntent(getContext()));
                }
                break;

            case R.id.ivcreadcurriculumvideo:
                if (token.equals("0")) {
                    CommonUtil.toActivity((Activity) getContext(), LoginActivity.createIntent(getContext()));
                } else {
                    CommonUtil.toActivity((Activity) getContext(), TaskMainActivity.createIntent(getContext()));
                }
                break;

            case R.id.ivcurriculumlist:
                if (token.equals("0")) {
                    CommonUtil.toActivity((Activity) getContext(), LoginActivity.createIntent(getContext()));
                } else {
                    CommonUtil.toActivity((Activity) getContext(), ComplaintActive.createIntent(getContext()));
                }
                break;

            case R.id.ivcurriculuevideolist:
                // Like settings, this opens AboutActivity without a login check.
                CommonUtil.toActivity((Activity) getContext(), AboutActivity.createIntent(getContext()));
                break;

            case R.id.ivframcurriculum:
                if (token.equals("0")) {
                    CommonUtil.toActivity((Activity) getContext(), LoginActivity.createIntent(getContext()));
                } else {
                    CommonUtil.toActivity((Activity) getContext(), ProductSubstituteMineActivity.createIntent(getContext()));
                }
                break;
            //request check
            case R.id.personIde:
                if (token.equals("0")) {
                    CommonUtil.toActivity((Activity) getContext(), LoginActivity.createIntent(getContext()));
                } else {
                    // Navigation happens when the code 3 reply arrives in onHttpResponse.
                    FarmHttpRequest.getLoginIdentification(3, this);
                }
                break;

            case R.id.ivpushtask:
                if (token.equals("0")) {
                    CommonUtil.toActivity((Activity) getContext(), LoginActivity.createIntent(getContext()));
                } else {
                    CommonUtil.toActivity((Activity) getContext(), TaskMainMineActivity.createIntent(getContext()));
                }
                break;
            case R.id.gotoregister:
                // The token test is written the other way round from the cases around it.
                // Logged-out users still go to LoginActivity, and logged-in users go to
                // AboutActivity.
                if (!token.equals("0")) {
                    CommonUtil.toActivity((Activity) getContext(), AboutActivity.createIntent(getContext()));
                } else {
                    CommonUtil.toActivity((Activity) getContext(), LoginActivity.createIntent(getContext()));
                }
                break;

            case R.id.personsocial:
                if (token.equals("0")) {
                    CommonUtil.toActivity((Activity) getContext(), LoginActivity.createIntent(getContext()));
                } else {
                    CommonUtil.toActivity((Activity) getContext(), PartnerCreadActivity.createIntent(getContext()));
                }
                break;

            case R.id.ivmyshopcar:
                if (token.equals("0")) {
                    CommonUtil.toActivity((Activity) getContext(), LoginActivity.createIntent(getContext()));
                } else {
                    CommonUtil.toActivity((Activity) getContext(), ShopCarActivity.createIntent(getContext()));
                }
                break;

            case R.id.ivmytaskdoing:
                if (token.equals("0")) {
                    CommonUtil.toActivity((Activity) getContext(), LoginActivity.createIntent(getContext()));
                } else {
                    CommonUtil.toActivity((Activity) getContext(), TaskMinedoingActivity.createIntent(getContext()));
                }
                break;

            // The header row opens the profile editor for a logged-in user.
            case R.id.gotouserinfo:
                if (token.equals("0")) {
                    CommonUtil.toActivity((Activity) getContext(), LoginActivity.createIntent(getContext()));
                } else {
                    CommonUtil.toActivity((Activity) getContext(), UserInfoActivity.createIntent(getContext()));
                }
                break;

        }
    }
}

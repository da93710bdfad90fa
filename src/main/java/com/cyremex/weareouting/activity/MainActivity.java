/*
 * Hosts a bottom tab bar that switches the single fragment shown in the main container, and keeps
 * each tab icon in step with that choice. onCreate registers an event-bus observer, sends a
 * user-info request if a token is stored, uploads and deletes local log files, wires the five tab
 * clicks and shows tab 0. Tab changes come from onClick or from bus events, and both call
 * selectCurrentFragment and then setimgbuttonstate. The user-info reply arrives in onHttpResponse
 * with request code 1, which starts the push SDK and sets the user's account as the push alias.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.fragment.EssayRecyclerFragment;
import com.cyremex.weareouting.fragment.FriendFragment;
import com.cyremex.weareouting.fragment.MainFragment;
import com.cyremex.weareouting.fragment.NearFragment;
import com.cyremex.weareouting.fragment.PersonCenterFragment;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.service.TagAliasOperatorHelper;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;
import com.cyremex.weareouting.util.StatusBarUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    /**
     * Log tag used when reporting the push registration ID in onHttpResponse.
     */
    private String TAG = "MainActivity";

    public static Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    private FrameLayout ftcontainer;
    private ImageView firstpage;
    private ImageView learnpage;
    private ImageView friendscircle;
    private ImageView messages;
    private ImageView persioncenter;
    /**
     * The one fragment now in the container; null until the first selectCurrentFragment call, then
     * replaced on every tab switch.
     */
    private Fragment fragment = null;
    private FragmentManager fragmentManager = null;
    private Context context;
    private LinearLayout llBottomTabTab0;
    private LinearLayout llBottomTabTab1;
    private LinearLayout llBottomTabTab2;
    private LinearLayout llBottomTabTab3;
    private LinearLayout llBottomTabTab4;
    /**
     * Kept in a field because observeForever is not tied to the lifecycle, so onDestroy needs this
     * exact instance to unregister it.
     */
    private Observer<Object> mainEventObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();

        // Registration is posted to the main looper, so it runs after onCreate returns; by then
        // initView has bound the tab views that the observer's setimgbuttonstate calls touch.
        new Handler(Looper.getMainLooper()).post(()->{
            mainEventObserver = (o)->{
                        // Assumes every value posted to this bus channel is a String; another type
                        // throws ClassCastException here. Values pair up: "1"/"2" open tab 1,
                        // "3"/"4" open tab 2, "5"/"6" open tab 3, and any other value is ignored.
                        // Tab 3 opened this way skips the token check that onClick does.
                        String v = (String)o;
                        if (v.equals("1"))
                        {
                            this.selectCurrentFragment(1);
                            setimgbuttonstate(1);
                        }
                        if (v.equals("2"))
                        {
                            this.selectCurrentFragment(1);
                            setimgbuttonstate(1);
                        }
                        if (v.equals("3"))
                        {
                            this.selectCurrentFragment(2);
                            setimgbuttonstate(2);
                        }
                        if (v.equals("4"))
                        {
                            this.selectCurrentFragment(2);
                            setimgbuttonstate(2);
                        }

                        if (v.equals("5"))
                        {
                            this.selectCurrentFragment(3);
                            setimgbuttonstate(3);
                        }
                        if (v.equals("6"))
                        {
                            this.selectCurrentFragment(3);
                            setimgbuttonstate(3);
                        }
                    };
            LiveDataBus.getInstance("MainActivityEvent")
                    .observeForever(mainEventObserver);
        });


        // Stored for the push SDK calls in onHttpResponse.
        this.context =  super.getBaseContext();
        //初始化数据
        this.initData();
        //初始化控件
        this.initView();

        StatusBarUtil.setFlymeStatusBarTextMode(this, true);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);

        // Only the fragment is chosen here; setimgbuttonstate is not called, so the icons keep the
        // images set in the layout.
        this.selectCurrentFragment(0);
    }

    @Override
    protected void onDestroy() {
        // Without removal the bus would keep a reference to this destroyed activity and still call
        // selectCurrentFragment on it.
        if (mainEventObserver != null)
        {
            LiveDataBus.getInstance("MainActivityEvent").removeObserver(mainEventObserver);
            mainEventObserver = null;
        }
        super.onDestroy();
    }

    private void initData() {
        // "0" is the default when no token is stored, meaning the user is not logged in; only a
        // logged-in user gets the info request, whose reply is handled under request code 1.
        String jwt = DataKeeper.getRootSharedPreferences().getString("token", "0");
        if (!jwt.equals("0"))
        {
            FarmHttpRequest.getLoginUserInfo(1,this);
        }
        //上传本地日志目录中的日志文件到服务器
        this.UpLogToService();
    }

    /**
     * Reads each file under the log directory as text, deletes it, then posts its name and content
     * with request code 1000.
     */
    private void UpLogToService() {
        String path = DataKeeper.fileRootPath+"/log";
        File file = new File(path);
        // listFiles gives null when the directory is missing or unreadable, so the method then
        // returns without doing anything.
        File[] array = file.listFiles();
        if (array==null)
            return;

        if(array.length>0){
            for(int i=0;i<array.length;i++) {

                String name = array[i].getName();
                try {
                    InputStream instream = new FileInputStream(array[i]);
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    String content = "";
                    // readLine strips line ends, so a newline is added back after every line; a
                    // file with lines "a" and "b" becomes "a\nb\n".
                    while (( line = buffreader.readLine()) != null)
                    {

                        content+=line + "\n";
                    }
                    // Closing the underlying stream also releases the file, since the readers
                    // wrapping it hold no other resource.
                    instream.close();

                    // The file is deleted before the upload reply arrives, so after this point its
                    // content exists only in the request being sent.
                    array[i].delete();
                    FarmHttpRequest.addexceptionlog(name,content,1000,new OnHttpResponseListener() {
                        @Override
                        public void onHttpResponse(int requestCode, String resultJson, Exception exception) {

                            JSONObject result = JSON.parseObject(resultJson);
                            if (result == null)
                                return;
                            String code = result.getString("code");
                            if ("code".equals(code))
                            {
                                Log.d("读取到错误日志","上传到服务器");
                            }
                        }
                    });
                }
                catch (java.io.FileNotFoundException e)
                {
                    Log.d("TestFile", "The File doesn't not exist.");
                }
                catch (IOException e)
                {
                    Log.d("TestFile", e.getMessage());
                }

            }
        }

    }

    /**
     * Binds the five tab icons and their row layouts; clicks on the rows, not on the icons, reach
     * onClick.
     */
    private void initView() {

        ftcontainer =  findViewById(R.id.flMainTabFragmentContainer);
        firstpage = findViewById(R.id.ivBottomTabTab0);
        learnpage = findViewById(R.id.ivBottomTabTab1);
        friendscircle = findViewById(R.id.ivBottomTabTab2);
        messages = findViewById(R.id.ivBottomTabTab3);
        persioncenter = findViewById(R.id.ivBottomTabTab4);

        llBottomTabTab0= (LinearLayout) findViewById(R.id.llBottomTabTab0);
        llBottomTabTab1= (LinearLayout) findViewById(R.id.llBottomTabTab1);
        llBottomTabTab2= (LinearLayout) findViewById(R.id.llBottomTabTab2);
        llBottomTabTab3= (LinearLayout) findViewById(R.id.llBottomTabTab3);
        llBottomTabTab4= (LinearLayout) findViewById(R.id.llBottomTabTab4);

        llBottomTabTab0.setOnClickListener(this);
        llBottomTabTab1.setOnClickListener(this);
        llBottomTabTab2.setOnClickListener(this);
        llBottomTabTab3.setOnClickListener(this);
        llBottomTabTab4.setOnClickListener(this);
    }


    /**
     * Builds a fresh fragment for the index and removes the old one in the same transaction, so a
     * tab's state does not survive switching away. For an index outside 0–4 nothing is committed,
     * and the fragment field is left unchanged.
     */
    private void selectCurrentFragment(int index)
    {
        //开启事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment==null)
        {
            if (index == 0)
            {
                fragment = MainFragment.newInstance();
                transaction.add(R.id.flMainTabFragmentContainer,fragment);
                // commitAllowingStateLoss lets a switch go through even after the activity state
                // was saved, for example on a bus event arriving while in the background; such a
                // change may be lost on restore.
                transaction.show(fragment).commitAllowingStateLoss();

            }

            if (index == 1)
            {
                fragment = NearFragment.newInstance();
                transaction.add(R.id.flMainTabFragmentContainer,fragment);
                transaction.show(fragment).commitAllowingStateLoss();
            }

            if (index == 2)
            {
                fragment = EssayRecyclerFragment.newInstance();
                transaction.add(R.id.flMainTabFragmentContainer,fragment);
                transaction.show(fragment).commitAllowingStateLoss();
            }

            if (index == 3)
            {
                fragment = FriendFragment.newInstance();
                transaction.add(R.id.flMainTabFragmentContainer,fragment);
                transaction.show(fragment).commitAllowingStateLoss();
            }

            if (index == 4)
            {
                fragment = PersonCenterFragment.newInstance();
                transaction.add(R.id.flMainTabFragmentContainer,fragment);
                transaction.show(fragment).commitAllowingStateLoss();
            }
        }else {
            // The removal is queued in the transaction, and removeAllViews clears the container at
            // once, since the commit itself runs later.
            transaction.remove(fragment);
            ftcontainer.removeAllViews();
            if (index == 0) {
                fragment = MainFragment.newInstance();
                transaction.add(R.id.flMainTabFragmentContainer,fragment);
                transaction.show(fragment).commitAllowingStateLoss();
            }


            if (index == 1) {
                fragment = NearFragment.newInstance();
                transaction.add(R.id.flMainTabFragmentContainer,fragment);
                transaction.show(fragment).commitAllowingStateLoss();
            }

            if (index == 2) {
                fragment = EssayRecyclerFragment.newInstance();
                transaction.add(R.id.flMainTabFragmentContainer,fragment);
                transaction.show(fragment).commitAllowingStateLoss();
            }

            if (index == 3) {
                fragment = FriendFragment.newInstance();
                transaction.add(R.id.flMainTabFragmentContainer,fragment);
                transaction.show(fragment).commitAllowingStateLoss();
            }

            if (index == 4) {
                fragment = PersonCenterFragment.newInstance();
                transaction.add(R.id.flMainTabFragmentContainer,fragment);
                transaction.show(fragment).commitAllowingStateLoss();
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Every branch clears LiveDataBus.searchTarget after switching, including the tab 3 path
        // that opens login instead.
        switch (view.getId()) {
            case R.id.llBottomTabTab0:
                this.selectCurrentFragment(0);
                this.setimgbuttonstate(0);
                LiveDataBus.searchTarget = false;
                break;
            case R.id.llBottomTabTab1:
                this.selectCurrentFragment(1);
                this.setimgbuttonstate(1);
                LiveDataBus.searchTarget = false;
                break;
            case R.id.llBottomTabTab2:
                this.selectCurrentFragment(2);
                this.setimgbuttonstate(2);
                LiveDataBus.searchTarget = false;
                break;
            case R.id.llBottomTabTab3:
                String token = DataKeeper.getRootSharedPreferences().getString("token", "0");

                // Without a token, LoginActivity opens and the current tab and its icon stay as
                // they were.
                if (token.equals("0"))
                {
                    CommonUtil.toActivity(this,LoginActivity.createIntent(super.getBaseContext()));
                }else
                {
                    this.selectCurrentFragment(3);
                    this.setimgbuttonstate(3);
                }
                LiveDataBus.searchTarget = false;
                break;
            case R.id.llBottomTabTab4:
                this.selectCurrentFragment(4);
                this.setimgbuttonstate(4);
                LiveDataBus.searchTarget = false;
                break;
            default:
                break;
        }

    }

    /**
     * Loads all ten drawables on each call, resets every icon to its normal image, then sets the
     * selected image on one. An index outside 0–4 leaves all five icons unselected.
     */
    private void  setimgbuttonstate(int index)
    {
        Drawable firstpage = getResources().getDrawable(R.drawable.firstpage);
        Drawable nearpage = getResources().getDrawable(R.drawable.near);
        Drawable friendcircle = getResources().getDrawable(R.drawable.friend);
        Drawable msg_1 = getResources().getDrawable(R.drawable.msg_1);
        Drawable mine = getResources().getDrawable(R.drawable.mine);

        Drawable firstpage_select = getResources().getDrawable(R.drawable.firstpage_select);
        Drawable near_select = getResources().getDrawable(R.drawable.near_select);
        Drawable friend_select = getResources().getDrawable(R.drawable.friend_select);
        Drawable msg_2 = getResources().getDrawable(R.drawable.msg_2);
        Drawable mine_select = getResources().getDrawable(R.drawable.mein_select);


        this.firstpage.setImageDrawable(firstpage);
        this.learnpage.setImageDrawable(nearpage);
        this.friendscircle.setImageDrawable(friendcircle);
        this.messages.setImageDrawable(msg_1);
        this.persioncenter.setImageDrawable(mine);

        switch (index)
        {
            case 0:
                this.firstpage.setImageDrawable(firstpage_select);
                break;
            case 1:
                this.learnpage.setImageDrawable(near_select);
                break;
            case 2:
                this.friendscircle.setImageDrawable(friend_select);
                break;
            case 3:
                this.messages.setImageDrawable(msg_2);
                break;
            case 4:
                this.persioncenter.setImageDrawable(mine_select);
                break;
        }

    }

    /**
     * 获取用户的账号信息后初始化极光推送
     * @param requestCode
     * @param resultJson
     * @param exception
     */
    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
        // Only request code 1, the login-user reply, is handled; any other code is ignored after
        // parsing.
        JSONObject result = JSON.parseObject(resultJson);
        if (requestCode == 1)
        {
            if (exception != null || result == null)
                return;
            //初始化极光推送,以账号设置别名
            JSONObject data = result.getJSONObject("data");
            if (data == null)
                return;
            // The ImUser is built only so that its account becomes the push alias below.
            ImUser user = new ImUser();
            user.setId(data.getLong("id"));
            user.setName(data.getString("name"));
            user.setAccount(data.getString("account"));
            // The push SDK is started here rather than at launch, so it only runs once a logged-in
            // user's info has arrived.
            JPushInterface.init(this.context);
            JPushInterface.setDebugMode(false);
            String registrationID = JPushInterface.getRegistrationID(context);

            TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();

            tagAliasBean.action = 2;
            tagAliasBean.isAliasAction = true;
            tagAliasBean.alias = user.getAccount();
            // Increases the shared sequence counter before each alias request, so every call to
            // handleAction carries a new sequence number.
            TagAliasOperatorHelper.sequence++;
            TagAliasOperatorHelper.getInstance().handleAction(this.context,TagAliasOperatorHelper.sequence,tagAliasBean);

            zuo.biao.library.util.Log.d(TAG, String.format("初始化极光%s", registrationID));
        }
    }
}

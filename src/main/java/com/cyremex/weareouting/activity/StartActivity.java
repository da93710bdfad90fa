/*
 * Launch router: a saved "token" in the root shared preferences leads to the main tabs, otherwise
 * to login. Two back presses within five seconds kill the process.
 */
package com.cyremex.weareouting.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.Log;

public class StartActivity extends BaseActivity {
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = DataKeeper.getRootSharedPreferences();
        String token = sp.getString("token", "");
        // A missing key yields the "" default, so no saved token routes to login.
        if (!token.equals("")) {
            //会话
            toActivity(MainTabActivity.createIntent(context));

        } else {
            toActivity(LoginActivity.createIntent(context));

        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    /**
     * Starting at 0 makes the first press always fall outside the five-second window.
     */
    private long firstTime=0;//按下第一次回退方法的毫秒数

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Long secondTime=System.currentTimeMillis();
            Long time=secondTime-firstTime;
            Log.d("毫秒",String.valueOf(time));
            // Example: presses at t and t+3000ms kill the process, while a second press at
            // t+6000ms only shows the toast again and restarts the window.
            if ((secondTime-firstTime)>5*1000){//两次按下的间隔大于五秒则重新计时
                showShortToast("再按一次退出");
                firstTime=secondTime;
            }else{
                Log.d("退出程序",String.valueOf(time));
                // Ends the whole process instead of finishing this activity.
                Process.killProcess(Process.myPid());
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}

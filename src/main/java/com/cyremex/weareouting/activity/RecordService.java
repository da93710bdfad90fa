/*
 * Holds one shared MediaStream for screen pushing while this started service runs. The static
 * field is created on the first start command and reused on later ones. onDestroy releases it and
 * sets it to null.
 */
package com.cyremex.weareouting.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.easydarwin.push.MediaStream;

/**
 * 推送屏幕: 服务运行时 mEasyPusher 为屏幕推流
 */
public class RecordService extends Service {

    public static MediaStream mEasyPusher;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mEasyPusher == null) {
            mEasyPusher = new MediaStream(getApplicationContext(), null, true);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mEasyPusher != null) {
            mEasyPusher.release();
            mEasyPusher = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

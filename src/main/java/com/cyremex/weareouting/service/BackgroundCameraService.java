/*
 * Bound service that keeps a MediaStream reference handed to it through setMediaStream. Clients in
 * the same process bind, get the service instance from LocalBinder, and then start or stop the
 * preview. Both preview calls do nothing until a stream has been set.
 */
package com.cyremex.weareouting.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.easydarwin.push.MediaStream;

/**
 * 持有直播推流, 界面离开时在后台继续预览
 */
public class BackgroundCameraService extends Service {

    private final IBinder binder = new LocalBinder();
    private MediaStream mMediaStream;

    public class LocalBinder extends Binder {
        public BackgroundCameraService getService() {
            return BackgroundCameraService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public MediaStream getMediaStream() {
        return mMediaStream;
    }

    public void setMediaStream(MediaStream mediaStream) {
        mMediaStream = mediaStream;
    }

    /** 后台预览 */
    public void activePreview() {
        if (mMediaStream != null) {
            mMediaStream.startPreview();
        }
    }

    /** 停止后台预览 */
    public void inActivePreview() {
        if (mMediaStream != null) {
            mMediaStream.stopPreview();
        }
    }
}

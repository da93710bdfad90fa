/*
 * Lazily created single instance that reports the device model from Build.MODEL; getInstance is
 * synchronized, so threads that race on the first call still receive the same object.
 */
package com.cyremex.weareouting.util;

import android.os.Build;

/**
 * Facts about this device, sent with position updates.
 */
public class DeviceInfoModel {

    private static DeviceInfoModel instance;

    public static synchronized DeviceInfoModel getInstance() {
        if (instance == null) {
            instance = new DeviceInfoModel();
        }
        return instance;
    }

    public String getPhoneModel() {
        return Build.MODEL;
    }
}

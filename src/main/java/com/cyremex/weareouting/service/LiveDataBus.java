package com.cyremex.weareouting.service;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * Event channels between screens: one MutableLiveData per key.
 */
public class LiveDataBus {

    /** Set while a search result is shown instead of the normal list. */
    public static boolean searchTarget;

    private static final Map<String, MutableLiveData<Object>> bus = new HashMap<>();

    public static synchronized MutableLiveData<Object> getInstance(String key) {
        MutableLiveData<Object> liveData = bus.get(key);
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            bus.put(key, liveData);
        }
        return liveData;
    }
}

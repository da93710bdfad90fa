/*
 * Passes each received broadcast to every registered WinEvent, in the order they were added. A
 * listener added twice runs twice, and no method removes one.
 */
package com.cyremex.weareouting.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Local broadcast receiver that hands each broadcast to its listeners.
 */
public class MyLocalReceiver extends BroadcastReceiver {

    public interface WinEvent {
        void DoEvent(Context context, Intent intent);
    }

    private final List<WinEvent> listeners = new ArrayList<>();

    public void addWinListener(WinEvent event) {
        listeners.add(event);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A listener that throws stops the listeners after it.
        for (WinEvent event : listeners) {
            event.DoEvent(context, intent);
        }
    }
}

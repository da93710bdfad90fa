/*
 * Shows a short toast when a connectivity-change broadcast arrives and there is no active network
 * or the active one is not connected. Broadcasts with any other action are only logged.
 */
package com.cyremex.weareouting.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

/**
 * Receiver the comment and like lists register: tells the user when the network is lost.
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MyReceiver", String.valueOf(intent.getAction()));
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network at all; isConnected catches one that
        // exists but is not connected.
        if (info == null || !info.isConnected()) {
            Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
        }
    }
}

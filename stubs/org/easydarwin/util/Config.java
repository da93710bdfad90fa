// Stand-in for EasyPusher (not served by the registry), written from this app's calls: the push target settings.
package org.easydarwin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/** The push target (server URL and stream id), kept in SharedPreferences. */
public class Config {

    private static final String PREFS = "easydarwin";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** server: e.g. "rtsp://host:port/"; id: the stream name. */
    public static void setServerURL(Context context, String server, String id) {
        prefs(context).edit().putString("server", server).putString("id", id).apply();
    }

    public static String getServerURL(Context context) {
        return prefs(context).getString("server", "") + getId(context);
    }

    public static String getIp(Context context) {
        return Uri.parse(prefs(context).getString("server", "")).getHost();
    }

    public static String getPort(Context context) {
        return String.valueOf(Uri.parse(prefs(context).getString("server", "")).getPort());
    }

    public static String getId(Context context) {
        return prefs(context).getString("id", "");
    }

    public static String recordPath() {
        return new File(Environment.getExternalStorageDirectory(), "EasyPusher").getPath();
    }
}

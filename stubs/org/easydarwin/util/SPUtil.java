// Stand-in for EasyPusher (not served by the registry), written from this app's calls.
package org.easydarwin.util;

import android.content.Context;

/** Pusher options from SharedPreferences: video on, background camera off unless set. */
public class SPUtil {

    public static boolean getEnableVideo(Context context) {
        return Config.prefs(context).getBoolean("enable_video", true);
    }

    public static boolean getEnableBackgroundCamera(Context context) {
        return Config.prefs(context).getBoolean("enable_background_camera", false);
    }
}

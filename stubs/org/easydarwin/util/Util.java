// Stand-in for EasyPusher (not served by the registry), written from this app's calls.
package org.easydarwin.util;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Util {

    /** There is no camera to ask, so the common sizes are offered ("WxH"). */
    public static List<String> getSupportResolution(Context context) {
        return Arrays.asList("1920x1080", "1280x720", "640x480", "320x240");
    }
}

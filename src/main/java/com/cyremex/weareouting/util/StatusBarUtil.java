/*
 * Changes the status bar of the activity behind the given Context, which both methods cast to
 * Activity. setStatusBarMode sets the bar colour and the light-bar flag through the public API
 * from Android M up. setFlymeStatusBarTextMode sets the icon flag through hidden fields and
 * reports whether that worked.
 */
package com.cyremex.weareouting.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;

/**
 * Status bar colour and icon colour of an activity's window.
 */
public class StatusBarUtil {

    /**
     * Dark status bar icons on Meizu Flyme; false on other systems.
     */
    public static boolean setFlymeStatusBarTextMode(Context context, boolean dark) {
        Window window = ((Activity) context).getWindow();
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Both fields are looked up by reflection. When either is missing or any later step
            // throws, the catch returns false before setAttributes runs, so the window stays
            // unchanged.
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Paints the status bar with the colour resource; dark = dark icons on a light bar.
     */
    public static void setStatusBarMode(Context context, boolean dark, int colorId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        // The translucent flag must be cleared and the bar-backgrounds flag added, or the window
        // does not draw the colour passed to setStatusBarColor.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(context, colorId));
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}

package com.cyremex.weareouting.util;

/**
 * Lets an order action run once per tap: callers act only when isSingle() is false.
 */
public class SingleClick {

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    /**
     * True for a repeated tap within a second of the last accepted one.
     */
    public static boolean isSingle() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}

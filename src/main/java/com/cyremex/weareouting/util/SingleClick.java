package com.cyremex.weareouting.util;

/**
 * Lets an order action run once per tap: callers act only when isSingle() is false.
 */
public class SingleClick {

    /**
     * True for a repeated tap within a second of the last accepted one.
     */
    public static boolean isSingle() {
        return ClickUtil.isFastClick();
    }
}

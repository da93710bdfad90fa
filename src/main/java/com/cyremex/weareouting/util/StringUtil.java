package com.cyremex.weareouting.util;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * String checks of both app versions; number and phone checks are StringUnit's.
 */
public class StringUtil {

    public static boolean isNotEmpty(Object obj, boolean trim) {
        if (obj == null) {
            return false;
        }
        String s = trim ? obj.toString().trim() : obj.toString();
        return s.length() > 0;
    }

    public static String getTrimedString(String s) {
        return s == null ? "" : s.trim();
    }

    /**
     * The string without any blank characters.
     */
    public static String getNoBlankString(String s) {
        return s == null ? "" : s.replaceAll("\\s", "");
    }

    /**
     * True when the path names an existing file.
     */
    public static boolean isFilePath(String path) {
        return isNotEmpty(path, true) && new File(path).isFile();
    }

    public static boolean isPhone(String phone) {
        return phone != null && StringUnit.isMobilePhone(phone);
    }

    /**
     * Hides the middle four digits of a phone number: 13812345678 gives 138****5678. Other text is
     * returned unchanged.
     */
    public static String farmatPhone(String phone) {
        if (!isPhone(phone)) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * True for a full "yyyy-MM-dd HH:mm:ss" date and time.
     */
    public static boolean isDateTime(String s) {
        if (s == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        return format.parse(s, position) != null && position.getIndex() == s.length();
    }

    public static boolean isNumeric(String s) {
        return s != null && StringUnit.isNumeric(s);
    }
}

/*
 * Checks strings against regular expressions: either digits with at most one interior decimal
 * point, or an 11-digit mobile number that starts with 1 and then a digit from 3 to 9.
 */
package com.cyremex.weareouting.util;

import java.util.regex.Pattern;

public class StringUnit {

    /*
    * 判断字符串是不是数字，带小数点也算是数字
    */
    public static boolean isNumeric(String s){
        Pattern pattern = Pattern.compile("[0-9]*");
        if (s.indexOf(".")>0){
            if(s.indexOf(".")!=s.lastIndexOf("."))
                return false;
            // "1." splits into one part and is rejected, while "1.5" becomes "15" and passes.
            if (s.split("\\.").length!=2){
                return false;
            }
            return pattern.matcher(s.replace(".","")).matches();
        }else {
            return pattern.matcher(s).matches();
        }
    }
    /*
    * 判断是否是手机号  国内手机号
    */
    public static boolean isMobilePhone(String mobilePhone){
        String regEx = "1(3|4|5|6|7|8|9)\\d{9}";
        Pattern pattern = Pattern.compile(regEx);
        return pattern.matcher(mobilePhone).matches();
    }
}

/*
 * Static text helpers: a Base64 character-set check, UTF-8 URL encoding and decoding, and turning
 * emoji ImageSpans back into text. convertToMsg passes each span's source to convertUnicode, puts
 * the result in place of the span's range, then clears all spans.
 */
package com.cyremex.weareouting.util;

import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class Utils {

    /**
     * Base64格式判断
     */
    public static boolean isBase64(String str) {
        if (str == null || str.trim().length() == 0) {
            return false;
        } else {
            int len = str.length();
            // Base64 output comes in 4-character groups, so a length of 10, for example, is
            // rejected before any character is scanned.
            if (len % 4 != 0) {// 判断是不是4的倍数
                return false;
            }

            char[] strArr = str.toCharArray();
            for (char strs : strArr) {
                // 判断是不是, a~z A~Z 0~9 + / =
                if (!((strs >= 'a' && strs <= 'z') || (strs >= 'A' && strs <= 'Z') || (strs >= '0' && strs <= '9') || strs == '+' || strs == '/' || strs == '=')) {
                    return false;
                }
            }

        }

        return true;
    }

    public static String stringToUtf8(String url) {
        String str=null;
        try {
            // Spaces become '+' and reserved characters become %XX escapes of their UTF-8 bytes;
            // null is returned if the encoding fails.
            str= URLEncoder.encode(url,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
    public static String utf8ToString(String url) {
        String str=null;
        try {
            str= URLDecoder.decode(url,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
    /**
     * 把消息中的图片表情对应的unicode码 转换为 普通表情文字
     */
    public static String convertToMsg(CharSequence cs){
        SpannableStringBuilder ssb = new SpannableStringBuilder(cs);
        ImageSpan[] spans = ssb.getSpans(0, cs.length(), ImageSpan.class);
        for(int i = 0;i< spans.length;i++){
            ImageSpan likeSpan = spans[i];
            String unicode = likeSpan.getSource();
            // Positions are read on each pass because earlier replacements shift the later text in
            // the builder.
            int start = ssb.getSpanStart(likeSpan);
            int end = ssb.getSpanEnd(likeSpan);
            if(unicode.contains("[")){
                ssb.replace(start,end,convertUnicode(unicode));
            }
        }
        ssb.clearSpans();
        return ssb.toString();
    }

    /**
     * 将unicode码 转换为 普通表情文字
     */
    private static String convertUnicode(String convertStr){
        // Strips the enclosing brackets: "[263a]" gives "263a", which is under six characters, so
        // it is parsed as one hex code point.
        String unicode = convertStr.substring(1,convertStr.length() - 1);
        if(unicode.length() < 6){
            return new String(Character.toChars(Integer.parseInt(unicode,16)));
        }
        // Longer codes hold two hex code points joined by '_', such as "[1f1e8_1f1f3]"; each may
        // need a surrogate pair, so the result array is sized from both lengths.
        String[] unicodeStrs = unicode.split("_");
        char[] unicodeChar1 = Character.toChars(Integer.parseInt(unicodeStrs[0],16));
        char[] unicodeChar2 = Character.toChars(Integer.parseInt(unicodeStrs[1],16));
        char[] result = new char[unicodeChar1.length + unicodeChar2.length];
        for(int i = 0;i < unicodeChar1.length;i++){
            result[i] = unicodeChar1[i];
        }
        for(int i = unicodeChar1.length;i < result.length;i++){
            result[i] = unicodeChar2[i - unicodeChar1.length];
        }
        return new String(result);
    }
}

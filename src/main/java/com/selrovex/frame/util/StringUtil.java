/*
 * Null-tolerant helpers for checking, converting and formatting strings, plus two regex checks and
 * a TextView marquee setup. The conversions never throw on bad input; they fall back to 0, "0",
 * false or "" instead. Both patterns are compiled once as static fields and shared by every call.
 */
package com.selrovex.frame.util;

import android.text.TextUtils;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 字符串相关的工具方法
 */
public class StringUtil {

    //手机号：11位，以1开头
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    //短信验证码：4到6位数字
    private static final Pattern VALIDATE_CODE = Pattern.compile("^\\d{4,6}$");

    /**
     * null或""时为true
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * null转为""，其他用String.valueOf，不会返回null
     */
    public static String toString(Object o) {
        if (o == null) return "";
        return String.valueOf(o);
    }

    /**
     * 数字或数字文本转为int，"5.0"也能转换；null或无法转换时为0
     */
    public static int toInt(Object o) {
        if (o == null) return 0;
        // intValue truncates toward zero, e.g. 3.9 gives 3.
        if (o instanceof Number) return ((Number) o).intValue();
        String s = o.toString().trim();
        if (s.length() == 0) return 0;
        try {
            // Fast path for plain integers; anything else, such as "5.0" or "1e3", goes on to
            // BigDecimal.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            try {
                // intValue drops the fraction, so "5.9" gives 5.
                return new BigDecimal(s).intValue();
            } catch (NumberFormatException e1) {
                return 0;
            }
        }
    }

    /**
     * null或无法转换时为0
     */
    public static double toDouble(Object o) {
        if (o == null) return 0;
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            // Double.parseDouble also accepts forms such as "NaN" and "1e3".
            return Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Boolean.TRUE或文本"true"(不区分大小写)为true
     */
    public static boolean toBoolean(Object o) {
        if (o == null) return false;
        if (o instanceof Boolean) return (Boolean) o;
        // Any other value, such as "yes" or the number 1, yields false.
        return "true".equalsIgnoreCase(o.toString().trim());
    }

    /**
     * 数字文本转为整数文本，"12.0"转为"12"；空或无法转换时为"0"
     */
    public static String toIntString(String s) {
        if (isEmpty(s)) return "0";
        try {
            // toBigInteger truncates toward zero, so "-3.7" gives "-3", and large values keep all
            // their digits.
            return new BigDecimal(s.trim()).toBigInteger().toString();
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    /**
     * 拼接字符串
     */
    public static String append(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // String.valueOf renders a null part as "null", unlike toString above.
            sb.append(String.valueOf(part));
        }
        return sb.toString();
    }

    /**
     * 请求体中QD字段的值，由Base64的请求内容生成，原样返回(服务端按Base64解析)
     */
    public static String getQD(String base64Payload) {
        return base64Payload;
    }

    /**
     * 是否为手机号
     */
    public static boolean isPhone(String s) {
        // matches() requires the whole string to match, so spaces or a leading "+" fail.
        return s != null && PHONE.matcher(s).matches();
    }

    /**
     * 是否为正确格式的短信验证码
     */
    public static boolean isValideValidateCode(String s) {
        return s != null && VALIDATE_CODE.matcher(s).matches();
    }

    /**
     * 保留前keepHead位和后keepTail位，中间用*代替
     */
    public static String showStar(String s, int keepHead, int keepTail) {
        // Strings no longer than the kept parts come back unchanged; e.g. "13812345678" with 3 and
        // 4 gives "138****5678".
        if (s == null || s.length() <= keepHead + keepTail) return s;
        StringBuilder sb = new StringBuilder(s.substring(0, keepHead));
        for (int i = keepHead; i < s.length() - keepTail; i++) {
            sb.append('*');
        }
        sb.append(s.substring(s.length() - keepTail));
        return sb.toString();
    }

    /**
     * 设置文字并跑马灯滚动
     */
    public static void setTextMarquee(TextView tv, String text) {
        tv.setText(text);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without end.
        tv.setMarqueeRepeatLimit(-1);
        tv.setFocusable(true);
        tv.setFocusableInTouchMode(true);
        // A marquee only scrolls while the view is selected, which this line sets.
        tv.setSelected(true);
    }
}

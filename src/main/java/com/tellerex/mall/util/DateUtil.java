package com.tellerex.mall.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    /** Parses text with pattern, e.g. "yyyy-MM-dd HH:mm:ss"; null when it does not match. */
    public static Date formatString2Date(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}

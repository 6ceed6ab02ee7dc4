package com.dorratec.unicorn.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class DateUtils {

    /**
     * @param pattern a SimpleDateFormat pattern, e.g. "yyyyMMddHHmmss"
     * @return the current time in that pattern
     */
    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}

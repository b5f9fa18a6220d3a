package com.zenbefen.android.community.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns times (epoch milliseconds) into texts.
 */
public class DataConvertUtil {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * How long ago millis was: "刚刚" within a minute, "N分钟前" within an hour, "N小时前" within a
     * day; older (or future) times are formatted with pattern.
     */
    public static String getRefrshTime(long millis, String pattern) {
        long ago = System.currentTimeMillis() - millis;
        // A future time and anything a day or older get the full formatted date.
        if (ago < 0 || ago >= DAY) {
            return timestampToString(millis, pattern);
        }
        if (ago < MINUTE) {
            return "刚刚";
        }
        if (ago < HOUR) {
            // Whole minutes, rounded down: 119 seconds ago gives "1分钟前".
            return ago / MINUTE + "分钟前";
        }
        return ago / HOUR + "小时前";
    }

    /**
     * millis formatted with a SimpleDateFormat pattern, e.g. "yyyy-MM-dd".
     */
    public static String timestampToString(long millis, String pattern) {
        // A new SimpleDateFormat per call, since that class is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}

/*
 * Checks elapsed time against System.currentTimeMillis and formats the current time.
 */
package com.zz.sdk.framework.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具.
 */
public class TimeUtils {

    /** Whether at least interval ms have passed since last (a last of 0 is always expired). */
    public static boolean isExpired(long last, long interval) {
        // Example: with last 1000, interval 500 and now 1500, the result is true, since exactly
        // reaching the interval counts as expired. A last value in the future gives false until
        // that time is reached.
        return System.currentTimeMillis() - last >= interval;
    }

    public static boolean isTimeElapsed(long last, long interval) {
        return isExpired(last, interval);
    }

    public static String formatNow(String pattern) {
        // A new SimpleDateFormat per call means concurrent callers share no formatter; Locale.US
        // keeps digits and names fixed whatever the device locale.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}

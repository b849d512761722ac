package com.garrilin.streannott.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats epoch milliseconds for display in the device's time zone and locale, and converts hours
 * to milliseconds.
 */
public class DateTimeParser {

    private static final long HOUR_IN_MILLIS = 60L * 60L * 1000L;

    public static long hours(int hours) {
        return hours * HOUR_IN_MILLIS;
    }

    public static long milisecondsFromHours(int hours) {
        return hours(hours);
    }

    /**
     * e.g. "2019-03-20"
     */
    public static String parseStartTimeyyyyMMdd(long time) {
        return format("yyyy-MM-dd", time);
    }

    /**
     * e.g. "2019-03-20 08:30 PM"
     */
    public static String parseStartTimeyyyyMMddHHmmAMPM(long time) {
        return format("yyyy-MM-dd hh:mm a", time);
    }

    /**
     * e.g. "08:30 PM"
     */
    public static String parseStartTimeHHmmAMPM(long time) {
        return format("hh:mm a", time);
    }

    /**
     * e.g. "Wed, Mar 20"
     */
    public static String parseStartTimeEEEMMMdd(long time) {
        return format("EEE, MMM dd", time);
    }

    /**
     * e.g. "Wednesday, March 20"
     */
    public static String parseStartTimeEEEEMMMMdd(long time) {
        return format("EEEE, MMMM dd", time);
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}

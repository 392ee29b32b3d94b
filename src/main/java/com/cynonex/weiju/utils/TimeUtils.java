package com.cynonex.weiju.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time arithmetic and display in local time. Record times are Unix seconds, and so are the
 * arguments of the formatters and of isSameDay.
 */
public class TimeUtils {

    /** 2015-03-08 */
    public static String formatDate(long seconds) {
        return format("yyyy-MM-dd", seconds);
    }

    /** 14:05 */
    public static String formatTime(long seconds) {
        return format("HH:mm", seconds);
    }

    /** 2015-03-08 14:05 */
    public static String formatFullTime(long seconds) {
        return format("yyyy-MM-dd HH:mm", seconds);
    }

    /** 2015-03-01 ~ 2015-03-31 */
    public static String formatDateRange(long startSeconds, long endSeconds) {
        return formatDate(startSeconds) + " ~ " + formatDate(endSeconds);
    }

    /** A call length: 0:45, 12:03, 1:02:03. */
    public static String formatDuration(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%d:%02d", m, s);
    }

    /** Whether both times fall on the same local calendar day. */
    public static boolean isSameDay(long seconds1, long seconds2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(seconds1 * 1000L);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(seconds2 * 1000L);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** Local time to epoch milliseconds; month is 1 to 12. */
    public static long toMillis(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        return c.getTimeInMillis();
    }

    /** Number of days of the month (1 to 12) in that year. */
    public static int getDaysOfMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    private static String format(String pattern, long seconds) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000L));
    }
}

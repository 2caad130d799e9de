/*
 * Formats timestamps and durations as Chinese-labelled text and counts distinct or consecutive
 * active days from a set of timestamps. Date formats use the default time zone, while span and
 * duration formats use UTC. Day counting measures whole 24-hour steps back from today's local
 * 23:59:59.
 */
package com.miui.mitag.pushup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;

public class DateUtils {
    public static final long ONE_SECOND_IN_MILLS = 1000L;
    public static final long ONE_MINUTE_IN_MILLS = 60 * ONE_SECOND_IN_MILLS;
    public static final long ONE_HOUR_IN_MILLS = 60 * ONE_MINUTE_IN_MILLS;
    public static final long ONE_DAY_IN_MILLS = 24 * ONE_HOUR_IN_MILLS;
    public static final long ONE_WEEK_IN_MILLS = 7 * ONE_DAY_IN_MILLS;
    /**
     * Fixed approximations: a month is always 30 days and a year 365 days.
     */
    public static final long ONE_MONTH_IN_MILLS = 30 * ONE_DAY_IN_MILLS;
    public static final long ONE_YEAR_IN_MILLS = 365 * ONE_DAY_IN_MILLS;

    private static final SimpleDateFormat sDateFormatSimple = new SimpleDateFormat("HH:mm\nMM月dd日");
    private static final SimpleDateFormat sDateFormatVerbose = new SimpleDateFormat("HH:mm\nMM月dd日\nyyyy年");

    private static final SimpleDateFormat sTimeSpanFormat1 = new SimpleDateFormat("mm分ss秒");
    private static final SimpleDateFormat sTimeSpanFormat2 = new SimpleDateFormat("HH时mm分");
    private static final SimpleDateFormat sTimeSpanFormat3 = new SimpleDateFormat("天HH时mm分");

    private static final SimpleDateFormat sDurationFormat = new SimpleDateFormat("mm:ss");

    private static final SimpleDateFormat sDurationFormatSimple = new SimpleDateFormat("ss秒");
    private static final SimpleDateFormat sDurationFormatVerbose = new SimpleDateFormat("mm分ss秒");

    // Durations are counted from 1970-01-01 00:00 UTC, so they are read in UTC, not local time.
    static {
        for (SimpleDateFormat format : new SimpleDateFormat[] {sTimeSpanFormat1, sTimeSpanFormat2,
                sTimeSpanFormat3, sDurationFormat, sDurationFormatSimple, sDurationFormatVerbose}) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }

    /**
     * Years are compared in the default time zone. A timestamp in the current year gives the time,
     * then month and day, on two lines; otherwise a third line adds the year.
     */
    public static String getFormatDate(long dateInMills) {
        Calendar calNow = Calendar.getInstance();
        int yearNow = calNow.get(Calendar.YEAR);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateInMills);
        int year = cal.get(Calendar.YEAR);

        return year == yearNow ? sDateFormatSimple.format(new Date(dateInMills))
                : sDateFormatVerbose.format(new Date(dateInMills));
    }

    /**
     * Only minutes and seconds are shown, so hours do not appear: 3,725,000 ms (1 h 2 min 5 s)
     * prints 02:05.
     */
    public static String getFormatDuration(long timeInMills) {
        return sDurationFormat.format(new Date(timeInMills));
    }

    /**
     * Under 60 seconds only seconds print, so 45 gives 45秒. From 60 on, minutes are added, so 75
     * gives 01分15秒.
     */
    public static String getFormatSeconds(long timeInSeconds) {
        return timeInSeconds < 60 ? sDurationFormatSimple.format(new Date(ONE_SECOND_IN_MILLS * timeInSeconds))
                : sDurationFormatVerbose.format(new Date(ONE_SECOND_IN_MILLS * timeInSeconds));
    }

    /**
     * Chosen by size: under an hour mm分ss秒, under a day HH时mm分, otherwise a two-digit day count
     * before 天HH时mm分. For example, 90,061,000 ms (1 d 1 h 1 min 1 s) gives 01天01时01分.
     */
    public static String getFormatTimeSpan(long timeInMills) {
        return timeInMills < ONE_HOUR_IN_MILLS ? sTimeSpanFormat1.format(new Date(timeInMills))
                : timeInMills < ONE_DAY_IN_MILLS ? sTimeSpanFormat2.format(new Date(timeInMills))
                : String.format("%02d", timeInMills / ONE_DAY_IN_MILLS) + sTimeSpanFormat3.format(new Date(timeInMills));
    }

    /**
     * Returns today's local 23:59:59. The milliseconds field is not set, so it keeps the current
     * millisecond from Calendar.getInstance().
     */
    private static long getTodayInMills() {
        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(System.currentTimeMillis());

        Calendar calToday = Calendar.getInstance();
        calToday.set(calNow.get(Calendar.YEAR), calNow.get(Calendar.MONTH),
                calNow.get(Calendar.DATE), 23, 59, 59);
        return calToday.getTimeInMillis();
    }

    /**
     * True only when the time lies within the 24 hours before today's end. Times at or after
     * today's end are false.
     */
    public static boolean isToday(long timeInMills) {
        final long todayInMills = getTodayInMills();
        return todayInMills > timeInMills
                && todayInMills - timeInMills < ONE_DAY_IN_MILLS;
    }

    /**
     * Counts distinct whole-day steps back from today's end, so several timestamps on one local
     * day count once. A time today gives 0, and 22:00 yesterday gives 1.
     */
    public static int getDays(HashSet<Long> dateInMillsSet) {
        final long todayInMills = getTodayInMills();
        HashSet<Integer> dayIntervals = new HashSet<Integer>();
        for (long dateInMills : dateInMillsSet) {
            int dayInterval = (int) ((todayInMills - dateInMills) / ONE_DAY_IN_MILLS);
            dayIntervals.add(dayInterval);
        }
        return dayIntervals.size();
    }

    public static int getContinuousDays(HashSet<Long> dateInMillsSet) {
        final long todayInMills = getTodayInMills();
        HashSet<Integer> dayIntervals = new HashSet<Integer>();
        for (long dateInMills : dateInMillsSet) {
            int dayInterval = (int) ((todayInMills - dateInMills) / ONE_DAY_IN_MILLS);
            dayIntervals.add(dayInterval);
        }
        // Counts the unbroken run of intervals 1, 2, 3… and adds one if today (0) is present.
        // {0,1,2,4} gives 2 + 1 = 3, and {1,2} gives 2 without today.
        int daysCount = 0;
        for (int dayInterval = 1; dayIntervals
                .contains(dayInterval); dayInterval++, daysCount++) {
            // nothing
        }
        if (dayIntervals.contains(0)) {
            daysCount++;
        }
        return daysCount;
    }
}

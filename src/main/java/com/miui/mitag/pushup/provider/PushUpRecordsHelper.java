/*
 * Reads and writes push-up records through a ContentResolver at Records.CONTENT_URI. Query methods
 * request Records.PROJECTION and read columns by the Records.INDEX_ positions. They turn rows into
 * RecordItem values, fold them into a RecordStat, or format them as text, and each closes its
 * cursor in a finally block. Empty results give null from getBestRecordItem, an all-zero
 * RecordStat, and an empty string from dumpRecordItems.
 */
package com.miui.mitag.pushup.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.miui.mitag.pushup.DateUtils;
import com.miui.mitag.pushup.provider.PushUpDbHelper.Records;

import java.util.HashSet;

public class PushUpRecordsHelper {

    /**
     * Record item held by provider
     */
    public static class RecordItem {
        public long date;
        public int count;
        public long duration;

        public String toString() {
            return String.format("DATE: %s;\tCOUNT: %d;\tDURATION: %s",
                    DateUtils.getFormatDate(date),
                    count,
                    DateUtils.getFormatDuration(duration)
            );
        }
    }

    /**
     * Records stats upon {@link RecordItem}
     */
    public static class RecordStat {

        public int countToday;
        public int countPerDay;
        public int countTotal;
        public long durationTotal;
        /**
         * daySpan comes from DateUtils.getContinuousDays over the record dates, and countPerDay is
         * an integer average.
         */
        public int daySpan;

        public String toString() {
            return String.format("COUNT_TODAY: %d;\tCOUNT_PER_DAY: %d;\t"
                    + "COUNT_TOTAL: %d;\tDURATION_TOTAL: %s;\tTIME_SPAN: %d Days",
                    countToday,
                    countPerDay,
                    countTotal,
                    DateUtils.getFormatDuration(durationTotal),
                    daySpan
            );
        }

    }

    /**
     * Insert a new {@link com.miui.mitag.pushup.provider.PushUpRecordsHelper.RecordItem}
     * into provider.
     */
    public static boolean insertRecordItem(ContentResolver resolver, int count, long duration) {
        // Returns true when the resolver hands back a Uri for the new row, and false when insert
        // returns null.
        final ContentValues values = new ContentValues();
        values.put(Records.COUNT, count);
        values.put(Records.DURATION, duration);
        final Uri uri = resolver.insert(Records.CONTENT_URI, values);
        return uri != null;
    }

    /**
     * Get {@link com.miui.mitag.pushup.provider.PushUpRecordsHelper.RecordItem} from a cursor.
     */
    public static RecordItem getRecordItemFromCursor(Cursor cursor) {
        // The cursor must already sit on a row whose columns follow PROJECTION order. Any
        // exception while reading, such as from an unpositioned cursor or a missing column, yields
        // null instead of a partly filled item.
        RecordItem item = new RecordItem();
        try {
            item.date = cursor.getLong(Records.INDEX_DATE);
            item.count = cursor.getInt(Records.INDEX_COUNT);
            item.duration = cursor.getLong(Records.INDEX_DURATION);
        } catch (Exception e) {
            item = null;
        }

        return item;
    }

    /**
     * Get the best {@link com.miui.mitag.pushup.provider.PushUpRecordsHelper.RecordItem} in
     * descent order by {@link com.miui.mitag.pushup.provider.PushUpRecordsHelper.RecordItem#count}
     * and ascent order by {@link com.miui.mitag.pushup.provider.PushUpRecordsHelper.RecordItem#duration}.
     */
    public static RecordItem getBestRecordItem(ContentResolver resolver) {
        // Sorting by count descending, then duration ascending, puts the best row first. Of (30,
        // 60s), (30, 45s) and (20, 10s) it picks (30, 45s): the higher count wins and the shorter
        // time breaks the tie.
        Cursor cursor = resolver.query(Records.CONTENT_URI, Records.PROJECTION, null, null,
                Records.COUNT + " DESC" + ", " + Records.DURATION + " ASC");

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The item is fully read before the finally block closes the cursor.
                    return getRecordItemFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Get things stats about {@link com.miui.mitag.pushup.provider.PushUpRecordsHelper.RecordItem}.
     *
     * @return {@link com.miui.mitag.pushup.provider.PushUpRecordsHelper.RecordStat}
     */
    public static RecordStat getRecordStats(ContentResolver resolver) {
        RecordStat stat = new RecordStat();
        // Fields start at zero and stay so when the cursor is null or empty.
        stat.countToday = 0;
        stat.countPerDay = 0;
        stat.countTotal = 0;
        stat.durationTotal = 0;
        stat.daySpan = 0;

        Cursor cursor = resolver.query(
                Records.CONTENT_URI,
                Records.PROJECTION,
                null,
                null,
                null);

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    // Dates are collected as raw millisecond values, so only rows with identical
                    // timestamps collapse in the set; grouping into days is left to DateUtils.
                    HashSet<Long> dates = new HashSet<>();
                    while (cursor.moveToNext()) {
                        long dateInMills = cursor.getLong(Records.INDEX_DATE);
                        dates.add(dateInMills);

                        int count = cursor.getInt(Records.INDEX_COUNT);
                        stat.countTotal += count;
                        stat.durationTotal += cursor.getLong(Records.INDEX_DURATION);

                        // Only today's counts go to countToday, while every row adds to countTotal
                        // and durationTotal.
                        if (DateUtils.isToday(dateInMills)) {
                            stat.countToday += count;
                        }
                    }

                    stat.daySpan = DateUtils.getContinuousDays(dates);
                    int dayCount = DateUtils.getDays(dates);
                    // Integer division with a floor of one day: 95 push-ups over 3 days gives 31,
                    // and a day count of 0 divides by 1 rather than throwing.
                    stat.countPerDay = stat.countTotal / Math.max(dayCount, 1);
                }
            } finally {
                cursor.close();
            }
        }

        return stat;
    }

    /**
     * Dump all {@link com.miui.mitag.pushup.provider.PushUpRecordsHelper.RecordItem} in
     * provider.
     *
     * @return Formatted records represent in text format.
     */
    public static String dumpRecordItems(ContentResolver resolver) {
        StringBuilder recordItems = new StringBuilder();
        Cursor cursor = resolver.query(
                Records.CONTENT_URI,
                Records.PROJECTION,
                null,
                null,
                Records.DATE + " DESC");

        if (cursor != null) {
            try {
                // The begin and end banners are written only when rows exist, so an empty table
                // yields an empty string, which the test's clean-database check depends on.
                if (cursor.getCount()  > 0) {
                    recordItems.append("=====================Record begin=======================\n");
                }
                while (cursor.moveToNext()) {
                    // Rows arrive newest date first and are formatted one RecordItem line each.
                    RecordItem item = new RecordItem();
                    item.date = cursor.getLong(Records.INDEX_DATE);
                    item.count = cursor.getInt(Records.INDEX_COUNT);
                    item.duration = cursor.getLong(Records.INDEX_DURATION);
                    recordItems.append(item.toString()).append('\n');
                }
                if (cursor.getCount() > 0) {
                    recordItems.append("======================Record end========================\n");
                }
            } finally {
                cursor.close();
            }
        }

        return recordItems.toString();
    }

}

/*
 * Runs a scripted self-check of the records content provider through a ContentResolver, logging
 * the first failing step and stopping there. Both scenarios start by deleting every row and
 * confirming the dump is empty, so running them wipes stored records. The first scenario drives
 * insert, query, update and delete by matching on the count column. The second inserts twelve rows
 * at staggered future dates and logs the dump, best record and stats built by PushUpRecordsHelper.
 */
package com.miui.mitag.pushup.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.mitag.pushup.Logger;
import com.miui.mitag.pushup.provider.PushUpDbHelper.Records;

import java.util.Random;

/**
 * Test fixtures
 */
public class PushUpProviderTest {

    private static final String TAG = "PushUpProviderTest";

    public static void test(ContentResolver resolver) {
        if (!testFirstTime(resolver)) {
            Logger.w(TAG, "testFirstTime failed!");
            return;
        }

        if (!testRangeQuery(resolver)) {
            Logger.w(TAG, "testRangeQuery failed!");
            return;
        }

        Logger.d(TAG, "test pass!");
    }

    private static boolean testFirstTime(ContentResolver resolver) {
        if (!testCleanDb(resolver)) {
            return false;
        }

        if (testInsert(resolver, 10) == 0) {
            Logger.w(TAG, "testInsert failed!");
            return false;
        }

        if (testQuery(resolver, 10) == 0) {
            Logger.w(TAG, "testQuery failed!");
            return false;
        }

        // At this point no row has count 20, so the step fails if the delete reports one row
        // removed.
        if (testDelete(resolver, 20) == 1) {
            Logger.w(TAG, "testDelete failed!");
            return false;
        }

        // The update turns the count-10 row into count 20, which the following delete needs to
        // find; swapping these two steps would make that delete return 0.
        if (testUpdate(resolver, 10, 20) == 0) {
            Logger.w(TAG, "testUpdate failed!");
            return false;
        }

        if (testDelete(resolver, 20) == 0) {
            Logger.w(TAG, "testDelete failed!");
            return false;
        }

        return true;
    }

    private static boolean testRangeQuery(ContentResolver resolver) {
        if (!testCleanDb(resolver)) {
            return false;
        }

        long now = System.currentTimeMillis();

        long nextHour = now + 1 * 3600 * 1000;
        long nextTenHour = now + 10 * 3600 * 1000;

        // Each offset is added to the one-hour or ten-hour base, giving pairs of rows a day, a
        // week, two weeks, a month and a year out.
        long nextDay = nextHour + 1 * 24 * 3600 * 1000;
        long nextTenDay = nextTenHour + 1 * 24 * 3600 * 1000;

        long nextWeek = nextHour + 7 * 24 * 3600 * 1000;
        long nextTenWeek = nextTenHour + 7 * 24 * 3600 * 1000;
        long next2Week = nextHour + 2 * 7 * 24 * 3600 * 1000;
        long next2TenWeek = nextTenHour + 2 * 7 * 24 * 3600 * 1000;

        // The L suffix keeps this product in long: 30 days is 2,592,000,000 ms, above the int
        // maximum of 2,147,483,647, while the week and two-week products (1,209,600,000 at most)
        // still fit in int.
        long nextMonth = nextHour + 30 * 24 * 3600 * 1000L;
        long nextTenMonth = nextTenHour + 30 * 24 * 3600 * 1000L;
        long nextYear = nextHour + 365 * 24 * 3600 * 1000L;
        long nextTenYear = nextTenHour + 365 * 24 * 3600 * 1000L;

        long[] dates = new long[]{
                nextHour, nextTenHour,
                nextDay, nextTenDay,
                nextWeek, nextTenWeek,
                next2Week, next2TenWeek,
                nextMonth, nextTenMonth,
                nextYear, nextTenYear
        };

        // Every one of the twelve dates must yield a row Uri; a null Uri counts as a failed
        // insert.
        int insertCount = testInserts(resolver, dates);
        if (insertCount != dates.length) {
            Logger.w(TAG, "testInsertDates failed!");
            return false;
        }

        Logger.d(TAG, PushUpRecordsHelper.dumpRecordItems(resolver));
        Logger.d(TAG, PushUpRecordsHelper.getBestRecordItem(resolver).toString());
        Logger.d(TAG, PushUpRecordsHelper.getRecordStats(resolver).toString());
        return true;
    }

    private static boolean testCleanDb(ContentResolver resolver) {
        resolver.delete(Records.CONTENT_URI, null, null);

        String amountStr = PushUpRecordsHelper.dumpRecordItems(resolver);
        // dumpRecordItems returns an empty string when no rows come back, so any text here means
        // the delete left rows behind.
        if (!TextUtils.isEmpty(amountStr)) {
            Logger.d(TAG, amountStr);
            Logger.w(TAG, "testCleanDb failed!");
            return false;
        }

        return true;
    }

    private static int testInserts(ContentResolver resolver, long[] dates) {
        // The fixed seed 100 makes the counts (0 to 99) and durations (0 to 199,000 in steps of
        // 1000) repeat on every run.
        Random random = new Random(100);
        int total = 0;
        for (long date : dates) {
            ContentValues values = new ContentValues();
            values.put(Records.DATE, date);
            values.put(Records.COUNT, random.nextInt(100));
            values.put(Records.DURATION, random.nextInt(200) * 1000);

            Uri uri = resolver.insert(Records.CONTENT_URI, values);
            total += uri == null ? 0 : 1;
        }
        return total;
    }

    private static int testInsert(ContentResolver resolver, int data) {
        ContentValues values = new ContentValues();
        values.put(Records.COUNT, data);
        values.put(Records.DURATION, data);

        Uri uri = resolver.insert(Records.CONTENT_URI, values);
        return uri == null ? 0 : 1;
    }

    /**
     * Returns how many rows have the given count, or 0 when the resolver returns no cursor; the
     * cursor is closed in finally even if getCount throws.
     */
    private static int testQuery(ContentResolver resolver, int data) {
        Cursor cursor = resolver.query(Records.CONTENT_URI, new String[]{Records.DATE,
                Records.COUNT, Records.DURATION}, Records.COUNT + "=?", new String[]{String.valueOf(data)},
                null);

        int recordCount = 0;
        if (cursor != null) {
            try {
                recordCount = cursor.getCount();
            } finally {
                cursor.close();
            }
        }

        return recordCount;
    }

    private static int testUpdate(ContentResolver resolver, int originData, int newData) {
        ContentValues values = new ContentValues();
        values.put(Records.COUNT, newData);
        values.put(Records.DURATION, newData);

        // Returns the number of rows changed from originData to newData in both count and
        // duration.
        return resolver.update(Records.CONTENT_URI, values,
                Records.COUNT + "=?", new String[]{String.valueOf(originData)});
    }

    /**
     * Returns the number of rows whose count equals data.
     */
    private static int testDelete(ContentResolver resolver, int data) {
        return resolver.delete(
                Records.CONTENT_URI,
                Records.COUNT + "=?" ,
                new String[]{String.valueOf(data)});
    }

}

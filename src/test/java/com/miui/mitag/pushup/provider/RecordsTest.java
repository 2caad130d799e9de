/*
 * Robolectric tests of the push-up records content provider and of the screens that read it. Each
 * test starts from Host.setUp() and the application's ContentResolver. Some tests write rows
 * straight through the resolver with record(); others use PushUpRecordsHelper. They then open
 * PushUpActivity past its intro and switch to the records screen with records(). The assertions
 * cover insert, query, update and delete, MIME types and change notifications, the main screen's
 * totals, list rows and reloads, the empty state, the share intent, and the scroll position after
 * leaving and coming back.
 */
package com.miui.mitag.pushup.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.mitag.pushup.Host;
import com.miui.mitag.pushup.PrefUtils;
import com.miui.mitag.pushup.R;
import com.miui.mitag.pushup.provider.PushUpDbHelper.Records;
import com.miui.mitag.pushup.ui.PushUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /**
     * Resolver of the Robolectric application, fetched again before every test.
     */
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        Host.setUp();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Builds a row with only count and duration; leaving the date out lets the provider assign it,
     * which the first test bounds between its before and after clock readings.
     */
    private static ContentValues record(int count, long duration) {
        ContentValues values = new ContentValues();
        values.put(Records.COUNT, count);
        values.put(Records.DURATION, duration);
        return values;
    }

    /**
     * Reads the date column of the row at an item URI; the test fails if the query returns no row,
     * and try-with-resources closes the cursor.
     */
    private long date(Uri uri) {
        try (Cursor c = mResolver.query(uri, Records.PROJECTION, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(Records.INDEX_DATE);
        }
    }

    @Test
    public void providerInsertsQueriesUpdatesAndDeletesByTableAndByItem() {
        final List<Uri> changes = new ArrayList<>();
        // Observes only the exact table URI, since notifyForDescendants is false, and collects
        // every URI delivered; Host.idle() before counting lets pending deliveries arrive.
        mResolver.registerContentObserver(Records.CONTENT_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });

        // Taken before the insert, so the provider-assigned date must fall between this and the
        // clock read at the assertion.
        long before = System.currentTimeMillis();
        Uri first = mResolver.insert(Records.CONTENT_URI, record(10, 20000));
        ContentValues dated = record(30, 60000);
        dated.put(Records.DATE, 12345L);
        Uri second = mResolver.insert(Records.CONTENT_URI, dated);
        // Stripping the trailing "/id" must give back the table URI, e.g. CONTENT_URI/1 becomes
        // CONTENT_URI.
        assertEquals(Records.CONTENT_URI, Uri.parse(first.toString().replaceAll("/\\d+$", "")));
        assertTrue(date(first) >= before && date(first) <= System.currentTimeMillis());
        assertEquals(12345L, date(second));

        assertEquals(Records.CONTENT_TYPE, mResolver.getType(Records.CONTENT_URI));
        assertEquals(Records.CONTENT_ITEM_TYPE, mResolver.getType(first));

        // An item URI narrows the caller's selection to its row.
        assertEquals(0, mResolver.update(first, record(11, 1), Records.COUNT + "=?", new String[] {"30"}));
        // Without the extra selection, the item URI alone matches exactly its row.
        assertEquals(1, mResolver.update(first, record(11, 1), null, null));
        // Ordered by count ascending, the updated row (11) comes before the second row (30), so
        // the first cursor row must carry the first insert's id.
        try (Cursor c = mResolver.query(Records.CONTENT_URI, Records.PROJECTION, null, null,
                Records.COUNT + " ASC")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(11, c.getInt(Records.INDEX_COUNT));
            assertEquals(ContentUris.parseId(first), c.getLong(Records.INDEX_ID));
        }

        // After the item delete, the table-wide delete removes only the one row left.
        assertEquals(1, mResolver.delete(second, null, null));
        assertEquals(1, mResolver.delete(Records.CONTENT_URI, null, null));
        Host.idle();
        // All five changes arrive on the table URI, even those made through item URIs.
        assertEquals(5, changes.size());
        assertTrue(changes.stream().allMatch(Records.CONTENT_URI::equals));
    }

    @Test
    public void providerSelfCheckPasses() {
        // The provider's self-check reports success only by logging "test pass!" under its tag, so
        // the log is the only thing checked.
        PushUpProviderTest.test(mResolver);
        assertTrue(ShadowLog.getLogsForTag("PushUpProviderTest").stream()
                .anyMatch(log -> log.msg.equals("test pass!")));
    }

    /**
     * Calling isFirstTime first uses up the first-run flag, so the activity opens on the main
     * screen instead of the intro.
     */
    private PushUpActivity launchMain() {
        PrefUtils.isFirstTime(RuntimeEnvironment.getApplication());
        return Robolectric.setupActivity(PushUpActivity.class);
    }

    /**
     * Clicks the history button in the action bar's custom view, idles so the fragment change
     * commits, and returns whatever fragment now fills the container.
     */
    private static View records(PushUpActivity activity) {
        activity.getActionBar().getCustomView().findViewById(R.id.action_hist).performClick();
        Host.idle();
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void savedSetShowsInTheMainStatsAndTheRecordsList() {
        // Saved before launch so the main screen reads it when created.
        assertTrue(PushUpRecordsHelper.insertRecordItem(mResolver, 30, 90000));
        PushUpActivity activity = launchMain();
        View main = activity.findViewById(R.id.fragment_container);
        assertEquals("30 push-ups", text(main, R.id.count_today));
        assertEquals("30 push-ups", text(main, R.id.count_total));
        // 90000 ms shows as 1 minute 30 seconds.
        assertEquals("01分30秒", text(main, R.id.duration_total));
        // With all records on one day, the per-day figure equals the total.
        assertEquals("30 push-ups", text(main, R.id.count_per_day));

        View root = records(activity);
        assertEquals("30", text(root, R.id.count_total));
        assertEquals("1", text(root, R.id.day_span));
        ListView list = root.findViewById(R.id.list_view);
        // The adapter is set after an asynchronous load, so the test waits before reading the
        // list.
        Host.waitFor(() -> list.getAdapter() != null);
        assertEquals(View.GONE, root.findViewById(R.id.empty_image).getVisibility());
        // The holder header and footer stand around the one row.
        assertEquals(3, list.getAdapter().getCount());
        // Position 1 is the first data row, after the header.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("30 push-ups", text(row, R.id.count));
        assertEquals("01:30", text(row, R.id.duration));
        // 30 push-ups in 90 s gives 30 × 60 / 90 = 20 per minute.
        assertEquals("20 push-ups", text(row, R.id.count_per_minute));

        // A set saved while the list shows reloads it, newest first.
        PushUpRecordsHelper.insertRecordItem(mResolver, 12, 60000);
        // The list reloads on the insert; the count grows from 3 to 4, and the newest row takes
        // position 1.
        Host.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("12 push-ups", text(list.getAdapter().getView(1, null, list), R.id.count));

        // A set of under a second is rated as one second.
        PushUpRecordsHelper.insertRecordItem(mResolver, 2, 0);
        Host.waitFor(() -> list.getAdapter().getCount() == 5);
        // 2 push-ups over 0 ms, rated as 1 s, gives 2 × 60 = 120 per minute; as the newest row it
        // sits at position 1.
        assertEquals("120 push-ups", text(list.getAdapter().getView(1, null, list), R.id.count_per_minute));
    }

    @Test
    public void noRecordsShowTheEmptyStateWithShareDisabled() {
        View root = records(launchMain());
        // The empty state appears only after the asynchronous load, so the test waits for it.
        Host.waitFor(() -> root.findViewById(R.id.empty_image).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.list_view).getVisibility());
        assertFalse(root.findViewById(R.id.share).isEnabled());
    }

    @Test
    public void recordsShareSendsTheTotalsAndTheBestSet() {
        // The totals are 30 + 45 = 75, all on one day, so also 75 a day; the best set is the
        // larger count, 45, whatever its duration.
        PushUpRecordsHelper.insertRecordItem(mResolver, 30, 90000);
        PushUpRecordsHelper.insertRecordItem(mResolver, 45, 80000);
        PushUpActivity activity = launchMain();
        View root = records(activity);
        Host.waitFor(() -> root.findViewById(R.id.share).isEnabled());
        root.findViewById(R.id.share).performClick();

        // Sharing starts an ACTION_VIEW intent on a weibo scheme URI; the test decodes it and
        // turns '+' into spaces before comparing the text.
        Intent intent = org.robolectric.Shadows.shadowOf((Activity) activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("sinaweibo://sendweibo?content=PushUp: 75 push-ups in all, 75 a day, "
                + "1 days in a row, best set 45.", Uri.decode(intent.getDataString()).replace('+', ' '));
    }

    @Test
    public void theListKeepsItsScrollPosition() {
        // Twelve sets with ascending dates of 1000 to 12000 ms give enough rows to scroll and a
        // fixed order.
        for (int i = 1; i <= 12; i++) {
            ContentValues set = record(i, 60000);
            set.put(Records.DATE, 1000L * i);
            mResolver.insert(Records.CONTENT_URI, set);
        }
        PushUpActivity activity = launchMain();
        ListView list = records(activity).findViewById(R.id.list_view);
        Host.waitFor(() -> list.getAdapter() != null);
        // Puts row 6 at the top, then idles so the list lays out.
        list.setSelectionFromTop(6, 0);
        Host.idle();

        // Going back to main and opening the records again gives a new list, which must restore
        // first visible position 6.
        activity.onBackPressed();
        Host.idle();
        ListView again = records(activity).findViewById(R.id.list_view);
        Host.waitFor(() -> again.getAdapter() != null);
        assertEquals(6, again.getFirstVisiblePosition());
    }
}

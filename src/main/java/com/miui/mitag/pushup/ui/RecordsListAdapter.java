/*
 * Fills the records list from a cursor of push-up records, one row per record. newView inflates a
 * row layout. bindView caches that row's four text views in its tag, then writes the date, count,
 * duration and per-minute rate, reading each row through PushUpRecordsHelper.
 */
package com.miui.mitag.pushup.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.miui.mitag.pushup.DateUtils;
import com.miui.mitag.pushup.R;
import com.miui.mitag.pushup.provider.PushUpRecordsHelper;

public class RecordsListAdapter extends CursorAdapter {
    /**
     * Holds a row's text views so findViewById runs once per row view rather than on every bind.
     */
    public static final class RecordItemViewCache {
        public TextView dateView;
        public TextView durationView;
        public TextView countView;
        public TextView countPerMinuteView;

        public RecordItemViewCache(View view) {
            dateView = (TextView) view.findViewById(R.id.date);
            countView = (TextView) view.findViewById(R.id.count);
            durationView = (TextView) view.findViewById(R.id.duration);
            countPerMinuteView = (TextView) view.findViewById(R.id.count_per_minute);
        }
    }

    public RecordsListAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final Object tag = view.getTag();
        RecordItemViewCache cache;
        // A freshly inflated row has no cache in its tag, so one is built and stored; recycled
        // rows reuse theirs.
        if (!(tag instanceof RecordItemViewCache)) {
            cache = new RecordItemViewCache(view);
            view.setTag(cache);
        } else {
            cache = (RecordItemViewCache) tag;
        }
        // Reads the row the adapter has already moved the cursor to.
        final PushUpRecordsHelper.RecordItem recordItem = PushUpRecordsHelper.getRecordItemFromCursor(cursor);
        cache.dateView.setText(DateUtils.getFormatDate(recordItem.date));
        cache.countView.setText(context.getResources().getString(R.string.count_with_unit, recordItem.count));
        cache.durationView.setText(DateUtils.getFormatDuration(recordItem.duration));
        // Per-minute rate with integer division: duration is in ms, so 30 push-ups over 90000 ms
        // gives 30 * 60 / 90 = 20. A set of under a second counts as one second.
        cache.countPerMinuteView.setText(context.getResources().getString(R.string.count_with_unit, recordItem.count * 60 / Math.max(1, recordItem.duration / 1000)));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with no parent; the list attaches the returned view itself.
        return LayoutInflater.from(context).inflate(R.layout.record_item, null);
    }
}

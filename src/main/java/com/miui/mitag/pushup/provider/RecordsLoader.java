/*
 * Loads every record, newest date first, as a Cursor on a background thread and reloads whenever a
 * change is notified for the records Uri. The observer is registered when loading starts and
 * removed when loading stops or the loader is reset.
 */
package com.miui.mitag.pushup.provider;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.miui.mitag.pushup.provider.PushUpDbHelper.Records;

public class RecordsLoader extends AsyncTaskLoader<Cursor> {

    public RecordsLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // Passing false means only notifications for this exact Uri, not for row Uris under it,
        // trigger a reload.
        getContext().getContentResolver().registerContentObserver(
                Records.CONTENT_URI, false, mObserver);
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        getContext().getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    protected void onReset() {
        stopLoading();
    }

    @Override
    public Cursor loadInBackground() {
        return getContext().getContentResolver().query(
                Records.CONTENT_URI,
                Records.PROJECTION, null,null,
                Records.DATE + " DESC");
    }

    /**
     * new Handler() binds to the Looper of the thread creating the loader, and onChange is
     * delivered there before forcing a reload.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            forceLoad();
        }
    };

}

/*
 * Exposes one SQLite table through a content provider. A UriMatcher sorts each URI into either the
 * whole table or one row by id, and getSelection turns that into a where clause. query, update and
 * delete then run that clause on the database from the shared helper. Inserts are accepted only on
 * the table URI, and a row saved without a date gets one. Each insert, and each update or delete
 * that changes at least one row, notifies observers of the table URI, so a watcher of the table
 * also hears of single-row changes.
 */
package com.miui.mitag.pushup.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.miui.mitag.pushup.provider.PushUpDbHelper.Matchers;
import com.miui.mitag.pushup.provider.PushUpDbHelper.Records;
import com.miui.mitag.pushup.provider.PushUpDbHelper.Tables;

/**
 * Serves the records table at {@link Records#CONTENT_URI} and each row at records/#. Every change
 * of rows is notified on {@link Records#CONTENT_URI}, which {@link RecordsLoader} watches.
 */
public class PushUpProvider extends ContentProvider {

    /**
     * NO_MATCH makes match return -1 for any unregistered URI, which then falls to the default
     * branches below.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(PushUpDbHelper.AUTHORITY, Tables.RECORDS, Matchers.RECORDS);
        // The # wildcard matches only a numeric segment, so records/abc is an unknown URI.
        sUriMatcher.addURI(PushUpDbHelper.AUTHORITY, Tables.RECORDS + "/#", Matchers.RECORDS_ID);
    }

    private PushUpDbHelper mDbHelper;

    @Override
    public boolean onCreate() {
        // No database is opened here; each call below asks the helper for a readable or writable
        // one.
        mDbHelper = PushUpDbHelper.getInstance(getContext());
        return true;
    }

    /**
     * The selection of uri: all rows for records, the row's id joined to it for records/#.
     */
    private static String getSelection(Uri uri, String selection) {
        switch (sUriMatcher.match(uri)) {
            case Matchers.RECORDS:
                return selection;
            case Matchers.RECORDS_ID:
                return PushUpDbHelper.appendIdSelection(selection, uri.getLastPathSegment());
            // An unknown URI throws, rather than running an unfiltered statement on the whole
            // table.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        final SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Group-by and having are always null, and no notification URI is set on the cursor here.
        return db.query(Tables.RECORDS, projection, getSelection(uri, selection), selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case Matchers.RECORDS:
                return Records.CONTENT_TYPE;
            case Matchers.RECORDS_ID:
                return Records.CONTENT_ITEM_TYPE;
            default:
                // Unknown URIs give null here instead of throwing, unlike the other entry points.
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (sUriMatcher.match(uri) != Matchers.RECORDS) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Works on a copy, so adding the date does not change the caller's values.
        final ContentValues row = new ContentValues(values);
        // A record saved without a date is dated now.
        if (!row.containsKey(Records.DATE)) {
            row.put(Records.DATE, System.currentTimeMillis());
        }
        final long id = mDbHelper.getWritableDatabase().insert(Tables.RECORDS, null, row);
        // SQLiteDatabase.insert returns -1 on failure; then no notification goes out and the
        // caller gets null.
        if (id < 0) {
            return null;
        }
        notifyChange();
        // The new row's URI is built on the table URI, so id 7 gives the table URI followed by /7.
        return ContentUris.withAppendedId(Records.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int count = mDbHelper.getWritableDatabase().delete(Tables.RECORDS,
                getSelection(uri, selection), selectionArgs);
        // A delete or update that touches no row sends no notification.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int count = mDbHelper.getWritableDatabase().update(Tables.RECORDS, values,
                getSelection(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    private void notifyChange() {
        // Always the table URI, even for a records/# change; the null observer means no observer
        // is skipped.
        getContext().getContentResolver().notifyChange(Records.CONTENT_URI, null);
    }
}

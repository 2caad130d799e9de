/*
 * Defines the SQLite database behind the push-up records provider: one records table with an
 * autoincrement id, a text date, and integer count and duration columns. Callers share one helper
 * through the synchronized getInstance. The nested interfaces hold the table name, content Uri,
 * MIME types, column names and projection indexes that the records helpers and loader query with.
 */
package com.miui.mitag.pushup.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

public class PushUpDbHelper extends SQLiteOpenHelper {

    public static final String AUTHORITY = "com.miui.mitag.provider.pushup";
    private static final String DATABASE_NAME = "PushUp";
    private static final int DATABASE_VERSION = 1;

    private static PushUpDbHelper sInstance;

    public static synchronized PushUpDbHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushUpDbHelper(context);
        }
        return sInstance;
    }

    public interface Matchers {
        int RECORDS = 1;
        int RECORDS_ID = 2;
    }

    public interface Tables {
        String RECORDS = "records";
    }

    public interface Records {
        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + Tables.RECORDS);
        String CONTENT_TYPE = "vnd.android.cursor.dir/record_item";
        String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/record_item";

        String ID = "_id";
        String DATE = "date";
        String COUNT = "count";
        String DURATION = "duration";

        String[] PROJECTION = {
                ID, DATE, COUNT, DURATION
        };

        /**
         * Each INDEX_ constant is the position of its column in PROJECTION, so reordering
         * PROJECTION means renumbering these.
         */
        int INDEX_ID = 0;
        int INDEX_DATE = 1;
        int INDEX_COUNT = 2;
        int INDEX_DURATION = 3;
    }

    private static final String CREATE_TABLE_RECORDS =
            " CREATE TABLE " + Tables.RECORDS + " ("
                    + Records.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,  "
                    + Records.DATE + " TEXT NOT NULL,  "
                    + Records.COUNT + " INTEGER NOT NULL,  "
                    + Records.DURATION + " INTEGER NOT NULL"
                    + ");";

    public PushUpDbHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_RECORDS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the records table and recreates it empty, so stored rows are
        // lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + Tables.RECORDS);
        onCreate(db);
    }

    /**
     * Append an {@link Records#ID} equals condition to an existing selection.
     */
    public static String appendIdSelection(String selection, String id) {
        // For example, selection "count=5" and id "3" give "_id=3 AND (count=5)", while a null or
        // empty selection gives just "_id=3". The id is placed into the text as is, unquoted.
        return Records.ID + "=" + id
                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
    }

}

package com.miui.mitag.pushup;

import android.util.Log;

/**
 * Writes to the system log, under the app's tag when the caller gives none.
 */
public class Logger {

    private static final String TAG = "PushUp";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }
}

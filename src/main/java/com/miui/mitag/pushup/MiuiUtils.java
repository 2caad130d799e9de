package com.miui.mitag.pushup;

import android.app.Activity;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

public class MiuiUtils {

    private static final String TAG = "MiuiUtils";
    /**
     * Null until the first check. compareAndSet keeps the first stored result if threads race, and
     * each racing thread computes the same value.
     */
    private static final AtomicReference<Boolean> sIsV5 = new AtomicReference<Boolean>();

    public static boolean isV5() {
        if (sIsV5.get() == null) {
            // Detected only by whether that class exposes that method, looked up by reflection.
            boolean isV5 = ObjectUtils.hasMethod("miui.util.UiUtils", "isV5Ui", Context.class);
            Logger.d(TAG, "isV5: " + isV5);
            sIsV5.compareAndSet(null, isV5);
        }
        return sIsV5.get();
    }

    /**
     * @param activity       the activity
     * @param themeOnMiui    the theme used on MIUI
     * @param defaultTheme   the theme used on other system, such as Google Android
     */
    public static void setupMiuiTheme(Activity activity, int themeOnMiui, int defaultTheme) {
        activity.setTheme(isV5() ? themeOnMiui : defaultTheme);
    }
}

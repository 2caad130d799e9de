package com.miui.mitag.pushup;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
	private static final String KEY_FIRST_TIME = "key_first_time";
	private static final String KEY_SOUND_ENABLED = "key_sound_enabled";

	private static SharedPreferences getSharedPreferences(Context context) {
		// One private preferences file, named after the package, holds every key.
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * If it's the first time the app runs
	 * 
	 * @param context
	 * @return if it's the first time
	 */
	public static boolean isFirstTime(Context context) {
		SharedPreferences prefs = getSharedPreferences(context);
		boolean isFirstTime = prefs.getBoolean(KEY_FIRST_TIME, true);
		// The first call clears the flag, so only that call ever returns true. commit writes it
		// before returning.
		if (isFirstTime) {
			prefs.edit().putBoolean(KEY_FIRST_TIME, false).commit();
		}
		return isFirstTime;
	}

	/**
	 * Get the state of sound
	 * 
	 * @param context
	 * @return if sound enabled
	 */
	public static boolean isSoundEnabled(Context context) {
		// Sound counts as enabled until setSoundEnabled stores a value.
		return getSharedPreferences(context).getBoolean(KEY_SOUND_ENABLED, true);
	}

	/**
	 * Set sound enabled state
	 * 
	 * @param context
	 * @param isSoundEnabled
	 */
	public static void setSoundEnabled(Context context, boolean isSoundEnabled) {
		SharedPreferences prefs = getSharedPreferences(context);
		prefs.edit().putBoolean(KEY_SOUND_ENABLED, isSoundEnabled).commit();
	}
}

/*
 * Process-wide static helpers around Android system services, used by the workout screens. The
 * proximity sensor and its SensorManager are cached on the first registration and reused
 * afterwards. The screen is dimmed by saving the current system brightness and setting the window
 * brightness to zero, and turnOnScreen restores that saved value. Wake locks are kept in a map by
 * tag, and one shared ToneGenerator is guarded by a lock object. Both the wake locks and the
 * ToneGenerator need a matching acquire and release, or create and release, pair.
 */
package com.miui.mitag.pushup;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.WindowManager;

import java.util.HashMap;

public class SystemServiceUtils {
    private static SensorManager sSensorManager;
    /**
     * Holds -1 when no brightness is saved, and otherwise a window brightness fraction from 0 to
     * 1.
     */
    private static float sOldBrightness = -1.0f;
    /**
     * At most one wake lock per tag, so acquire and release calls for the same tag pair up.
     */
    private static HashMap<String, PowerManager.WakeLock> sWakeLocks = new HashMap<>();
    private static Sensor sProximitySensor = null;
    /**
     * Serializes create, release and play, so a tone is never started on a generator that is being
     * released.
     */
    private static Object sToneGeneratorLock = new Object();
    private static ToneGenerator sToneGenerator = null;

    public static void registerProximityEvent(Context context, SensorEventListener listener) {
        // The service and sensor are fetched only while either cache is empty; later registrations
        // reuse them.
        if (sSensorManager == null || sProximitySensor == null) {
            sSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sProximitySensor = sSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        sSensorManager.registerListener(listener, sProximitySensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Relies on registerProximityEvent having run first, because sSensorManager is only set there.
     */
    public static void unregisterProximityEvent(SensorEventListener listener) {
        sSensorManager.unregisterListener(listener);
    }

    /**
     * Reads the sensor cached by registerProximityEvent, so it needs a prior registration.
     */
    public static float getProximityMaximum() {
        return sProximitySensor.getMaximumRange();
    }

    public static void turnOffScreen(Activity activity) {
        WindowManager.LayoutParams layoutParam = activity.getWindow().getAttributes();
        try {
            int old = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            // The system setting runs from 0 to 255, while the window field takes 0 to 1: a
            // setting of 128 is saved as about 0.502.
            sOldBrightness = old / 255.0f;
        } catch (Settings.SettingNotFoundException e) {
            // If the setting is missing, sOldBrightness keeps its earlier value, and the screen is
            // still dimmed below.
            e.printStackTrace();
        }
        layoutParam.screenBrightness = 0.0f;
        // Keeps the window from timing out while the screen is dark, so the activity keeps running
        // and can turn the screen on again.
        layoutParam.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        activity.getWindow().setAttributes(layoutParam);
    }

    public static void turnOnScreen(Activity activity) {
        // Does nothing unless turnOffScreen saved a value; resetting afterwards makes a second
        // call a no-op.
        if (hasOldBrightness()) {
            WindowManager.LayoutParams layoutParam = activity.getWindow().getAttributes();
            layoutParam.screenBrightness = sOldBrightness;
            layoutParam.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            activity.getWindow().setAttributes(layoutParam);
            resetOldBrightness();
        }
    }

    private static boolean hasOldBrightness() {
        return sOldBrightness != -1.0f;
    }

    private static void resetOldBrightness() {
        sOldBrightness = -1.0f;
    }

    public static void acquireWakeLock(Context context, String tag) {
        PowerManager.WakeLock wakeLock = sWakeLocks.get(tag);
        // A tag that already has a lock is skipped, so repeated calls never acquire twice.
        // SCREEN_DIM keeps the screen on at low brightness, and ON_AFTER_RELEASE restarts the
        // screen timeout when the lock is released.
        if (wakeLock == null && (wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag)) != null) {
            sWakeLocks.put(tag, wakeLock);
            wakeLock.acquire();
        }
    }

    public static void releaseWakeLock(String tag) {
        PowerManager.WakeLock wakeLock = sWakeLocks.get(tag);
        if (wakeLock != null) {
            // The entry is removed before release, so an unknown or already released tag falls
            // through as a no-op.
            sWakeLocks.remove(tag);
            wakeLock.release();
        }
    }

    public static void createToneGenerator() {
        synchronized (sToneGeneratorLock) {
            if (sToneGenerator == null) {
                try {
                    // Construction can throw a RuntimeException when the audio system refuses it;
                    // the field then stays null, and playTone quietly plays nothing.
                    sToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
                } catch (RuntimeException e) {
                    sToneGenerator = null;
                }
            }
        }
    }

    public static void releaseToneGenerator() {
        synchronized (sToneGeneratorLock) {
            if (sToneGenerator != null) {
                sToneGenerator.release();
                sToneGenerator = null;
            }
        }
    }

    public static void playTone(Context context, int tone) {
        int ringerMode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        // Silent and vibrate ringer modes skip the tone before the lock is taken.
        if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            return;
        }
        synchronized (sToneGeneratorLock) {
            if (sToneGenerator != null) {
                // Each tone lasts 200 ms.
                sToneGenerator.startTone(tone, 200);
            }
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conn.getActiveNetworkInfo();
        boolean isConnected = network != null ? network.isConnected() : false;
        // From API 16 on, any unmetered active network counts as Wi-Fi
        if (BaseInfoUtils.getSDK() < Build.VERSION_CODES.JELLY_BEAN) {
            // A null network never reaches getType here, because isConnected is already false and
            // && short-circuits.
            isConnected = isConnected && network.getType() == ConnectivityManager.TYPE_WIFI;
        } else if (isConnected && !conn.isActiveNetworkMetered()) {
            isConnected = true;
        } else {
            isConnected = false;
        }
        return isConnected;
    }
}

package com.miui.mitag.pushup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.miui.mitag.pushup.provider.PushUpDbHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * The host's part that a phone would play: an NFC adapter that is on, a proximity sensor and
 * sound playback. It also clears the app's process-wide state, as a new process would.
 */
public final class Host {

    public static final float PROXIMITY_RANGE = 5f;

    private static Sensor sProximity;

    public static void setUp() {
        final Application app = RuntimeEnvironment.getApplication();
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);

        sProximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sProximity).setMaximumRange(PROXIMITY_RANGE);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sProximity);

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));

        PushUpDbHelper.getInstance(app).close();
        setStatic(PushUpDbHelper.class, "sInstance", null);
        setStatic(SystemServiceUtils.class, "sSensorManager", null);
        setStatic(SystemServiceUtils.class, "sProximitySensor", null);
        setStatic(SystemServiceUtils.class, "sWakeLocks", new HashMap<>());
    }

    private static void setStatic(Class<?> clz, String name, Object value) {
        try {
            Field field = clz.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A reading below the range is near (a body over the phone), at the range far. */
    public static void proximity(boolean near) {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sProximity)
                .setValues(new float[] {near ? 0f : PROXIMITY_RANGE})
                .build());
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that other threads post. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The class of the screen that the activity's fragment container shows. */
    public static Class<?> screen(Activity activity) {
        return activity.getFragmentManager()
                .findFragmentById(R.id.fragment_container).getClass();
    }
}

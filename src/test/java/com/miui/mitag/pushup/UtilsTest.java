/*
 * Robolectric tests for the app's helper classes. The NFC tests build a Tag over a dynamic proxy
 * of INfcTag: its connect and ndefWrite answers come from mConnectResult and mWriteResult, and
 * every written message is collected in mWritten. A custom shadow lets the platform's real connect
 * and close call that proxy. Other tests check day counting and duration formats in DateUtils,
 * class lookup and MD5 hex in ObjectUtils, and the wake lock, screen brightness and wifi checks in
 * SystemServiceUtils. JUnit makes a new instance for each test, so the result fields start at 0
 * and the card state at read-write.
 */
package com.miui.mitag.pushup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.miui.mitag.pushup.provider.PushUpDbHelper;
import com.miui.mitag.pushup.ui.RecordsListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Every message the proxy got through ndefWrite, in call order.
     */
    private final List<NdefMessage> mWritten = new ArrayList<>();
    /**
     * The status the proxy returns for connect; 0 lets connecting succeed, and -1 makes it fail in
     * the tests below.
     */
    private int mConnectResult;
    private int mWriteResult;
    /**
     * Put into the tag's NDEF extras as its card state when tag() is called, so it must be set
     * before building the tag.
     */
    private int mCardState = Ndef.NDEF_MODE_READ_WRITE;

    /**
     * Robolectric's tag technology only marks itself connected; this host part runs the
     * platform's own connect and close, which ask the tag device, as a phone does.
     */
    @Implements(className = "android.nfc.tech.BasicTagTechnology")
    public static class ShadowPlatformTagTechnology extends ShadowBasicTagTechnology {
        /**
         * The real BasicTagTechnology object that this shadow is attached to.
         */
        @RealObject
        private Object mReal;

        @Implementation
        @Override
        protected void connect() throws IOException {
            // @Direct runs the platform's own method instead of the shadow, so connect reaches the
            // proxy's connect and its result code.
            reflector(PlatformTagTechnology.class, mReal).connect();
        }

        @Implementation
        @Override
        protected void close() {
            // Close goes through the platform path in the same way.
            reflector(PlatformTagTechnology.class, mReal).close();
        }

        @ForType(className = "android.nfc.tech.BasicTagTechnology")
        interface PlatformTagTechnology {
            @Direct
            void connect() throws IOException;

            @Direct
            void close();
        }
    }

    /**
     * An NDEF tag, writable unless mCardState says otherwise, over a plain stand-in for the tag
     * device, not an NFC stack.
     */
    private Tag tag() {
        INfcTag device = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                new Class<?>[] {INfcTag.class}, (proxy, method, args) -> {
                    // Only connect and ndefWrite have set results; every other method returns true
                    // for boolean, 0 for int and null for anything else.
                    switch (method.getName()) {
                        case "connect":
                            return mConnectResult;
                        case "ndefWrite":
                            // The message is the call's second argument; it is recorded even when
                            // the write then reports failure.
                            mWritten.add((NdefMessage) args[1]);
                            return mWriteResult;
                        default:
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                    }
                });
        // A maximum length of 1024 bytes goes with the card state, which leaves room for the short
        // messages written here.
        Bundle ndef = new Bundle();
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, mCardState);
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 1024);
        // One technology with its extras bundle, and the proxy as the device that the connect and
        // write calls reach.
        return new Tag(new byte[] {1}, new int[] {6 /* NDEF */}, new Bundle[] {ndef}, 1, 0, device);
    }

    @Test
    @Config(shadows = ShadowPlatformTagTechnology.class)
    public void tagTextsAndIntsGoOutAndComeBack() {
        // writeInt gives one record per int, and 12 is stored as the text bytes of "12".
        NdefMessage ints = NfcUtils.writeInt(new int[] {12, 7}, tag());
        NdefMessage texts = NfcUtils.writeTag(new String[] {"x"}, tag());
        // Each write returns the message it sent, and the proxy saw them in the same order.
        assertEquals(Arrays.asList(ints, texts), mWritten);
        assertEquals(2, ints.getRecords().length);
        assertArrayEquals("12".getBytes(StandardCharsets.UTF_8), ints.getRecords()[0].getPayload());

        Intent scan = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {ints, texts});
        NdefMessage[] read = NfcUtils.readNdefMessages(scan);
        assertArrayEquals(new String[] {"12", "7", "x"}, NfcUtils.readTag(read));
        // Reading ints across both messages parses "12" and "7", while the text record "x" gives 0
        // in the third slot.
        assertArrayEquals(new int[] {12, 7, 0}, NfcUtils.readInt(read));

        // A null intent and an intent without NDEF extras both give null, and reading texts from
        // null gives an empty array.
        assertNull(NfcUtils.readNdefMessages(null));
        assertNull(NfcUtils.readNdefMessages(new Intent()));
        assertEquals(0, NfcUtils.readTag(null).length);
    }

    @Test
    @Config(shadows = ShadowPlatformTagTechnology.class)
    public void writingGivesNullWithoutATagValuesOrAWorkingTag() {
        // No tag, empty values and null values each give null.
        assertNull(NfcUtils.writeTag(new String[] {"x"}, null));
        assertNull(NfcUtils.writeTag(new String[0], tag()));
        assertNull(NfcUtils.writeInt(null, tag()));
        // A failed connect returns null before anything is written.
        mConnectResult = -1;
        assertNull(NfcUtils.writeTag(new String[] {"x"}, tag()));
        assertTrue(mWritten.isEmpty());
        mConnectResult = 0;
        // Connect works but the write reports failure, so the message is recorded yet null is
        // returned.
        mWriteResult = -1;
        assertNull(NfcUtils.writeInt(new int[] {1}, tag()));

        mWriteResult = 0;
        // A read-only card and a tag without NDEF technology both give null without a write.
        mCardState = Ndef.NDEF_MODE_READ_ONLY;
        assertNull(NfcUtils.writeTag(new String[] {"x"}, tag()));
        Tag notNdef = new Tag(new byte[] {1}, new int[] {1 /* NFC-A */}, new Bundle[] {new Bundle()}, 1, 0, null);
        assertNull(NfcUtils.writeTag(new String[] {"x"}, notNdef));
        // Only the failed write above reached the proxy.
        assertEquals(1, mWritten.size());
    }

    /** Noon of the day that lies the given number of days back, in local time. */
    private static long daysBack(int days) {
        // Noon keeps each value well inside its day, and add on DATE keeps the hour across month
        // ends.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.add(Calendar.DATE, -days);
        return noon.getTimeInMillis();
    }

    private static HashSet<Long> days(int... back) {
        // A set, so equal instants collapse into one entry.
        HashSet<Long> dates = new HashSet<>();
        for (int day : back) {
            dates.add(daysBack(day));
        }
        return dates;
    }

    @Test
    public void daysCountAndRunsGoBackFromToday() {
        // One second past tomorrow's midnight, the earliest clear instant that isToday must
        // reject.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 1);
        assertTrue(DateUtils.isToday(System.currentTimeMillis()));
        assertFalse(DateUtils.isToday(daysBack(1)));
        assertFalse(DateUtils.isToday(tomorrow.getTimeInMillis()));

        HashSet<Long> twoOnToday = days(0, 1, 2, 4);
        // A second instant today, an hour before noon: getDays still counts 4 distinct days (0, 1,
        // 2, 4), and the run back from today is 0, 1, 2 before the gap at 3, so 3.
        twoOnToday.add(daysBack(0) - DateUtils.ONE_HOUR_IN_MILLS);
        assertEquals(4, DateUtils.getDays(twoOnToday));
        assertEquals(3, DateUtils.getContinuousDays(twoOnToday));
        // Yesterday and the day before give 2, so a run may start at yesterday; days 0 and 2 give
        // 1; day 2 alone gives 0, since neither today nor yesterday is present.
        assertEquals(2, DateUtils.getContinuousDays(days(1, 2)));
        assertEquals(1, DateUtils.getContinuousDays(days(0, 2)));
        assertEquals(0, DateUtils.getContinuousDays(days(2)));
    }

    /** The tests run in a zone away from UTC (surefire's argLine), where durations must not shift. */
    @Test
    public void timeSpansCountWholeHoursAndDaysInAnyZone() {
        // 3725000 ms is 3600000 + 120000 + 5000, so 1 hour and 2 minutes, with the 5 seconds
        // dropped.
        assertEquals("01时02分", DateUtils.getFormatTimeSpan(3725000));
        // 25 hours carry into 1 day and 1 hour; the first result shows the day field is left out
        // when there is no whole day.
        assertEquals("01天01时00分", DateUtils.getFormatTimeSpan(25 * DateUtils.ONE_HOUR_IN_MILLS));
    }

    @Test
    public void classesAreGuessedByDottedNestedNames() throws Exception {
        // Dotted names of nested classes resolve to those classes, here Records inside
        // PushUpDbHelper.
        assertSame(PushUpDbHelper.Records.class,
                ObjectUtils.guessClass("com.miui.mitag.pushup.provider.PushUpDbHelper.Records"));
        assertSame(RecordsListAdapter.RecordItemViewCache.class,
                ObjectUtils.guessClass("com.miui.mitag.pushup.ui.RecordsListAdapter.RecordItemViewCache"));
        // A missing nested name, a bare name and a lone dot all throw ClassNotFoundException.
        for (String unknown : new String[] {"com.miui.mitag.pushup.provider.PushUpDbHelper.Nope", "nope", "."}) {
            try {
                ObjectUtils.guessClass(unknown);
                fail(unknown);
            } catch (ClassNotFoundException expected) {
            }
        }
        assertTrue(ObjectUtils.hasMethod("com.miui.mitag.pushup.PrefUtils", "isFirstTime", Context.class));
        // A class that is not on the classpath gives false rather than an exception.
        assertFalse(ObjectUtils.hasMethod("miui.util.UiUtils", "isV5Ui", Context.class));
    }

    @Test
    public void md5IsUppercaseHexOfAllItsParts() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", ObjectUtils.md5("abc".getBytes(StandardCharsets.UTF_8)));
        // Parts feed one digest, so "a" then "bc" hashes the same as "abc".
        assertEquals(ObjectUtils.md5("abc".getBytes(StandardCharsets.UTF_8)),
                ObjectUtils.md5("a".getBytes(StandardCharsets.UTF_8), "bc".getBytes(StandardCharsets.UTF_8)));
        // Each byte gives two upper-case digits, and the leading zero is kept, so 0x0F is 0F.
        assertEquals("AB0F", ObjectUtils.toHexString(new byte[] {(byte) 0xAB, 0x0F}));
    }

    @Test
    public void aWakeLockIsHeldOncePerTagAndReleasedOnce() {
        Context app = RuntimeEnvironment.getApplication();
        SystemServiceUtils.acquireWakeLock(app, "set");
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // A second acquire with the same tag makes no new wake lock, since the latest lock is
        // still the first.
        SystemServiceUtils.acquireWakeLock(app, "set");
        assertSame(lock, ShadowPowerManager.getLatestWakeLock());
        assertTrue(lock.isHeld());
        SystemServiceUtils.releaseWakeLock("set");
        assertFalse(lock.isHeld());
        // Releasing an already released tag must not throw.
        SystemServiceUtils.releaseWakeLock("set");
    }

    @Test
    public void screenBrightnessIsSavedAndRestoredOnce() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A saved brightness of 51 out of 255 is what turnOnScreen later restores as 0.2.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        SystemServiceUtils.turnOffScreen(activity);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Turning off sets window brightness to 0 but keeps the screen-on flag, so the screen
        // stays awake while dark.
        assertEquals(0f, params.screenBrightness, 0f);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        SystemServiceUtils.turnOnScreen(activity);
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        params = activity.getWindow().getAttributes();
        params.screenBrightness = 0.7f;
        activity.getWindow().setAttributes(params);
        // Once the window brightness is no longer 0, turnOnScreen leaves it as it is.
        SystemServiceUtils.turnOnScreen(activity);
        assertEquals(0.7f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void wifiThatIsNotConnectedIsNoWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wifi is the active network but is still connecting.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(SystemServiceUtils.isWifiConnected(RuntimeEnvironment.getApplication()));
    }
}

/*
 * Robolectric tests of one push-up set from launch to saving: NFC errors, tag scans that change
 * screens, the proximity countdown, pausing and brightness, the one-count-per-second rule, the
 * stop-confirm dialog, the done screen and its share, and back navigation. launch() keeps an
 * ActivityController in mController so that tests can drive pause, resume and new intents, and
 * scan() replays a tag discovery through it. Every MediaPlayer created is collected in mSounds, so
 * played sounds are checked as counts. Host supplies setup, idling, waiting, proximity events and
 * the current screen.
 */
package com.miui.mitag.pushup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.miui.mitag.pushup.DateUtils;
import com.miui.mitag.pushup.Host;
import com.miui.mitag.pushup.PrefUtils;
import com.miui.mitag.pushup.R;
import com.miui.mitag.pushup.provider.PushUpDbHelper.Records;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushUpSetTest {

    /**
     * Filled by the create listener set in setUp; JUnit makes a new test instance per test, so
     * counts start at zero.
     */
    private final List<MediaPlayer> mSounds = new ArrayList<>();
    private ActivityController<PushUpActivity> mController;
    private PushUpActivity mActivity;

    @Before
    public void setUp() {
        Host.setUp();
        // Each sound the app creates lands here, so a test can compare mSounds.size() before and
        // after an action.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mSounds.add(player));
    }

    /**
     * With firstTime true the first-run flag is kept and the intro shows; with false it is used up
     * first, so main shows.
     */
    private void launch(boolean firstTime) {
        if (!firstTime) {
            PrefUtils.isFirstTime(RuntimeEnvironment.getApplication());
        }
        // setup() carries the activity through create, start and resume, so NFC dispatch and any
        // error dialog are in place on return.
        mController = Robolectric.buildActivity(PushUpActivity.class).setup();
        mActivity = mController.get();
    }

    /** As on a phone, the activity pauses, takes the tag intent, then resumes. */
    private void scan() {
        mController.pause().newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)).resume();
        // Lets work posted while handling the intent run before the test checks the screen.
        Host.idle();
    }

    private Class<?> screen() {
        return Host.screen(mActivity);
    }

    private View view(int id) {
        return mActivity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void clickBar(int id) {
        mActivity.getActionBar().getCustomView().findViewById(id).performClick();
        Host.idle();
    }

    private void show(Class<?> screen) {
        mActivity.showFragment(screen, null);
        Host.idle();
    }

    /** The one-second rule reads the wall clock. */
    private static void secondPasses() {
        try {
            // Just over one second, so the next scan falls outside the window that ignores
            // repeats.
            Thread.sleep(1001);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * 0.1 while a set dims the screen; BRIGHTNESS_OVERRIDE_NONE once the dimming is released.
     */
    private float brightness() {
        return mActivity.getWindow().getAttributes().screenBrightness;
    }

    private int savedSets() {
        // A null projection returns every column; only the row count is used.
        try (Cursor c = mActivity.getContentResolver().query(Records.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Robolectric's activity asks onCreateDialog(int) alone and so shows no dialog for
     * showDialog(int, Bundle); this host part runs the platform's own showDialog, as a phone does.
     */
    @Implements(Activity.class)
    public static class ShadowPlatformDialogs extends ShadowActivity {
        /**
         * The real Activity this shadow is bound to, needed to reach its unshadowed method.
         */
        @RealObject
        private Activity mReal;

        @Implementation
        @Override
        protected boolean showDialog(int id, Bundle args) {
            // The @Direct reflector call runs Activity's own showDialog, which builds the dialog
            // through onCreateDialog(int, Bundle).
            return reflector(PlatformActivity.class, mReal).showDialog(id, args);
        }

        @ForType(Activity.class)
        interface PlatformActivity {
            @Direct
            boolean showDialog(int id, Bundle args);
        }
    }

    /**
     * Fails unless the latest AlertDialog is showing; returns its message for comparison with a
     * string resource.
     */
    private static String errorShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    @Config(shadows = ShadowPlatformDialogs.class)
    public void missingOrDisabledNfcShowsItsError() {
        // Without NFC hardware, even the first launch shows the no-NFC error.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        launch(true);
        assertEquals(mActivity.getString(R.string.err_no_nfc), errorShown());

        ShadowNfcAdapter.setNfcHardwareExists(true);
        // Hardware is present but switched off, which shows a different error, on the main screen
        // this time.
        shadowOf(NfcAdapter.getDefaultAdapter(mActivity)).setEnabled(false);
        launch(false);
        assertEquals(mActivity.getString(R.string.err_nfc_off), errorShown());
    }

    @Test
    public void tagDispatchIsOnOnlyWhileResumed() {
        launch(true);
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(mActivity));
        // While resumed, the activity is the one registered for tag dispatch, and with NFC working
        // no dialog is shown.
        assertSame(mActivity, nfc.getEnabledActivity());
        assertNull(shadowOf((Activity) mActivity).getLastShownDialogId());
        mController.pause();
        // Pausing unregisters it.
        assertSame(mActivity, nfc.getDisabledActivity());
    }

    @Test
    public void tagScanOnTheIntroOrMainScreenGoesToReady() {
        launch(true);
        assertEquals(FragmentDemo.class, screen());
        scan();
        assertEquals(FragmentReady.class, screen());

        // A scan from the main screen also leads to Ready.
        show(FragmentMain.class);
        scan();
        assertEquals(FragmentReady.class, screen());
    }

    @Test
    public void mainScreenLeadsOn() {
        launch(false);
        // Tapping the figure plays exactly one sound.
        view(R.id.pushup_man).performClick();
        assertEquals(1, mSounds.size());
        clickBar(R.id.action_info);
        assertEquals(FragmentDemo.class, screen());
        show(FragmentMain.class);
        view(R.id.pushup_now).performClick();
        Host.idle();
        assertEquals(FragmentReady.class, screen());
    }

    @Test
    public void nearOnReadyCountsDownWithImagesAndSoundsIntoThePushUpScreen() {
        launch(true);
        view(R.id.start).performClick();
        Host.idle();
        assertEquals(FragmentReady.class, screen());

        // Near starts the countdown and hides the tip; the first image set is count_3.
        Host.proximity(true);
        assertEquals(View.VISIBLE, view(R.id.count_down).getVisibility());
        assertEquals(View.GONE, view(R.id.pushup_tip).getVisibility());
        Host.waitFor(() -> view(R.id.count_down).getBackground() != null);
        assertEquals(R.drawable.count_3,
                shadowOf(view(R.id.count_down).getBackground()).getCreatedFromResId());
        // Once the countdown ends on the push-up screen, four sounds have played.
        Host.waitFor(() -> screen() == FragmentPushUp.class);
        // three, two, one and go
        assertEquals(4, mSounds.size());
    }

    @Test
    public void farBeforeTheEndShowsTheTipAgainAndStopGoesToMain() throws Exception {
        launch(false);
        show(FragmentReady.class);
        // Near then far cancels the countdown; after 4 s the screen is still Ready, so nothing
        // advanced.
        Host.proximity(true);
        Host.proximity(false);
        assertEquals(View.VISIBLE, view(R.id.pushup_tip).getVisibility());
        assertEquals(View.GONE, view(R.id.count_down).getVisibility());
        Thread.sleep(4000);
        Host.idle();
        assertEquals(FragmentReady.class, screen());

        Host.proximity(true);
        // Stop on Ready goes to main with no confirm step.
        view(R.id.stop).performClick();
        Host.idle();
        assertEquals(FragmentMain.class, screen());
    }

    @Test
    public void soundViewFlipsTheSettingAndSwapsTheBar() {
        launch(false);
        show(FragmentReady.class);
        // While sound is on, the button's background is cayan.
        int on = mActivity.getColor(R.color.cayan);
        View sound = mActivity.getActionBar().getCustomView().findViewById(R.id.action_sound);
        assertEquals(on, ((ColorDrawable) sound.getBackground()).getColor());

        clickBar(R.id.action_sound);
        assertFalse(PrefUtils.isSoundEnabled(mActivity));
        // The view is fetched again because clicking may replace the bar's views.
        sound = mActivity.getActionBar().getCustomView().findViewById(R.id.action_sound);
        assertEquals(mActivity.getColor(R.color.gray), ((ColorDrawable) sound.getBackground()).getColor());

        clickBar(R.id.action_sound);
        assertTrue(PrefUtils.isSoundEnabled(mActivity));
    }

    @Test
    public void scansCountOnePerSecondAndNoneWhilePaused() {
        launch(false);
        show(FragmentPushUp.class);
        // The push-up screen holds a wake lock and dims the window to 0.1.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals(0.1f, brightness(), 0f);
        // Leaving the app lets the lock go; coming back holds one again.
        mController.pause().stop();
        // Stopping the activity releases the lock, and restarting it holds a new one, so the
        // latest lock is read.
        assertFalse(lock.isHeld());
        mController.start().resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        scan();
        // The first scan counts at once, and the button reads stop.
        assertEquals("1", text(R.id.count));
        assertEquals(mActivity.getString(R.string.stop), text(R.id.stop));
        scan();
        // A second scan within the same second is ignored.
        assertEquals("1", text(R.id.count));
        secondPasses();
        scan();
        assertEquals("2", text(R.id.count));

        // Far pauses the set: brightness returns to the system value, and scans are ignored even a
        // second later.
        Host.proximity(false);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(), 0f);
        secondPasses();
        scan();
        assertEquals("2", text(R.id.count));

        // Near resumes the set; three counted scans mean three sounds, one for each.
        Host.proximity(true);
        assertEquals(0.1f, brightness(), 0f);
        scan();
        assertEquals("3", text(R.id.count));
        assertEquals(3, mSounds.size());
    }

    @Test
    public void timerCountsSecondsExceptWhilePaused() throws Exception {
        launch(false);
        show(FragmentPushUp.class);
        // Waits until the timer has ticked twice, then pauses the set.
        Host.waitFor(() -> text(R.id.timer).equals("00:02"));
        Host.proximity(false);
        // A tick already under way when the set paused may still land.
        Thread.sleep(200);
        Host.idle();
        String paused = text(R.id.timer);
        Thread.sleep(1500);
        Host.idle();
        // While paused, 1.5 s more leaves the timer text unchanged.
        assertEquals(paused, text(R.id.timer));
    }

    @Test
    public void stopWithoutPushUpsReturnsToMain() {
        launch(false);
        show(FragmentPushUp.class);
        // With a count of 0, stop returns to main directly, releases the wake lock and starts no
        // dialog activity.
        view(R.id.stop).performClick();
        Host.idle();
        assertEquals(FragmentMain.class, screen());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull(shadowOf((Activity) mActivity).getNextStartedActivity());
    }

    /** Answers the stop-confirm dialog that the push-up screen started, as a phone would. */
    private void answerStop(int button) {
        // The push-up screen starts DialogCustom for a result; the test builds it from that
        // intent, clicks the button, expects it to finish and hands its result code back.
        ShadowActivity.IntentForResult asked = shadowOf((Activity) mActivity).getNextStartedActivityForResult();
        assertEquals(DialogCustom.class.getName(), asked.intent.getComponent().getClassName());
        DialogCustom dialog = Robolectric.buildActivity(DialogCustom.class, asked.intent).setup().get();
        dialog.findViewById(button).performClick();
        assertTrue(dialog.isFinishing());
        shadowOf((Activity) mActivity).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), null);
        Host.idle();
    }

    @Test
    public void stopWithPushUpsAsksAndOkSavesTheSet() {
        launch(false);
        show(FragmentPushUp.class);
        scan();
        // Waits for the timer to show before stopping, so the set has a recorded time.
        Host.waitFor(() -> !text(R.id.timer).isEmpty());
        view(R.id.stop).performClick();
        answerStop(R.id.ok);

        assertEquals(FragmentDone.class, screen());
        assertEquals("1", text(R.id.count));
        try (Cursor c = mActivity.getContentResolver().query(Records.CONTENT_URI,
                Records.PROJECTION, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(Records.INDEX_COUNT));
            long duration = c.getLong(Records.INDEX_DURATION);
            // The saved duration is whole seconds, and the done screen formats that same value.
            assertEquals(0, duration % 1000);
            assertEquals(DateUtils.getFormatDuration(duration), text(R.id.duration));
            // The rate is 60000 divided by the duration in ms, with integer division, for the
            // single push-up; e.g. 2000 ms gives 30.
            assertEquals(mActivity.getString(R.string.count_per_minute_with_unit, 60000 / (int) duration),
                    text(R.id.count_per_minute));
        }
    }

    @Test
    public void backKeyWithPushUpsAsksAndCancelKeepsTheSetGoing() {
        launch(false);
        show(FragmentPushUp.class);
        scan();
        // Back with push-ups counted asks like stop does; cancel saves nothing, and counting goes
        // on from 1 to 2.
        mActivity.onBackPressed();
        answerStop(R.id.cancel);

        assertEquals(FragmentPushUp.class, screen());
        assertEquals(0, savedSets());
        secondPasses();
        scan();
        assertEquals("2", text(R.id.count));
    }

    /**
     * Opens the done screen for 25 push-ups, passing the seconds in the arguments bundle.
     */
    private void showDone(int seconds) {
        Bundle set = new Bundle();
        set.putInt(PushUpActivity.KEY_COUNT, 25);
        set.putInt(PushUpActivity.KEY_SECONDS, seconds);
        mActivity.showFragment(FragmentDone.class, set);
        Host.idle();
    }

    @Test
    public void doneShowsTheSetSharesItAndReturnsToMain() {
        launch(false);
        showDone(40);
        assertEquals("00:40", text(R.id.duration));
        assertEquals("25", text(R.id.count));
        // 25 × 60 / 40 = 37.5, shown as 37.
        assertEquals("37 per minute", text(R.id.count_per_minute));

        view(R.id.share).performClick();
        Intent share = shadowOf((Activity) mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        // The shared text states the time in seconds with its unit character, here 40秒.
        assertEquals("sinaweibo://sendweibo?content=I did 25 push-ups in 40秒 with PushUp. Can you beat that?",
                Uri.decode(share.getDataString()).replace('+', ' '));

        // Returning from the share, the pause and resume lead back to main.
        mController.pause().resume();
        Host.idle();
        assertEquals(FragmentMain.class, screen());

        // A set stopped before the first second is rated as one second.
        showDone(0);
        // 0 s is rated as 1 s: 25 × 60 = 1500.
        assertEquals("1500 per minute", text(R.id.count_per_minute));
    }

    @Test
    public void shareWithoutWeiboShowsAToast() {
        launch(false);
        // With activity checking on, starting an intent that no activity handles fails, so sharing
        // falls back to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        showDone(40);
        view(R.id.share).performClick();
        assertEquals(mActivity.getString(R.string.toast_weibo_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesToMainAndMainExits() {
        // On the first launch the intro shows, and back from it goes to main instead of exiting.
        launch(true);
        mActivity.onBackPressed();
        Host.idle();
        assertEquals(FragmentMain.class, screen());
        // Back from each of these screens returns to main.
        for (Class<?> other : new Class<?>[] {FragmentReady.class, FragmentDone.class, FragmentRecords.class}) {
            show(other);
            mActivity.onBackPressed();
            Host.idle();
            assertEquals(FragmentMain.class, screen());
        }
        show(FragmentRecords.class);
        clickBar(R.id.action_back);
        assertEquals(FragmentMain.class, screen());

        // Only back on the main screen finishes the activity.
        assertFalse(mActivity.isFinishing());
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }
}

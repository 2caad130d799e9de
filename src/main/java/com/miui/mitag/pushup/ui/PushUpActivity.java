/*
 * Hosts every screen of the push-up app as a fragment in one container and switches between them
 * with showFragment. NFC tag scans reach the activity through foreground dispatch as new intents.
 * onResume either counts a push-up, at most one per second, or moves to the ready screen. While
 * the push-up screen shows, a proximity reading dims the window and resumes or pauses that
 * fragment, and a wake lock is held. onResume takes the lock, and onPause and every switch to
 * another screen release it. onCreate must show a fragment first, because that creates the
 * fragment instances the sensor listener and onResume use.
 */
package com.miui.mitag.pushup.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.miui.mitag.pushup.AnalyticsUtils;
import com.miui.mitag.pushup.Logger;
import com.miui.mitag.pushup.MiuiUtils;
import com.miui.mitag.pushup.PrefUtils;
import com.miui.mitag.pushup.R;
import com.miui.mitag.pushup.SystemServiceUtils;
import com.miui.mitag.pushup.provider.PushUpProviderTest;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;

public class PushUpActivity extends Activity {

    public static final String KEY_COUNT = "key_count";
    public static final String KEY_SECONDS = "key_second";

    /**
     * Dialog id for the error dialog, with ARG_MSG as the key of its message in the dialog args
     * bundle.
     */
    private static final int DIALOG_ERROR = 1;
    private static final String ARG_MSG = "msg";

    /**
     * Minimum time interval between two push-ups.
     * Can not push on too quickly.
     */
    private static final long PUSHUP_TIME_INTERVAL = 1000;

    /**
     * When true, onCreate runs the provider test against the content resolver before showing any
     * screen.
     */
    private static final boolean TEST_DB = false;
    
    private NfcAdapter mNfcAdapter;
    /**
     * True while foreground dispatch is enabled; it keeps enable and disable calls paired across
     * resume and pause.
     */
    private boolean mIsNfcSensable = false;
    /**
     * Set in showFragment to whether the push-up screen is current; it gates dimming, the wake
     * lock and push-up counting.
     */
    private boolean mIsPushingUp = false;
    /**
     * Time in milliseconds of the last counted push-up; 0 after a reset, so the next tag always
     * counts.
     */
    private long mPushUpTime = 0;
    private TextView mTitleText;

    // Fragments
    private FragmentManager mFragmentManager;
    /**
     * Class of the screen now shown; showFragment uses it to skip repeats and handleBackEvent uses
     * it to pick the back action.
     */
    private Class mFragmentClass;
    /**
     * Each screen has a single instance, created together on first use and reused on every later
     * switch.
     */
    private FragmentDemo mFragmentDemo;
    private FragmentReady mFragmentReady;
    private FragmentPushUp mFragmentPushUp;
    private FragmentDone mFragmentPushUpDone;
    private FragmentMain mFragmentMain;
    private FragmentRecords mFragmentRecords;

    /**
     * A reading below the sensor maximum counts as near. Near dims the window and resumes
     * counting; far restores brightness and pauses. Brightness changes only on the push-up screen,
     * but pause and resume reach mFragmentPushUp on any screen.
     */
    private SensorEventListener mProximitySensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.values != null && event.values.length > 0) {
                if (event.values[0] < SystemServiceUtils.getProximityMaximum()) {
                    if (mIsPushingUp) {
                        screenOff();
                    }
                    mFragmentPushUp.resume();
                } else {
                    if (mIsPushingUp) {
                        screenOn();
                    }
                    mFragmentPushUp.pause();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // Ignore
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Init UI
        MiuiUtils.setupMiuiTheme(this, R.style.Miui_Theme_Light_Custom, R.style.Theme_Light_Custom);
        // The layout must be set before showFragment, because the transaction replaces
        // R.id.fragment_container inside it.
        setContentView(R.layout.activity_push_up);

        if (TEST_DB) {
            PushUpProviderTest.test(getContentResolver());
        }

        // First launch opens the demo screen; later launches open the main screen.
        if (PrefUtils.isFirstTime(this)) {
            showFragment(FragmentDemo.class, null);
        } else {
            showFragment(FragmentMain.class, null);
        }

        //Do active marker
        if (SystemServiceUtils.isWifiConnected(this)) {
            // The analytics service is started only on Wi-Fi, with the package set so the intent
            // resolves within this app.
            startService(new Intent(AnalyticsUtils.INTENT_ACTION_ANALYTICS_USER_ACTIVE).setPackage(getPackageName()));
        }
        
        //Check update
        XiaomiUpdateAgent.setCheckUpdateOnlyWifi(true);
        XiaomiUpdateAgent.update(this);
    }

    /**
     * Caches the adapter for later use; a null adapter means the device has no NFC, and then
     * nothing NFC-related is touched.
     */
    private boolean checkNfcCapability() {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        return mNfcAdapter != null;
    }

    /**
     * Does nothing if the requested class is already shown. Otherwise it replaces the container's
     * fragment with a fade, then takes the wake lock and dims for the push-up screen, or releases
     * the lock and restores brightness for any other screen.
     */
    public void showFragment(Class clz, Bundle args) {
        if (mFragmentClass == clz) {
            Logger.d("Skip showFragment");
            return;
        }
        // getFragmentFromClass also updates mFragmentClass and the action bar, so mIsPushingUp
        // below already reflects the new screen.
        final Fragment f = getFragmentFromClass(clz);
        if (f != null) {
            if (mFragmentManager == null) {
                mFragmentManager = getFragmentManager();
            }
            final FragmentTransaction tran = mFragmentManager.beginTransaction();
            f.setArguments(args);
            tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            tran.replace(R.id.fragment_container, f);
            tran.commit();
            Logger.d("showFragment: " + mFragmentClass);
            mIsPushingUp = FragmentPushUp.class == mFragmentClass;
            if (mIsPushingUp) {
                // The wake lock is held only on the push-up screen while resumed, and released on
                // every other screen switch and on pause, keyed by the activity class name.
                SystemServiceUtils.acquireWakeLock(this, PushUpActivity.class.getName());
                screenOff();
            } else {
                //Release WakeLock
                SystemServiceUtils.releaseWakeLock(PushUpActivity.class.getName());
                screenOn();
            }
        }
    }

    /**
     * Builds all six fragments on the first call, using mFragmentDemo as the marker. It sets the
     * back action bar with the app title by default, and each branch replaces the bar or the title
     * for its screen.
     */
    private Fragment getFragmentFromClass(Class clz) {
        mFragmentClass = clz;
        if (mFragmentDemo == null) {
            mFragmentDemo = new FragmentDemo();
            mFragmentReady = new FragmentReady();
            mFragmentPushUp = new FragmentPushUp();
            mFragmentPushUpDone = new FragmentDone();
            mFragmentMain = new FragmentMain();
            mFragmentRecords = new FragmentRecords();
        }

        Fragment fragment = null;
        setCustomView(R.layout.action_bar_back);
        if (mTitleText != null) {
            mTitleText.setText(R.string.app_name);
        }
        if (FragmentDemo.class == clz) {
            fragment = mFragmentDemo;
        } else if (FragmentReady.class == clz) {
            // The ready screen's bar shows the current sound setting as the sound or silent
            // layout.
            setCustomView(PrefUtils.isSoundEnabled(this) ? R.layout.action_bar_sound : R.layout.action_bar_silent);
            fragment = mFragmentReady;
        } else if (FragmentPushUp.class == clz) {
            fragment = mFragmentPushUp;
        } else if (FragmentDone.class == clz) {
            fragment = mFragmentPushUpDone;
        } else if (FragmentMain.class == clz) {
            setCustomView(R.layout.action_bar_info);
            fragment = mFragmentMain;
        } else if (FragmentRecords.class == clz) {
            // The title is set after the last setCustomView call, because each call rebinds
            // mTitleText to the new bar's view.
            if (mTitleText != null) {
                mTitleText.setText(R.string.records_title);
            }
            fragment = mFragmentRecords;
        }
        return fragment;
    }

    /**
     * Swaps the action bar's custom layout and points mTitleText at that layout's title view;
     * without an action bar, mTitleText keeps its old value.
     */
    private void setCustomView(int id) {
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setCustomView(id);
            mTitleText = (TextView) ab.getCustomView().findViewById(R.id.title);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The activity is single-top for tag scans, so the scan arrives here. Storing it lets
        // onResume, which runs afterwards, read it through getIntent.
        setIntent(intent);
        Logger.d("onNewIntent: " + intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sensor listener is registered only while resumed and unregistered in onPause.
        SystemServiceUtils.registerProximityEvent(this, mProximitySensorListener);
        // Takes back the wake lock that onPause let go while the push-up screen shows.
        if (mIsPushingUp) {
            SystemServiceUtils.acquireWakeLock(this, PushUpActivity.class.getName());
        }
        // Tag dispatch is enabled only when NFC exists and is switched on; in every other case the
        // user sees an error dialog instead.
        if (!checkNfcCapability()) {
            showError(getString(R.string.err_no_nfc));
        } else if (!mNfcAdapter.isEnabled()) {
            showError(getString(R.string.err_nfc_off));
        } else {
            addTagReceiver();
        }

        Intent intent = getIntent();
        if (intent != null &&
                (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()) ||
                        NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()))) {
            // Tag intents are dropped while mFragmentPushUp reports paused, and are cleared either
            // way.
            if (!mFragmentPushUp.isPaused()) {
                final long t = System.currentTimeMillis();
                if (mIsPushingUp) {
                    // Tags at 10000, 10800 and 11100 ms: the first counts, 10800 is only 800 after
                    // it and is ignored, and 11100 is 1100 after 10000 and counts. An ignored tag
                    // does not move mPushUpTime.
                    if ((t - mPushUpTime) > PUSHUP_TIME_INTERVAL) {
                        mPushUpTime = t;
                        mFragmentPushUp.onPushUp();
                        Logger.d("onPushUp");
                    }
                } else {
                    //Reset
                    mPushUpTime = 0;
                    showFragment(FragmentReady.class, null);
                }
            }
            //Clear Intent
            setIntent(null);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // DIALOG_ERROR builds an OK-only dialog from the ARG_MSG string; other ids go to the
        // platform default.
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
        case DIALOG_ERROR:
            dialog = builder.setMessage(args.getString(ARG_MSG))
                    .setPositiveButton(android.R.string.ok, null).create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    private void showError(String msg) {
        Bundle args = new Bundle();
        args.putString(ARG_MSG, msg);
        showDialog(DIALOG_ERROR, args);
    }

    @Override
    protected void onPause() {
        // Undoes everything onResume set up: the sensor listener, tag dispatch and the wake lock.
        SystemServiceUtils.unregisterProximityEvent(mProximitySensorListener);
        removeTagReceiver();
        // The wake lock is not held while the app is in the background.
        SystemServiceUtils.releaseWakeLock(PushUpActivity.class.getName());
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        handleBackEvent();
    }

    /**
     * On the main screen back finishes the activity, and other listed screens return to the main
     * screen. On the push-up screen, back goes to the fragment's stop handling instead of
     * switching screens here.
     */
    private void handleBackEvent() {
        if (FragmentMain.class == mFragmentClass) {
            finish();
        } else if (FragmentDemo.class == mFragmentClass ||
                FragmentReady.class == mFragmentClass ||
                FragmentDone.class == mFragmentClass ||
                FragmentRecords.class == mFragmentClass) {
            showFragment(FragmentMain.class, null);
        } else if (FragmentPushUp.class == mFragmentClass) {
            mFragmentPushUp.onStopClicked();
        }
    }

    /**
     * The NDEF filter matches any MIME type and the tag filter matches any tag. The PendingIntent
     * relaunches this class single-top, so scans arrive through onNewIntent, not as a new
     * activity.
     */
    private void addTagReceiver() {
        if (!mIsNfcSensable) {
            mIsNfcSensable = true;
            Logger.d("addTagReceiver");
            IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            ndef.addCategory(Intent.CATEGORY_DEFAULT);

            IntentFilter nfc = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            nfc.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                ndef.addDataType("*/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                e.printStackTrace();
            }
            PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(
                    this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            mNfcAdapter.enableForegroundDispatch(this, pi, new IntentFilter[] {
                    ndef, nfc
            }, null);
        }
    }

    private void removeTagReceiver() {
        // The null check covers devices without NFC, where addTagReceiver never ran.
        if (mIsNfcSensable && mNfcAdapter != null) {
            mIsNfcSensable = false;
            Logger.d("removeTagReceiver");
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    /**
     * Dispatches action bar clicks by view id. The sound toggle flips the stored setting and then
     * rebuilds the bar so its icon matches the new value.
     */
    public void actionBarClick(View view) {
        switch (view.getId()) {
        case R.id.action_sound:
            PrefUtils.setSoundEnabled(this, !PrefUtils.isSoundEnabled(this));
            setCustomView(PrefUtils.isSoundEnabled(this) ? R.layout.action_bar_sound : R.layout.action_bar_silent);
            break;
        case R.id.action_back:
            handleBackEvent();
            break;
        case R.id.action_info:
            showFragment(FragmentDemo.class, null);
            break;
        case R.id.action_hist:
            showFragment(FragmentRecords.class, null);
            break;
        }
    }

    /**
     * BRIGHTNESS_OVERRIDE_NONE hands window brightness back to the system setting.
     */
    private void screenOn() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(params);
    }
    
    private void screenOff() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 0.1f is a tenth of full brightness, so the window dims rather than turning off.
        params.screenBrightness = 0.1f;
        getWindow().setAttributes(params);
    }
}

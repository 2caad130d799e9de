/*
 * Waits for the user to get into position before a set. While resumed it listens to the proximity
 * sensor, and a near reading swaps the tip views for a three-second count-down run on its own
 * thread. A far reading swaps back and interrupts the count-down, so each new near reading starts
 * again from three. When the count-down ends, the thread switches the activity to FragmentPushUp
 * on the UI thread.
 */
package com.miui.mitag.pushup.ui;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.mitag.pushup.PrefUtils;
import com.miui.mitag.pushup.R;
import com.miui.mitag.pushup.SoundUtils;
import com.miui.mitag.pushup.SystemServiceUtils;

public class FragmentReady extends FragmentBase implements View.OnClickListener {

    /**
     * Indexed by the count-down value, so index 0 is count_1 and index 2 is count_3; both arrays
     * need three entries.
     */
    private static final int[] sCountDownImageIds = { R.drawable.count_1, R.drawable.count_2, R.drawable.count_3 };
    private static final int[] sCountDownWavIds = { R.raw.one, R.raw.two, R.raw.three };

    private TextView mPushUpTipText;
    private ImageView mPushUpImage;
    private TextView mReadyInfoText;
    private ImageView mCountDownImage;
    private TextView mReadyText;
    private Button mStopButton;

    private CountDownThread mCountDownThread;

    private SensorEventListener mProximitySensorListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // A first value below SystemServiceUtils.getProximityMaximum counts as near, and
            // anything at or above it as far; events without values are ignored.
            if (event.values != null && event.values.length > 0) {
                if (event.values[0] < SystemServiceUtils.getProximityMaximum()) {
                    showCountDown();
                } else {
                    showPushUpTip();
                }
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ready, null);

        mPushUpTipText = (TextView) rootView.findViewById(R.id.pushup_tip);
        mPushUpImage = (ImageView) rootView.findViewById(R.id.pushup_icon);
        mReadyInfoText = (TextView) rootView.findViewById(R.id.ready_info);
        mCountDownImage = (ImageView) rootView.findViewById(R.id.count_down);
        mReadyText = (TextView) rootView.findViewById(R.id.ready);
        mStopButton = (Button) rootView.findViewById(R.id.stop);
        mStopButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sensor listens only between resume and pause, and onPause also stops any running
        // count-down.
        SystemServiceUtils.registerProximityEvent(mActivity, mProximitySensorListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        SystemServiceUtils.unregisterProximityEvent(mProximitySensorListener);
        stopCountDown();
    }

    private void showPushUpTip() {
        mPushUpTipText.setVisibility(View.VISIBLE);
        mPushUpImage.setVisibility(View.VISIBLE);
        mReadyInfoText.setVisibility(View.VISIBLE);
        mCountDownImage.setVisibility(View.GONE);
        mReadyText.setVisibility(View.GONE);
        mStopButton.setVisibility(View.GONE);
        stopCountDown();
    }

    private void showCountDown() {
        mPushUpTipText.setVisibility(View.GONE);
        mPushUpImage.setVisibility(View.GONE);
        mReadyInfoText.setVisibility(View.GONE);
        mCountDownImage.setVisibility(View.VISIBLE);
        mReadyText.setVisibility(View.VISIBLE);
        mStopButton.setVisibility(View.VISIBLE);
        startCountDown();
    }

    private void startCountDown() {
        // Only one count-down runs at a time; repeated near readings while it runs do not restart
        // it.
        if (mCountDownThread == null) {
            mCountDownThread = new CountDownThread();
            mCountDownThread.start();
        }
    }

    private void stopCountDown() {
        if (mCountDownThread != null) {
            // Interrupting makes the thread's current or next sleep throw. A sleep that throws
            // ends run through the empty catch and skips the switch to FragmentPushUp. Clearing
            // the field lets the next near reading start a fresh thread.
            mCountDownThread.interrupt();
            mCountDownThread = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.stop:
                // Backs out to FragmentMain without starting a set.
                mActivity.showFragment(FragmentMain.class, null);
                break;
        }
    }

    private class CountDownThread extends Thread {

        @Override
        public void run() {
            try {
                int count = 3;
                // The post-decrement tests before lowering, so the loop runs with index 2, 1, 0:
                // images and sounds go three, two, one, one second apart.
                while (count-- > 0) {
                    // Copied into a final local because the Runnable cannot capture the changing
                    // count.
                    final int index = count;
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mCountDownImage.setBackgroundResource(sCountDownImageIds[index]);
                            if (PrefUtils.isSoundEnabled(mActivity)) {
                                SoundUtils.playSound(mActivity, sCountDownWavIds[index]);
                            }
                        }

                    });
                    Thread.sleep(1000);
                }

                // With sound on, the go sound gets half a second before the switch; with sound
                // off, the switch follows the last second directly.
                if (PrefUtils.isSoundEnabled(mActivity)) {
                    SoundUtils.playSound(mActivity, R.raw.go);
                    Thread.sleep(500);
                }

                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mActivity.showFragment(FragmentPushUp.class, null);
                    }

                });
            } catch (InterruptedException e) {
            }
        }
    }

}

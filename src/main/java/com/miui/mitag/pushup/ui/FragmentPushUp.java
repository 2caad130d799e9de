/*
 * Runs one push-up set: a Timer thread counts seconds and posts a tick to a Handler that redraws
 * the timer, while the public onPushUp raises the count. pause and resume only gate the seconds
 * counter. The stop button either drops an empty set and goes to FragmentMain, or asks
 * DialogCustom for confirmation. On RESULT_OK it saves the record and passes the count and seconds
 * to FragmentDone. onPushUpDone then zeroes the set state.
 */
package com.miui.mitag.pushup.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miui.mitag.pushup.DateUtils;
import com.miui.mitag.pushup.PrefUtils;
import com.miui.mitag.pushup.R;
import com.miui.mitag.pushup.SoundUtils;
import com.miui.mitag.pushup.UiUtils;
import com.miui.mitag.pushup.provider.PushUpRecordsHelper;

import java.util.Timer;
import java.util.TimerTask;

public class FragmentPushUp extends FragmentBase implements View.OnClickListener {

    private final static int TIMER_TICK = 1;
    /**
     * Request code that ties the DialogCustom result back to onActivityResult.
     */
    private final static int CODE_STOP_DIALOG = 1;

    private TextView mTimerText;
    private TextView mCountText;

    private Button mStopButton;

    private boolean mIsTiming = false;
    // mIsPaused and mSeconds are shared with the timer thread.
    private volatile boolean mIsPaused = false;

    private int mCount = 0;
    private volatile int mSeconds = 0;

    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * The default Handler constructor binds to the looper of the thread that builds the fragment;
     * the timer thread reaches the views only through this handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER_TICK:
                    // mSeconds * 1000 is int arithmetic, so 75 seconds becomes 75000 ms before
                    // DateUtils.getFormatDuration.
                    mTimerText.setText(DateUtils.getFormatDuration(mSeconds * 1000));
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pushup, null);

        mTimerText = (TextView) rootView.findViewById(R.id.timer);
        mCountText = (TextView) rootView.findViewById(R.id.count);
        mTimerText.setTypeface(UiUtils.getMiuiTypeface(mActivity));
        mCountText.setTypeface(UiUtils.getMiuiTypeface(mActivity));

        mStopButton = (Button) rootView.findViewById(R.id.stop);
        mStopButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mIsTiming stops a second resume from scheduling the timer again. Only onPushUpDone
        // and onDestroy clear it.
        if (!mIsTiming) {
            mIsTiming = true;
            startTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each tag scan pauses the activity, so a set that is timing keeps its timer here.
        if (!mIsTiming) {
            stopTimer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A set still timing when the screen goes, such as when the activity finishes, stops its
        // timer here.
        mIsTiming = false;
        stopTimer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stop:
                onStopClicked();
                break;
        }
    }
    
    /**
     * Drops the set without saving: nothing is written through PushUpRecordsHelper.
     */
    private void cancel() {
        stopTimer();
        mActivity.showFragment(FragmentMain.class, null);
        onPushUpDone();
    }
    
    private void stop() {
        // The bundle captures the count and seconds before onPushUpDone zeroes them. The record
        // stores the duration in milliseconds, so 40 seconds is saved as 40000.
        Bundle bundle = new Bundle();
        bundle.putInt(PushUpActivity.KEY_COUNT, mCount);
        bundle.putInt(PushUpActivity.KEY_SECONDS, mSeconds);
        PushUpRecordsHelper.insertRecordItem(mActivity.getContentResolver(), mCount, mSeconds * 1000L);
        stopTimer();
        mActivity.showFragment(FragmentDone.class, bundle);
        onPushUpDone();
    }

    public void onPushUp() {
        mCount++;
        mCountText.setText(String.valueOf(mCount));

        // Relabels the button with R.string.stop once a push-up has been counted.
        mStopButton.setText(R.string.stop);

        if (PrefUtils.isSoundEnabled(mActivity)) {
            SoundUtils.playCount(mActivity, mCount);
        }
    }

    public void onPushUpDone() {
        mIsTiming = false;
        mCount = 0;
        mSeconds = 0;
    }

    /**
     * Both objects are recreated whenever stopTimer has cleared them, since a cancelled Timer
     * takes no new tasks and a TimerTask cannot be scheduled twice.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {

                @Override
                public void run() {
                    if (!mIsPaused) {
                        mSeconds++;
                        mHandler.sendEmptyMessage(TIMER_TICK);
                    }
                }
            };
        }

        if (mTimer != null && mTimerTask != null) {
            // The first run fires at once and then every 1000 ms, so the timer reads one second as
            // soon as timing starts; runs that find mIsPaused set are skipped without counting.
            mTimer.schedule(mTimerTask, 0, 1000);
        }
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Pausing leaves the timer scheduled, so resume needs no rescheduling.
     */
    public void pause() {
        mIsPaused = true;
    }

    public void resume() {
        mIsPaused = false;
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    public void onStopClicked() {
        // An empty set is cancelled straight away; a set with any counted push-up needs the
        // dialog's confirmation before it is saved.
        if (mCount == 0) {
            cancel();
        } else {
            Intent intent = new Intent();
            intent.setClassName(mActivity.getPackageName(), DialogCustom.class.getName());
            startActivityForResult(intent, CODE_STOP_DIALOG);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK leaves the set running.
        if (requestCode == CODE_STOP_DIALOG && Activity.RESULT_OK == resultCode) {
            stop();
        }
    }

}

/*
 * Shows the results of a finished set from the count and seconds in its arguments, and offers to
 * share them through ShareUtils.shareToSinaWeibo. Tapping share sets mHasShared, so the next
 * resume, such as on coming back from sharing, sends the user to FragmentMain instead of redrawing
 * the results.
 */
package com.miui.mitag.pushup.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.mitag.pushup.DateUtils;
import com.miui.mitag.pushup.R;
import com.miui.mitag.pushup.ShareUtils;
import com.miui.mitag.pushup.UiUtils;

public class FragmentDone extends FragmentBase implements View.OnClickListener {

    private TextView mDurationText;
    private TextView mCountText;
    private TextView mCountPerMinuteText;

    /**
     * Set by the share tap and cleared by the next resume.
     */
    private boolean mHasShared;
    /**
     * Copied from the arguments on each resume and reused by the share message.
     */
    private int     mCount;
    private int     mSeconds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_done, null);
        rootView.findViewById(R.id.share).setOnClickListener(this);
        mDurationText = (TextView) rootView.findViewById(R.id.duration);
        mCountText = (TextView) rootView.findViewById(R.id.count);
        mCountPerMinuteText = (TextView) rootView.findViewById(R.id.count_per_minute);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHasShared) {
            mHasShared = false;
            mActivity.showFragment(FragmentMain.class, null);
        } else {
            // Without arguments, the views keep their layout values and the counters keep whatever
            // they held.
            Bundle arguments = getArguments();
            if (arguments != null) {
                mCount = arguments.getInt(PushUpActivity.KEY_COUNT);
                mSeconds = arguments.getInt(PushUpActivity.KEY_SECONDS);

                // Seconds become milliseconds as a long, so 90 seconds is 90000L before
                // formatting.
                mDurationText.setText(DateUtils.getFormatDuration(mSeconds * 1000L));
                mCountText.setText(String.valueOf(mCount));
                // Rate per minute, truncated by integer division: 25 push-ups in 40 seconds gives
                // 25 * 60 / 40 = 37. A set of under a second counts as one second.
                mCountPerMinuteText.setText(mActivity.getResources().getString(R.string.count_per_minute_with_unit, mCount * 60 / Math.max(1, mSeconds)));

                // Only the duration and count get the typeface from UiUtils.getMiuiTypeface; the
                // per-minute text keeps its own.
                Typeface miuiTypeface = UiUtils.getMiuiTypeface(mActivity);
                mDurationText.setTypeface(miuiTypeface);
                mCountText.setTypeface(miuiTypeface);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                mHasShared = true;
                // The message takes the formatted seconds and the count from the last resume;
                // before any resume with arguments, both are zero.
                String msg = getResources().getString(R.string.share_msg_challenge, DateUtils.getFormatSeconds(mSeconds), mCount);
                ShareUtils.shareToSinaWeibo(mActivity, msg);
                break;
        }
    }
}

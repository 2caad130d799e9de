/*
 * Home screen: on every resume it reads push-up totals through PushUpRecordsHelper.getRecordStats
 * and fills four text views. It routes taps either to a sound or to FragmentReady.
 */
package com.miui.mitag.pushup.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miui.mitag.pushup.DateUtils;
import com.miui.mitag.pushup.R;
import com.miui.mitag.pushup.SoundUtils;
import com.miui.mitag.pushup.provider.PushUpRecordsHelper;

public class FragmentMain extends FragmentBase implements View.OnClickListener {

    private TextView mCountTodayText;
    private TextView mCountTotalText;
    private TextView mDurationTotalText;
    private TextView mCountPerDayText;
    private Button mPushUpManButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, null);
        mCountTodayText = (TextView) rootView.findViewById(R.id.count_today);
        mCountTotalText = (TextView) rootView.findViewById(R.id.count_total);
        mDurationTotalText = (TextView) rootView.findViewById(R.id.duration_total);
        mCountPerDayText = (TextView) rootView.findViewById(R.id.count_per_day);

        mPushUpManButton = (Button) rootView.findViewById(R.id.pushup_man);
        mPushUpManButton.setOnClickListener(this);
        rootView.findViewById(R.id.pushup_now).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreateView brings back new totals after a set is saved
        // and the user returns to this screen.
        showRecordStat();
    }

    private void showRecordStat() {
        // A null result leaves each text as it was, whether that is the layout value or the last
        // figure shown.
        PushUpRecordsHelper.RecordStat stat = PushUpRecordsHelper.getRecordStats(mActivity.getContentResolver());
        if (stat != null) {
            // Today's count, the total count and the per-day count share the
            // R.string.count_with_unit format; the total duration goes through
            // DateUtils.getFormatTimeSpan instead.
            mCountTodayText.setText(mActivity.getResources().getString(R.string.count_with_unit, stat.countToday));
            mCountTotalText.setText(mActivity.getResources().getString(R.string.count_with_unit, stat.countTotal));
            mDurationTotalText.setText(DateUtils.getFormatTimeSpan(stat.durationTotal));
            mCountPerDayText.setText(mActivity.getResources().getString(R.string.count_with_unit, stat.countPerDay));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pushup_man:
                // Plays R.raw.fight without consulting PrefUtils.isSoundEnabled, unlike the
                // count-down and count sounds.
                SoundUtils.playSound(mActivity, R.raw.fight);
                break;
            case R.id.pushup_now:
                // Starts a new set by way of the count-down screen, with no arguments.
                mActivity.showFragment(FragmentReady.class, null);
                break;
        }
    }

}

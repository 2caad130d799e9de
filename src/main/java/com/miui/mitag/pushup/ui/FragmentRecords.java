/*
 * Shows the user's push-up history as a list and as three summary figures, and lets the user share
 * a summary. A records loader is restarted in onStart and destroyed in onStop. Its callbacks
 * choose between the empty image and the list, size the list frame to the row count, and attach an
 * adapter over the delivered cursor. The figures are read again from the content resolver on every
 * resume. The list scroll position is saved on pause under the class name and restored after each
 * new adapter is set.
 */
package com.miui.mitag.pushup.ui;

import android.app.LoaderManager;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.mitag.pushup.R;
import com.miui.mitag.pushup.ShareUtils;
import com.miui.mitag.pushup.UiUtils;
import com.miui.mitag.pushup.provider.PushUpRecordsHelper;
import com.miui.mitag.pushup.provider.RecordsLoader;

public class FragmentRecords extends FragmentBase
        implements View.OnClickListener {

    //Loader ids
    private static final int LOADER_RECORDS = 0;
    private TextView mCountPerDayText;
    private TextView mCountTotalText;
    private TextView mDaySpanText;
    private View mListFrame;
    private ListView mListView;
    private Button mShareButton;
    private ImageView mEmptyImage;
    private ImageView mHolderImage;

    /**
     * Kept in a field so that every restart hands the LoaderManager the same callbacks object.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> mRecordsLoaderListener =
            new LoaderManager.LoaderCallbacks<Cursor> () {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The id and args are ignored, because this fragment runs only one loader.
            return new RecordsLoader(mActivity);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> data) {
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader,
                Cursor data) {
            // With no rows there is nothing to list or share, so the share button is disabled and
            // the empty image takes the list's place.
            if (data.getCount() == 0) {
                mListView.setVisibility(View.GONE);
                mEmptyImage.setVisibility(View.VISIBLE);
                mShareButton.setEnabled(false);
                mHolderImage.setVisibility(View.GONE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                mEmptyImage.setVisibility(View.GONE);
                mShareButton.setEnabled(true);

                final Resources res = mActivity.getResources();
                // The number of rows that fit on screen comes from a resource, so it can differ
                // per device configuration.
                int rowCount = res.getInteger(R.integer.records_row_count_inside_screen);

                // Starts from a copy of the frame's current params so its width is kept; weight
                // only works if the frame's parent is a LinearLayout.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mListFrame.getLayoutParams());
                // With rowCount 5, three rows wrap the frame and show the holder image below it;
                // eight rows give height 0 with weight 1, so the frame fills the remaining space
                // and scrolls.
                if (data.getCount() <= rowCount) {
                    //Wrap content if all rows fit inside the screen
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    params.weight = 0;
                    mHolderImage.setVisibility(View.VISIBLE);
                } else {
                    //Use flex height so that the list takes the remaining space
                    params.height = 0;
                    params.weight = 1;
                    mHolderImage.setVisibility(View.GONE);
                }
                mListFrame.setLayoutParams(params);

                // The header and footer are added only once per list view, checked by the header
                // count. Older platform releases throw if a header is added while an adapter is
                // set, so the adapter is cleared first.
                if (mListView.getHeaderViewsCount() == 0) {
                    mListView.setAdapter(null);
                    //Holder views above and below the list rows
                    final View headerView = LayoutInflater.from(mActivity).inflate(R.layout.record_holder, null);
                    final View footerView = LayoutInflater.from(mActivity).inflate(R.layout.record_holder, null);
                    mListView.addHeaderView(headerView);
                    mListView.addFooterView(footerView);
                }

                // Every finished load gets a new adapter over the new cursor. The scroll position
                // is restored only after this, once the list has rows to scroll to.
                mListView.setAdapter(new RecordsListAdapter(mActivity, data));
                UiUtils.restoreListScrollPosition(mListView, FragmentRecords.class.getName());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_records, null);
        mCountPerDayText = (TextView) root.findViewById(R.id.count_per_day);
        mCountTotalText = (TextView) root.findViewById(R.id.count_total);
        mDaySpanText = (TextView) root.findViewById(R.id.day_span);
        mListFrame = root.findViewById(R.id.list_frame);
        mListView = (ListView) root.findViewById(R.id.list_view);
        mEmptyImage = (ImageView) root.findViewById(R.id.empty_image);
        mHolderImage = (ImageView) root.findViewById(R.id.holder_image);
        mShareButton = (Button) root.findViewById(R.id.share);
        // Only the share button routes clicks here, handled by the switch in onClick.
        mShareButton.setOnClickListener(this);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarting rather than initing forces a fresh query each time the fragment becomes
        // visible.
        getLoaderManager().restartLoader(LOADER_RECORDS, null, mRecordsLoaderListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        getLoaderManager().destroyLoader(LOADER_RECORDS);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keyed by class name to match the restore call in onLoadFinished.
        UiUtils.saveListScrollPosition(mListView, FragmentRecords.class.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The figures are read synchronously on the main thread each time the fragment resumes,
        // apart from the loader.
        showRecordStat();
    }

    private void showRecordStat() {
        PushUpRecordsHelper.RecordStat recordStat = PushUpRecordsHelper.getRecordStats(mActivity.getContentResolver());
        // A null result leaves the three text views showing whatever they held before.
        if (recordStat != null) {
            mCountPerDayText.setText(String.valueOf(recordStat.countPerDay));
            mCountTotalText.setText(String.valueOf(recordStat.countTotal));
            mDaySpanText.setText(String.valueOf(recordStat.daySpan));
            Typeface t = UiUtils.getMiuiTypeface(mActivity);
            mCountPerDayText.setTypeface(t);
            mCountTotalText.setTypeface(t);
            mDaySpanText.setTypeface(t);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.share:
            // The message takes total, per-day and day-span figures plus the best record's count,
            // in that order, to fill the share_msg_records format.
            PushUpRecordsHelper.RecordStat recordStat = PushUpRecordsHelper.getRecordStats(mActivity.getContentResolver());
            PushUpRecordsHelper.RecordItem bestRecordItem = PushUpRecordsHelper.getBestRecordItem(mActivity.getContentResolver());
            String msg = getResources().getString(R.string.share_msg_records,
                    recordStat.countTotal, recordStat.countPerDay, recordStat.daySpan,
                    bestRecordItem.count);
            ShareUtils.shareToSinaWeibo(mActivity, msg);
            break;
        }
    }
}

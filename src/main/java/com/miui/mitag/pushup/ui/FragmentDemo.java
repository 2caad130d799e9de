/*
 * Shows the intro screen: it styles the two intro tips, emphasises a few characters of the second
 * tip, and hands control to FragmentReady when the start view is tapped.
 */
package com.miui.mitag.pushup.ui;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.mitag.pushup.R;
import com.miui.mitag.pushup.UiUtils;

import java.util.Locale;

public class FragmentDemo extends FragmentBase implements View.OnClickListener {

    private TextView mIntroTipText1;
    private TextView mIntroTipText2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_demo, null);
        mIntroTipText1 = (TextView) rootView.findViewById(R.id.intro_tip1);
        mIntroTipText2 = (TextView) rootView.findViewById(R.id.intro_tip2);

        SpannableString intro1 = new SpannableString(getString(R.string.intro_tip1));
        SpannableString intro2 = new SpannableString(getString(R.string.intro_tip2));
        Resources resource = getActivity().getResources();
        // The first two characters of each tip share one look: bold, the R.color.cayan colour and
        // the R.dimen.demo_no_text pixel size.
        int noColor = resource.getColor(R.color.cayan);
        int noSize = resource.getDimensionPixelSize(R.dimen.demo_no_text);
        // Both tip strings must be at least two characters long, since each gets three spans over
        // characters 0 to 2; a shorter string makes setSpan throw.
        intro1.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        intro1.setSpan(new ForegroundColorSpan(noColor), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        intro1.setSpan(new AbsoluteSizeSpan(noSize), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        intro2.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        intro2.setSpan(new ForegroundColorSpan(noColor), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        intro2.setSpan(new AbsoluteSizeSpan(noSize), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mIntroTipText1.setText(intro1);
        mIntroTipText2.setText(intro2);

        // The range is worked out on the text read back from the view just set.
        String tipText2 = mIntroTipText2.getText().toString();
        int start, end;
        // In English the range covers the word "back" in "back of your phone", four characters
        // from where the phrase starts. In any other language it takes the two characters before
        // the last two, so a 10-character tip gives 6 to 8.
        if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            start = tipText2.indexOf("back of your phone");
            end = start + "back".length();
        } else {
            start = mIntroTipText2.length() - 4;
            end = mIntroTipText2.length() - 2;
        }
        // UiUtils.enlargeRelativeText gets that range with a factor of 2.0.
        UiUtils.enlargeRelativeText(mIntroTipText2, start, end, 2.0f);

        rootView.findViewById(R.id.start).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start:
                mActivity.showFragment(FragmentReady.class, null);
                break;
        }
    }

}

/*
 * Checks the first-run flow across two launches of PushUpActivity in one test. The first launch
 * shows the FragmentDemo intro, whose second tip carries a single RelativeSizeSpan over "back".
 * UiUtils.enlargeRelativeText then adds a second span instead of replacing the first. Because the
 * first launch used up the first-run flag, the second launch opens FragmentMain.
 */
package com.miui.mitag.pushup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.miui.mitag.pushup.Host;
import com.miui.mitag.pushup.R;
import com.miui.mitag.pushup.UiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void firstLaunchShowsTheIntroAndTheNextTheMainScreen() {
        PushUpActivity first = Robolectric.setupActivity(PushUpActivity.class);
        assertEquals(FragmentDemo.class, Host.screen(first));
        // The English tip 2 enlarges "back" in "back of your phone".
        Spanned tip = (Spanned) ((TextView) first.findViewById(R.id.intro_tip2)).getText();
        RelativeSizeSpan[] enlarged = tip.getSpans(0, tip.length(), RelativeSizeSpan.class);
        assertEquals(1, enlarged.length);
        int start = tip.getSpanStart(enlarged[0]);
        // The span covers exactly four characters, the word "back".
        assertEquals(start + 4, tip.getSpanEnd(enlarged[0]));
        assertTrue(tip.toString().startsWith("back of your phone", start));
        // A second range enlarged by the same factor keeps the first.
        UiUtils.enlargeRelativeText((TextView) first.findViewById(R.id.intro_tip2), 0, 2, 2.0f);
        tip = (Spanned) ((TextView) first.findViewById(R.id.intro_tip2)).getText();
        assertEquals(2, tip.getSpans(0, tip.length(), RelativeSizeSpan.class).length);

        // The preference survives within the test, so this launch skips the intro.
        PushUpActivity next = Robolectric.setupActivity(PushUpActivity.class);
        assertEquals(FragmentMain.class, Host.screen(next));
    }
}

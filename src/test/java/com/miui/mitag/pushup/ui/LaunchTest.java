package com.miui.mitag.pushup.ui;

import static org.junit.Assert.assertEquals;

import com.miui.mitag.pushup.Host;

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

        PushUpActivity next = Robolectric.setupActivity(PushUpActivity.class);
        assertEquals(FragmentMain.class, Host.screen(next));
    }
}

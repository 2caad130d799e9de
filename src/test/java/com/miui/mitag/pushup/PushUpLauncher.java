/*
 * Runs the main activity through create, start, resume and visible on Robolectric with native
 * graphics, then pumps the main looper. It then reports what shows: the simple class name of the
 * fragment in the container, every visible non-empty text in the view tree in depth-first order,
 * and a PNG render of the decor view written under target. Host.setUp must come first so that NFC,
 * the proximity sensor and the cleared process state are in place before the activity starts.
 */
package com.miui.mitag.pushup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.mitag.pushup.ui.PushUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app on Robolectric, the host that stands in for the phone: `mvn -q -B test
 * -Dtest=PushUpLauncher`. It prints the screen that shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushUpLauncher {

    @Test
    public void start() throws Exception {
        Host.setUp();
        PushUpActivity activity = Robolectric.buildActivity(PushUpActivity.class)
                .create().start().resume().visible().get();
        // Lets posted work such as fragment transactions finish before the screen is read.
        Host.idle();

        System.out.println("Screen: " + Host.screen(activity).getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // The bitmap takes the laid-out size of the decor view; native graphics mode is what gives
        // draw real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so none of its texts are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView is printed but not descended into; empty texts print nothing.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

/*
 * Runs the whole app under Robolectric as one test method. It resolves the launcher activity from
 * the package's launch intent and drives it through its lifecycle. It then drains the main looper
 * for a fixed span so that the backend's start-up answers reach the views. Only afterwards does it
 * walk the visible view tree for texts and draw the decor view into a PNG. Backend.start() must
 * come first so the activity's first requests have a server to reach.
 */
package com.dorratec.unicorn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorratec.unicorn.server.Backend;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start command (not part of the test run): starts the backend stand-in, lets Robolectric
 * build the application and the manifest's launcher activity as a phone would, runs the main looper
 * until the start-up requests are answered, prints the texts on the screen and writes
 * target/start.png. Run with `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend.start();
        Context app = RuntimeEnvironment.getApplication();
        // The launcher is taken from the manifest rather than named here, so the command follows
        // whichever activity the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() carries the activity through create, start, resume and becoming visible, so its
        // window has a laid-out decor view to print and draw.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The wait is 5000 ms unless -Dunicorn.startMillis is given, and the loop always runs the
        // full span instead of stopping once answers arrive.
        long end = System.currentTimeMillis() + Long.getLong("unicorn.startMillis", 5000);
        while (System.currentTimeMillis() < end) {
            // idle() runs the tasks posted to the main thread, such as callbacks that deliver
            // network answers; the sleep leaves time for background threads to post more.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + launcher.getSimpleName() + " shows:");
        printTexts(decor);
        // The decor view must have a non-zero size here, or createBitmap throws. The NATIVE
        // graphics mode is what makes drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The folder defaults to target and can be changed with -Dunicorn.screenshotDir; it must
        // already exist for the stream to open.
        File out = new File(System.getProperty("unicorn.screenshotDir", "target"), "start.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is hidden, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

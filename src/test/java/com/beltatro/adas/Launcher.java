/*
 * Walks the app's screens as a phone shows them, starting from the package's launch intent and
 * following each activity it starts, for at most six screens. Each screen is set up from the
 * intent that started it. The main looper is then pumped in 500 ms steps, up to 20 steps, with a
 * PNG taken after the second step. Waiting stops once a started intent with a component appears,
 * and intents without one are skipped. shoot draws the window's decor view into an ARGB bitmap and
 * writes it as a PNG.
 */
package com.beltatro.adas;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the phone's part under Robolectric. It starts the backend stand-in, lets
 * Robolectric create App, launches the manifest's LAUNCHER activity, runs the main looper,
 * follows each activity the app starts and writes a PNG of each screen under target/screens.
 * Run: mvn test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        TestServers.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        // The walk ends when a screen starts nothing within 20 steps, about 10 s of looper time,
        // or after the sixth screen.
        for (int screen = 1; next != null && screen <= 6; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            next = null;
            for (int i = 0; i < 20 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                // Taken after 1 s of looper time, so that work posted during the screen's first
                // frames has run.
                if (i == 1) shoot(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
                next = shadowOf(app).getNextStartedActivity();
                while (next != null && next.getComponent() == null) next = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    static void shoot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1×1, since createBitmap rejects a zero size for a
        // view that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}

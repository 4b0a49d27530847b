/*
 * Checks the app's cold start under Robolectric. The Application that Robolectric builds must be
 * the one App.getInstance returns. The package's launch intent must resolve to AnimationActivity.
 * That activity, set up with the launch intent, must show a pager whose adapter holds three pages.
 */
package com.beltatro.adas;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.beltatro.adas.activity.AnimationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The phone's start: App, then the manifest's LAUNCHER activity, whose first screen shows. */
    @Test
    public void launcherShowsTheSplash() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getInstance());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AnimationActivity.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(AnimationActivity.class, launch).setup().get();
        // Running the queued main-looper tasks first means the check also covers an adapter set by
        // work posted during setup, not only in onCreate.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = splash.findViewById(R.id.viewPager);
        assertNotNull(pager.getAdapter());
        assertEquals(3, pager.getAdapter().getCount());
    }
}

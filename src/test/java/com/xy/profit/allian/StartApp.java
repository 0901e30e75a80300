/*
 * Launches the app from its splash screen against StubServer and follows at most one screen
 * change, printing the first and the reached activity names. It asserts nothing, so it only shows
 * how start-up goes.
 */
package com.xy.profit.allian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.xy.profit.allian.ui.kits.SplashAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.StubServer;

/** The README's start command: the app from its launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        StubServer.start();
        Activity screen = Robolectric.buildActivity(SplashAty.class).setup().get();
        System.out.println("started " + screen.getClass().getSimpleName());
        // Runs three seconds of main-looper time so that work the splash screen posts with a
        // shorter delay is done before its next started activity is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            screen = Robolectric.buildActivity(loadActivity(next), next).setup().get();
        }
        System.out.println("reached " + screen.getClass().getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadActivity(Intent intent) {
        try {
            // The intent names the activity by class name. An unknown name becomes an
            // IllegalStateException that fails the run.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Drives the app from its launcher entry to the screen it settles on. launcherReachesHomeScreen
 * builds the first activity, then keeps asking waitForNext for the next explicit screen and builds
 * each one with TestMedia.start. waitForNext moves the main looper's clock forward rather than
 * sleeping, so screens that start their successor from a delayed post are reached at once. The
 * chain stops at the first screen that starts no component within ten looper seconds.
 */
package com.dallezo.hdvideoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * Starts the app in its host: the manifest's launcher activity, then each screen it starts in turn
 * once the splash delays have passed, and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherReachesHomeScreen() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher activity is looked up from the manifest. If none is declared, found is
        // empty and get(0) fails the test with IndexOutOfBoundsException.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // setClassName gives the intent a component, which TestMedia.start needs in order to load
        // the activity class by name.
        Activity screen = TestMedia.start(launch.setClassName(RuntimeEnvironment.getApplication(),
                found.get(0).activityInfo.name));
        for (Intent next; (next = waitForNext(screen)) != null; ) {
            screen = TestMedia.start(next);
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        assertEquals("DefaultActivity", screen.getClass().getSimpleName());
    }

    /**
     * Lets the screen's delays pass (ten seconds at most) and returns the next screen of the app that
     * it started, if any (the permission request that the home screen starts is not one).
     */
    private static Intent waitForNext(Activity screen) {
        for (int second = 0; second < 10; second++) {
            // idleFor advances the looper's clock by a second and runs what falls due, so splash
            // timers fire without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(screen).getNextStartedActivity();
            // getNextStartedActivity removes each intent it returns, so an implicit intent skipped
            // here is not seen again on the next step.
            if (next != null && next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }
}

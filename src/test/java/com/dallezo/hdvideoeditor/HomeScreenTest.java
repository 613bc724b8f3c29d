/*
 * Exercises the home screen's buttons and back key. home() prepares storage and takes
 * DefaultActivity through its full start. Each test then clicks a view or presses back and checks
 * the intents Robolectric recorded, the dialogs shown and whether the activity is finishing. The
 * gallery test answers the system permission request by hand through receiveResult, so the
 * screen's reaction to a denial, an interrupted request and a grant is checked in turn. The back
 * test swaps the security manager for a single click, catching System.exit without ending the test
 * JVM.
 */
package com.dallezo.hdvideoeditor;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.dallezo.hdvideoeditor.Activity.DefaultActivity;
import com.dallezo.hdvideoeditor.Activity.GallaryActivity;
import com.dallezo.hdvideoeditor.Activity.MyCreationActivity;
import com.dallezo.hdvideoeditor.ui.ExitDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 2: the home screen's buttons and its back key. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private static DefaultActivity home() {
        // Storage is prepared before the activity runs its create, start and resume.
        TestMedia.storage();
        return Robolectric.buildActivity(DefaultActivity.class).setup().get();
    }

    @Test
    public void galleryAsksForStorageThenOpens() {
        // Storage read starts denied, so both the request made on start and the one made on the
        // gallery tap go through the system dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_EXTERNAL_STORAGE);
        DefaultActivity home = home();
        // The user dismisses the permissions that the screen asks for when it starts.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        home.findViewById(R.id.LL_Gallery).performClick();
        Intent ask = shadowOf(home).getNextStartedActivityForResult().intent;   // the system's dialog
        String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, asked);
        // Runs every task queued on the main looper, so any navigation the click posted is
        // recorded before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains everything started. The permission request is recorded here too and passes
        // because it has no component, while any screen of the app would have one.
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());   // no screen opens before the answer
        }

        // A denial is not asked again until the next tap; a request interrupted with no answer is.
        answer(home, ask, -1);
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        home.findViewById(R.id.LL_Gallery).performClick();
        // Empty names and results model a request that was cut off before the user answered, and
        // the screen asks again at once.
        answer(home, shadowOf(home).getNextStartedActivityForResult().intent);
        ask = shadowOf(home).getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        // 0 is PERMISSION_GRANTED, so the gallery opens and the home screen finishes itself.
        answer(home, ask, 0);
        Intent next = TestMedia.nextScreen(home);
        assertEquals(GallaryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /**
     * Builds the system's permission result. With no results the names array is empty; otherwise
     * it names only READ_EXTERNAL_STORAGE, so at most one result belongs here.
     */
    private static void answer(Activity home, Intent ask, int... results) {
        shadowOf(home).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, results.length == 0 ? new String[0] : new String[]{READ_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void myWorkOpensCreations() {
        DefaultActivity home = home();
        home.findViewById(R.id.LL_MyWork).performClick();
        // TestMedia.start creates the started screen, so the class check runs on a real instance.
        assertEquals(MyCreationActivity.class, TestMedia.start(TestMedia.nextScreen(home)).getClass());
    }

    @Test
    public void rateOpensStorePage() {
        DefaultActivity home = home();
        home.findViewById(R.id.Rate).performClick();
        // Activity checking is off by default, so Robolectric records the store intent even though
        // no app is there to handle it.
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dallezo.hdvideoeditor", store.getDataString());

        // On a device with no store app, the store's web page opens in the browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only the web intent gets a handler. With checks now on, the store intent cannot resolve,
        // so the click must fall back to this one.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dallezo.hdvideoeditor"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, browser);
        home.findViewById(R.id.Rate).performClick();
        assertEquals(web.getDataString(), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void backAsksBeforeExit() {
        DefaultActivity home = home();
        // Back does not leave at once: it shows an ExitDialog, whose texts and button labels are
        // checked next.
        home.onBackPressed();
        ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Start Service", text(dialog, R.id.tvTitle));
        assertEquals("Application require permission to get news updates about this application",
                text(dialog, R.id.tvContent));
        assertEquals("Yes No", text(dialog, R.id.btnPositive) + " " + text(dialog, R.id.btnNegative));
        dialog.findViewById(R.id.btnNegative).performClick();   // "No"
        // Advances the main looper two seconds, so a dismissal posted with a delay has run before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ExitDialog again = (ExitDialog) ShadowDialog.getLatestDialog();
        // Yes calls System.exit(0): a security manager turns the exit into an exception here.
        SecurityManager before = System.getSecurityManager();
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check is allowed, so only exit is intercepted.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                // Records the code and throws, so System.exit returns control here instead of
                // ending the JVM.
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            again.findViewById(R.id.btnPositive).performClick();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        // A value still at -1 would mean exit was never called.
        assertEquals(0, status[0]);
        // The thrown exception stops the click handler at the exit call, so this shows that finish
        // ran before it.
        assertTrue(home.isFinishing());
    }

    /**
     * Reads the current text of the dialog's TextView with the given id.
     */
    private static String text(ExitDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}

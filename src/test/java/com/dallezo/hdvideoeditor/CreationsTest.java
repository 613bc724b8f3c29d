/*
 * A Robolectric test of the creations screen. It writes two clips into the output folder, opens
 * MyCreationActivity, and checks the rows' titles and durations, the play and share choosers, and
 * the delete dialog's no and yes buttons, down to an empty folder. The MediaScanner shadow
 * replaces MediaScannerConnection.scanFile, so every scan completes at once with INDEXED, which
 * the share intent must carry.
 */
package com.dallezo.hdvideoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallezo.hdvideoeditor.Activity.MyCreationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 6: the creations screen lists the outputs, plays, shares and deletes them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CreationsTest.MediaScanner.class)
public class CreationsTest {
    /**
     * The content URI that every scanned path reports back, and the value the share check compares
     * against.
     */
    private static final Uri INDEXED = Uri.parse("content://media/external/video/media/7");

    @Test
    public void listsPlaysSharesAndDeletesCreations() {
        File out = TestMedia.storage();
        File a = TestMedia.clip("VEditor/Videos/VidMute_a.mp4", 2);
        File b = TestMedia.clip("VEditor/Videos/VidSlow_b.mp4", 3);
        Activity screen = TestMedia.start(new Intent(RuntimeEnvironment.getApplication(), MyCreationActivity.class));
        ListView list = screen.findViewById(R.id.lstfavouriteVideo);
        // The rows fill in asynchronously, so the test polls until both exist.
        TestMedia.waitFor(() -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        String first = ((TextView) row.findViewById(R.id.txttitle)).getText().toString();
        // The folder's listing order is not fixed, so either clip may come first; the other name
        // and the expected 00:02 or 00:03 follow from whichever came first.
        assertTrue(first.equals(a.getName()) || first.equals(b.getName()));
        String other = first.equals(a.getName()) ? b.getName() : a.getName();
        assertEquals(first.equals(a.getName()) ? "00:02" : "00:03",
                ((TextView) row.findViewById(R.id.txtduration)).getText().toString());
        assertEquals(other, ((TextView) list.getChildAt(1).findViewById(R.id.txttitle)).getText().toString());

        row.findViewById(R.id.btnPlay).performClick();
        Intent play = chosen(screen, Intent.ACTION_VIEW);
        // Play passes the plain file path as the data, with the generic video type.
        assertEquals(new File(out, first).getAbsolutePath(), play.getData().toString());
        assertEquals("video/*", play.getType());
        row.findViewById(R.id.btnShare).performClick();
        Intent share = chosen(screen, Intent.ACTION_SEND);
        assertEquals(new File(out, first).getAbsolutePath(), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The stream extra must be the scanner's URI, not the file path, so the share goes through
        // the media scan.
        assertEquals(INDEXED, share.getParcelableExtra(Intent.EXTRA_STREAM));

        row.findViewById(R.id.btnDelete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Choosing no closes the dialog and keeps the file.
        ask.findViewById(R.id.delete_no).performClick();
        assertFalse(ask.isShowing());
        assertTrue(new File(out, first).exists());
        row.findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes).performClick();
        assertFalse(new File(out, first).exists());
        // After the delete, the list shrinks to the other clip alone.
        TestMedia.waitFor(() -> list.getChildCount() == 1);
        assertEquals(other, ((TextView) list.getChildAt(0).findViewById(R.id.txttitle)).getText().toString());
        list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes).performClick();
        // Deleting the last clip shows this toast instead of a row.
        assertEquals("No Video Found..", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestMedia.outputs(out, "Vid").size());

        // An empty folder hides the list.
        ListView empty = TestMedia.start(new Intent(RuntimeEnvironment.getApplication(), MyCreationActivity.class))
                .findViewById(R.id.lstfavouriteVideo);
        TestMedia.waitFor(() -> empty.getVisibility() == View.INVISIBLE);
        // Besides being invisible, the empty list has no adapter set at all.
        assertEquals(null, empty.getAdapter());
    }

    /** The chooser that the screen started, and the intent of the given action that it offers. */
    private static Intent chosen(Activity screen, String action) {
        Intent[] started = new Intent[1];
        // Polls until the screen has started an activity; the assignment inside the condition
        // keeps that intent for the checks below.
        TestMedia.waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        // The chooser wraps the actual intent in EXTRA_INTENT.
        Intent inner = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, inner.getAction());
        return inner;
    }

    /** The device's media scanner: it indexes the file and answers with its content URI. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                MediaScannerConnection.OnScanCompletedListener done) {
            for (String path : paths) {
                // The callback runs before scanFile returns, on the caller's thread.
                done.onScanCompleted(path, INDEXED);
            }
        }
    }
}

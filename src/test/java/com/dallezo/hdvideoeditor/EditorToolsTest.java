/*
 * Robolectric tests for three editor tools that each work in a dialog on EditorActivity: format
 * conversion, snapshot and split. Each test opens the editor on a generated clip, drives the
 * latest dialog through choose, and then inspects the written files with ffprobe for container,
 * streams, size and duration. choose idles the main looper after the spinner selection, so the
 * selection's callback has run before the button is clicked.
 */
package com.dallezo.hdvideoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.Spinner;

import com.dallezo.hdvideoeditor.Activity.EditorActivity;
import com.dallezo.hdvideoeditor.Activity.MyCreationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The editor's tools that work in a dialog on the editor itself: convert, snapshot, split. */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

    /** Picks an entry of the latest dialog's spinner and presses its button. */
    private static void choose(int spinner, int position, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(spinner)).setSelection(position);
        // Spinner selection callbacks are posted, so idling lets them run before the click reads
        // the choice.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(button).performClick();
    }

    @Test
    public void convertWritesTheChosenContainerAndRefusesTheVideosOwn() {
        File out = TestMedia.storage();
        // Opens the editor on a 2 s clip, after which the conversion dialog is the latest dialog,
        // as choose expects.
        EditorActivity editor = TestMedia.editor(TestMedia.clip("a.mp4", 2), 5);
        choose(R.id.spinnerFormat, 1, R.id.btnDone);                 // mp4, the clip's own
        // Converting to the clip's own container is refused with a toast, and only the later mkv
        // output is written.
        assertEquals(editor.getString(R.string.error_dia_format), ShadowToast.getTextOfLatestToast());
        // Opens the tool again after the refusal.
        TestMedia.tap(editor, 5);
        choose(R.id.spinnerFormat, 2, R.id.btnDone);                 // mkv
        // A successful conversion moves on to the creations screen.
        Activity done = TestMedia.start(TestMedia.nextScreen(editor));
        assertTrue(done instanceof MyCreationActivity);
        List<File> made = TestMedia.outputs(out, "VidFormat_");
        assertEquals(1, made.size());
        assertTrue(made.get(0).getName().endsWith(".mkv"));
        // ffprobe reports the mkv format under the name matroska.
        assertTrue(TestMedia.run("ffprobe", "-v", "error", "-show_entries", "format=format_name",
                made.get(0).getAbsolutePath()).contains("matroska"));
        String probe = TestMedia.probe(made.get(0));
        // The probe text is passed as the failure message, so a failure shows what was found; the
        // clip's 160x120 video and its audio both survive conversion.
        assertTrue(probe, probe.contains("codec_type=video|width=160|height=120") && probe.contains("codec_type=audio"));
        // The length must stay within 0.2 s of the 2 s clip.
        assertEquals(2.0, TestMedia.duration(made.get(0)), 0.2);
    }

    @Test
    public void snapshotShowsTheFrameAndSavesAJpeg() {
        File out = TestMedia.storage();
        File clip = TestMedia.clip("a.mp4", 2);
        // the device's retriever has a frame at the player's position (0 ms); its player knows the shutter sound
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.getAbsolutePath()), 0, Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        // A 300 ms length with no preparation delay lets the shadow player prepare and play the
        // shutter resource.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.screen), new ShadowMediaPlayer.MediaInfo(300, 0));
        EditorActivity editor = TestMedia.editor(clip, 6);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be showing and must hold the snapshot image view.
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.imgSnapshot) != null);
        assertEquals(editor.getString(R.string.toast_capture_snapshot), ShadowToast.getTextOfLatestToast());
        List<File> made = TestMedia.outputs(out, "Snapshot_");
        assertEquals(1, made.size());
        assertTrue(made.get(0).getName().endsWith(".jpg"));
        // ffprobe names a JPEG image's codec mjpeg.
        assertTrue(TestMedia.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,width,height",
                "-of", "compact=p=0", made.get(0).getAbsolutePath()).contains("codec_name=mjpeg|width=160|height=120"));
        // the preview shows for a second, then the editor closes
        assertFalse(editor.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void splitWritesNPartsWhoseVideoAddsUpToTheClip() {
        File out = TestMedia.storage();
        // A 3 s clip, so each of three parts should be about one second of video.
        EditorActivity editor = TestMedia.editor(TestMedia.clip("a.mp4", 3), 8);
        choose(R.id.spinnersplit, 1, R.id.btnokk2);                  // 3 parts
        assertTrue(TestMedia.start(TestMedia.nextScreen(editor)) instanceof MyCreationActivity);
        List<File> parts = TestMedia.outputs(out, "VidSeries_");
        assertEquals(3, parts.size());
        double total = 0;
        for (File part : parts) {      // the video stream's length (the parts keep the clip's timestamps)
            // One ffprobe call per part reads the video stream's duration as a bare number, since
            // CSV with p=0 prints no section name.
            total += Double.parseDouble(TestMedia.run("ffprobe", "-v", "error", "-select_streams", "v",
                    "-show_entries", "stream=duration", "-of", "csv=p=0", part.getAbsolutePath()).trim());
        }
        // The three parts add up to the 3 s clip within 0.2 s, so no video is lost or repeated
        // beyond that margin.
        assertEquals(3.0, total, 0.2);
    }
}

/*
 * Checks the editor tools that open their own screen. Each test makes clips with TestMedia, opens
 * the tool at a given index through toolScreen, presses Done too early to see the refusal toast,
 * then drives the tool and exports. The done helper checks the export's streams and length.
 * dragToLowerLeftAndCheck, frame and changed compare a decoded grey frame of the output with the
 * source's, quarter by quarter, to show where an overlay landed or which moment a trimmed part
 * shows. Some tests first leave static picker or session state behind, to show the tool starts
 * from a reset state.
 */
package com.dallezo.hdvideoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dallezo.hdvideoeditor.Activity.EditorActivity;
import com.dallezo.hdvideoeditor.Activity.GallaryActivity;
import com.dallezo.hdvideoeditor.Activity.MergeVideoActivity;
import com.dallezo.hdvideoeditor.Activity.Mp3AddActivity;
import com.dallezo.hdvideoeditor.Activity.TouchDragActivity;
import com.dallezo.hdvideoeditor.session.EditSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/** The editor's tools with a screen of their own: text watermark, emoji, merge, add MP3. */
@RunWith(RobolectricTestRunner.class)
public class OverlayToolsTest {

    /** Lets a frame pass, so that new views are laid out. */
    private static void idle() {
        // Running 100 ms of main-looper time lets posted layout and drawing work complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** TestMedia.done, and the output holds the clip's video and an audio stream of the given length. */
    private static File done(Activity tool, File out, String prefix, double seconds) {
        // Every tool here exports 160x120 video with an audio stream, and the length must be
        // within 0.2 s of the expected one.
        File made = TestMedia.done(tool, out, prefix);
        String probe = TestMedia.probe(made);
        // The probe text is the failure message, so a mismatch shows which streams were found.
        assertTrue(probe, probe.contains("codec_type=video|width=160|height=120") && probe.contains("codec_type=audio"));
        assertEquals(seconds, TestMedia.duration(made), 0.2);
        return made;
    }

    /**
     * Drags the latest overlay by its top left corner to the surface's lower left, as a finger
     * would, presses Done, and checks the output's first frame against the clip's: the overlay
     * changed the lower left quarter and left the upper right one as it was.
     */
    private static void dragToLowerLeftAndCheck(Activity tool, File out, String prefix, File clip) throws IOException {
        View surface = tool.findViewById(R.id.layout_surface_view);
        // This is the surface's last pixel row, where the drag ends.
        int bottom = surface.getHeight() - 1;
        // obtain takes down time, event time, action, x, y and meta state. Starting at (2, 2) puts
        // the finger on the overlay's top left corner, and keeping x at 2 keeps it in the left
        // column.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 2, bottom, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 2, bottom, 0));
        idle();
        // Both frames are taken at 0 s, so only the overlay can make them differ.
        byte[] made = frame(done(tool, out, prefix, 2.0), 0), source = frame(clip, 0);
        // The lower left quarter starts at x 0, y 60 of the 160x120 frame. More than 10 changed
        // pixels there show the overlay arrived, while the upper right quarter at x 80, y 0 must
        // be untouched.
        assertTrue(changed(made, source, 0, 60) > 10);
        assertEquals(0, changed(made, source, 80, 0));
    }

    /** A video's frame at the given second, scaled to 160x120, a byte of grey a pixel. */
    private static byte[] frame(File video, double seconds) throws IOException {
        File gray = new File(video.getPath() + ".gray");
        // -ss before -i seeks in the input. One frame is written as raw 8-bit grey: 160 times 120
        // gives 19,200 bytes, row by row.
        TestMedia.run("ffmpeg", "-nostdin", "-y", "-v", "error", "-ss", "" + seconds, "-i", video.getPath(),
                "-frames:v", "1", "-s", "160x120", "-f", "rawvideo", "-pix_fmt", "gray", gray.getPath());
        return Files.readAllBytes(gray.toPath());
    }

    /** How many pixels of the 80x60 quarter at x, y differ in grey by more than 40 between two frames. */
    private static int changed(byte[] made, byte[] source, int x, int y) {
        int count = 0;
        // Covers rows y to y+59 and columns x to x+79; the frame is 160 pixels wide, so pixel
        // (col, row) sits at row*160+col.
        for (int row = y; row < y + 60; row++) {
            for (int col = x; col < x + 80; col++) {
                // & 255 reads each signed byte as 0..255 (byte -56 becomes 200), so the difference
                // is measured in grey levels.
                count += Math.abs((made[row * 160 + col] & 255) - (source[row * 160 + col] & 255)) > 40 ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * NATIVE graphics mode measures and draws text and images for real, which both the line count
     * check and the pixel comparison need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textWatermarkRefusesEmptyTextAndWritesTheVideo() throws IOException {
        File out = TestMedia.storage();
        File clip = TestMedia.clip("a.mp4", 2);
        // Tool 9 of the editor is the text watermark screen.
        Activity tool = TestMedia.toolScreen(clip, 9);
        assertTrue(tool instanceof TouchDragActivity);
        tool.findViewById(R.id.btnadd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle();
        // Done with the text field empty is refused with a toast, and the dialog stays open.
        dialog.findViewById(R.id.btnokDone).performClick();
        assertEquals("Enter Text", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edtAddText)).setText("Hi");
        // Add Text sizes the preview for the short text before the text is changed.
        dialog.findViewById(R.id.btnAddText).performClick();
        idle();
        // changed after Add Text to a text that takes two lines: the overlay is made to fit it
        ((EditText) dialog.findViewById(R.id.edtAddText)).setText("Hello from the watermark");
        dialog.findViewById(R.id.btnokDone).performClick();
        assertFalse(dialog.isShowing());
        TextView preview = dialog.findViewById(R.id.txtTextView);
        // The preview wraps onto more than one line and is at least as tall as its text layout, so
        // no line is cut off.
        assertTrue(preview.getLineCount() > 1 && preview.getHeight() >= preview.getLayout().getHeight());
        idle();
        dragToLowerLeftAndCheck(tool, out, "VidWatermark_", clip);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void emojiRefusesDoneWithoutOneAndWritesTheVideo() throws IOException {
        File out = TestMedia.storage();
        File clip = TestMedia.clip("a.mp4", 2);
        // Tool 10 is the emoji screen.
        Activity tool = TestMedia.toolScreen(clip, 10);
        // Done before any emoji is placed is refused.
        tool.findViewById(R.id.btnDone).performClick();
        assertEquals(tool.getString(R.string.toast_first_add_emoji), ShadowToast.getTextOfLatestToast());
        // The add button opens the emoji dialog; tapping position 0 of its grid places the first
        // emoji on the surface.
        tool.findViewById(R.id.btnadd).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridSmiley)).performItemClick(null, 0, 0);
        idle();
        dragToLowerLeftAndCheck(tool, out, "VidEmoji_", clip);
    }

    @Test
    public void mergeRefusesOneClipAndJoinsAClipPickedInTheGallery() throws IOException {
        File out = TestMedia.storage();
        // b is the only indexed clip, so the gallery's row 0 is b.
        File b = TestMedia.clip("b.mp4", 4);
        TestMedia.index(b);
        // twice the second clip's size and at 30 fps: the export scales both clips to 160x120 at 25 fps
        File a = TestMedia.clip("a.mp4", 5, 320, 240, 30);
        // Tool 11 opens the merge screen with a as the first clip.
        Activity merge = TestMedia.toolScreen(a, 11);
        assertTrue(merge instanceof MergeVideoActivity);
        // With only one clip, Done is refused.
        merge.findViewById(R.id.btnDone).performClick();
        assertEquals("At leaset two video selected..", ShadowToast.getTextOfLatestToast());
        merge.findViewById(R.id.btnaddvideo).performClick();
        // The add button starts the gallery for a result.
        Intent pick = shadowOf(merge).getNextStartedActivityForResult().intent;
        shadowOf(merge).getNextStartedActivity();                     // the same start, as a plain one
        // left without a pick, by back and with no result at all: nothing is added, and a gallery
        // opened afterwards from the home screen opens the editor again
        Activity gallery = TestMedia.start(pick);
        // Back from the gallery delivers whatever result it set, and then a cancelled result with
        // no data is also delivered; neither adds a clip.
        gallery.onBackPressed();
        shadowOf(merge).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        shadowOf(merge).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // A gallery started plainly must open the editor on a tap, which shows that the abandoned
        // pick left no pick mode behind.
        Activity home = TestMedia.start(new Intent(RuntimeEnvironment.getApplication(), GallaryActivity.class));
        ((GridView) home.findViewById(R.id.PhoneVideoList)).performItemClick(null, 0, 0);
        assertEquals(EditorActivity.class.getName(), TestMedia.nextScreen(home).getComponent().getClassName());
        merge.findViewById(R.id.btnaddvideo).performClick();
        pick = shadowOf(merge).getNextStartedActivityForResult().intent;
        shadowOf(merge).getNextStartedActivity();
        gallery = TestMedia.start(pick);
        assertTrue(gallery instanceof GallaryActivity);
        ((GridView) gallery.findViewById(R.id.PhoneVideoList)).performItemClick(null, 0, 0);
        // Started for a pick, the gallery finishes with a result on tap instead of opening the
        // editor.
        assertTrue(gallery.isFinishing());
        shadowOf(merge).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // the first clip, tapped again, spans its own 5 s on the trimmer and is cut to 2..4 s
        merge.findViewById(R.id.mvideopath1).performClick();
        idle();
        // Child 1 of the timeline is the range bar with its two thumbs.
        View bar = ((ViewGroup) merge.findViewById(R.id.timeLine)).getChildAt(1);
        // Thumb 0 at 2/5 of the bar's width is 2 s of 5, and thumb 1 at 4/5 is 4 s. So a
        // contributes 2 s and b all of its 4 s, 6 s in all.
        TestMedia.drag(bar, 0, 2 / 5f);
        TestMedia.drag(bar, 1, 4 / 5f);
        // Output time 1.8 s falls in a's part, which maps output 0 s to a's 2 s, so it should
        // match a at 3.8 s; both frames are scaled to 160x120.
        byte[] made = frame(done(merge, out, "VidMerge_", 2.0 + 4.0), 1.8), source = frame(a, 3.8);
        // near the end of the first clip's part, the picture is the clip's own from that moment
        int changed = 0;
        for (int quarter = 0; quarter < 4; quarter++) {
            // quarter % 2 * 80 gives x 0, 80, 0, 80 and quarter / 2 * 60 gives y 0, 0, 60, 60, so
            // the four quarters cover the whole frame.
            changed += changed(made, source, quarter % 2 * 80, quarter / 2 * 60);
        }
        assertEquals(0, changed);
    }

    @Test
    public void addMp3RefusesDoneWithoutAudioAndMuxesThePickedOne() {
        File out = TestMedia.storage();
        File mp3 = TestMedia.mp3("b.mp3", 2);
        TestMedia.index(mp3);                  // the audio picker's row: its _data is the mp3
        // The shadow media player is told the mp3's path is 2000 ms long with no preparation
        // delay, so the tool can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(mp3.getAbsolutePath())), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // the range an earlier add MP3 moved to 2..5 s, which the new editor session clears
        EditSession.audioStartTime = 2;
        EditSession.audioDuration = 3;
        // Tool 14 on a 3 s clip opens the add MP3 screen.
        Activity tool = TestMedia.toolScreen(TestMedia.clip("a.mp4", 3), 14);
        assertTrue(tool instanceof Mp3AddActivity);
        // Done with no audio picked is refused.
        tool.findViewById(R.id.btnDone).performClick();
        assertEquals(tool.getString(R.string.toast_first_select_audio), ShadowToast.getTextOfLatestToast());
        tool.findViewById(R.id.btnAddAudioPlayer).performClick();
        // The audio button starts an ACTION_PICK for a result.
        Intent pick = shadowOf(tool).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Id 1 in the audio content uri is the row indexed above.
        shadowOf(tool).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1)));
        // The export lasts as long as the clip's video, 3 s, even though the mp3 is shorter.
        File made = done(tool, out, "VidAddMp3_", 3.0);
        // the audio is the mp3's two seconds, under the clip's three of video
        assertEquals(2.0, Double.parseDouble(TestMedia.run("ffprobe", "-v", "error", "-select_streams", "a",
                "-show_entries", "stream=duration", "-of", "csv=p=0", made.getAbsolutePath()).trim()), 0.1);
    }
}

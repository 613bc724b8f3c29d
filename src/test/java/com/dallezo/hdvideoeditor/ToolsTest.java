/*
 * Each test calls tool(), which resets storage, writes a fresh clip and opens the tool screen
 * through the editor's grid. The test then finishes through TestMedia.done and checks the output
 * with ffprobe: stream list, size and duration within 0.2 s. tool() also fills the out and clip
 * fields that the assertions read afterwards. The grid positions and spinner options are what pick
 * each tool, so they must follow the app's grid and spinner order.
 */
package com.dallezo.hdvideoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.dallezo.hdvideoeditor.Activity.EditorActivity;
import com.dallezo.hdvideoeditor.Activity.FastMotionActivity;
import com.dallezo.hdvideoeditor.Activity.MergeVideoActivity;
import com.dallezo.hdvideoeditor.Activity.Mp3Activity;
import com.dallezo.hdvideoeditor.Activity.Mp3AddActivity;
import com.dallezo.hdvideoeditor.Activity.TouchDragActivity;
import com.dallezo.hdvideoeditor.ads.AdConfig;
import com.dallezo.hdvideoeditor.ffmpeg.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The tools of the two trimmer screens (Mp3Activity, FastMotionActivity): each opened from the
 * editor's grid on a clip, run through the screen's Done to its output in VEditor/Videos and the
 * creations screen; and each tool screen's back to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Both fields stay null until tool() has run.
     */
    private File out;
    private File clip;

    /** Opens the editor on a clip of the given length, taps the tool at position, returns its screen. */
    private Activity tool(Class<?> screen, int position, int seconds) {
        out = TestMedia.storage();
        clip = TestMedia.clip("clip.mp4", seconds);
        Activity tool = TestMedia.toolScreen(clip, position);
        // An exact class match: a subclass of the expected screen would fail here.
        assertEquals(screen, tool.getClass());
        return tool;
    }

    /** Picks an entry of FastMotionActivity's spinner, then Done. */
    private File fastMotion(int position, int option, String prefix) {
        Activity screen = tool(FastMotionActivity.class, position, 4);
        ((Spinner) screen.findViewById(R.id.spinnerfast)).setSelection(option);
        // Running the looper lets any work posted by the selection happen before Done is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        return TestMedia.done(screen, out, prefix);
    }

    private static String streams(File file) {
        // csv=p=0 prints one line per stream in the order codec_name, codec_type, width, height,
        // and audio streams have no size fields. So a clip gives "h264,video,160,120\naac,audio".
        // trim drops the final newline.
        return TestMedia.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,codec_name,width,height",
                "-of", "csv=p=0", file.getAbsolutePath()).trim();
    }

    @Test
    public void extractMp3KeepsOnlyTheAudio() {
        // Java evaluates arguments left to right, so tool() has set out before out is passed to
        // done.
        File mp3 = TestMedia.done(tool(Mp3Activity.class, 0, 3), out, "Audio_");
        assertTrue(mp3.getName().endsWith(".mp3"));
        // The assertion requires an AAC audio stream and nothing else, even though the file name
        // ends in .mp3.
        assertEquals("aac,audio", streams(mp3));
        assertEquals(3, TestMedia.duration(mp3), 0.2);
    }

    @Test
    public void trimCutsTheRangeMovedOnTheTrimmer() {
        Activity screen = tool(Mp3Activity.class, 1, 6);
        ViewGroup trimmer = screen.findViewById(R.id.timeLine);
        // Child 1 of the timeline is taken to be the range bar. A width above 0 shows it was laid
        // out, which drag needs to place its touches.
        View bar = trimmer.getChildAt(1);
        assertTrue(bar instanceof RangeSeekBar && bar.getWidth() > 0);
        // On the 6 s clip, the left thumb moves to 1/6, which is 1 s, and the right thumb moves
        // from the end to 4/6, which is 4 s. That leaves a 3 s range, checked below.
        TestMedia.drag(bar, 0, 1 / 6f);
        TestMedia.drag(bar, 1, 4 / 6f);
        File trim = TestMedia.done(screen, out, "VidTrim_");
        assertEquals("h264,video,160,120\naac,audio", streams(trim));
        assertEquals(3, TestMedia.duration(trim), 0.2);
    }

    @Test
    public void fastMotionShortensByTheSpeedPicked() {
        File fast = fastMotion(2, 1, "VidFast_");            // "2x": setpts=0.5*PTS
        // Only a video stream is expected: the sped-up output has no audio.
        assertEquals("h264,video,160,120", streams(fast));
        assertEquals(4 * 0.5, TestMedia.duration(fast), 0.2);
    }

    @Test
    public void slowMotionLengthensByTheFactorPicked() {
        File slow = fastMotion(3, 1, "VidSlow_");            // "1/3x": setpts=3.0*PTS
        assertEquals("h264,video,160,120", streams(slow));
        // With a 4 s clip and a factor of 3.0, the output should last 12 s.
        assertEquals(4 * 3.0, TestMedia.duration(slow), 0.2);
    }

    @Test
    public void reverseGivesAVideoOfTheClipsLength() {
        File reverse = TestMedia.done(tool(Mp3Activity.class, 4, 3), out, "VidReverse_");
        assertEquals("h264,video,160,120", streams(reverse));
        assertEquals(3, TestMedia.duration(reverse), 0.2);
        // frame by frame, it matches the clip played backwards (about 31 dB; played forwards, 18 dB)
        String psnr = TestMedia.run("ffmpeg", "-nostdin", "-i", clip.getAbsolutePath(), "-i", reverse.getAbsolutePath(),
                "-lavfi", "[0:v]reverse[r];[r][1:v]psnr", "-f", "null", "-");
        // (?s) lets .* cross lines, and the greedy .* keeps the last "average:" value. Without a
        // match, the whole output reaches parseDouble and the test fails with
        // NumberFormatException. 25 dB sits between the backward and forward scores.
        assertTrue(psnr, Double.parseDouble(psnr.replaceAll("(?s).*average:(\\S+).*", "$1")) > 25);
    }

    @Test
    public void muteKeepsOnlyTheVideo() {
        File mute = TestMedia.done(tool(Mp3Activity.class, 7, 3), out, "VidMute_");
        assertEquals("h264,video,160,120", streams(mute));
        assertEquals(3, TestMedia.duration(mute), 0.2);
    }

    @Test
    public void resizeScalesToTheSizePicked() {
        File resize = fastMotion(12, 1, "VidResize_");       // "480x320"
        // The picked size replaces 160x120, and the audio is kept.
        assertEquals("h264,video,480,320\naac,audio", streams(resize));
    }

    @Test
    public void rotateTurnsTheVideo() {
        File rotate = fastMotion(13, 2, "VidRotate_");       // "270": transpose=2
        // A quarter turn swaps the sides, so 160x120 becomes 120x160.
        assertEquals("h264,video,120,160\naac,audio", streams(rotate));
    }

    @Test
    public void gifIsAGif() {
        File gif = TestMedia.done(tool(Mp3Activity.class, 15, 3), out, "GIF_");
        // Twice the clip's size, and no audio stream, since GIF carries none.
        assertEquals("gif,video,320,240", streams(gif));
        assertEquals(3, TestMedia.duration(gif), 0.2);
    }

    @Test
    public void backOnEachToolScreenReturnsToTheEditorOnTheSameVideo() {
        Class<?>[] screens = {Mp3Activity.class, FastMotionActivity.class, TouchDragActivity.class,
                MergeVideoActivity.class, Mp3AddActivity.class};
        // Parallel to screens: positions[i] is the grid index that opens screens[i]. Each round
        // calls tool again, so the clip and editor are built afresh.
        int[] positions = {0, 2, 9, 11, 14};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = tool(screens[i], positions[i], 2);
            screen.findViewById(R.id.imgicon).performClick();
            Intent next = TestMedia.nextScreen(screen);
            assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
            // Back must leave the static selected path on the clip the screen was opened with.
            assertEquals(clip.getAbsolutePath(), AdConfig.selectedVideoPath);
            assertTrue(screen.isFinishing());
        }
    }
}

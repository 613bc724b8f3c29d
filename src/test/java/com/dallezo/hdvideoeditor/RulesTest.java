/*
 * Checks the rules the job tests rely on. The ad test runs main-looper tasks one at a time to step
 * InterstitialAdManager's static request state through its load chain. It checks which target
 * wins, when the caller finishes, and that a failure clears the pending request. The ffmpeg tests
 * first extract the binary through an EditorActivity that is only constructed, set FFmpegRunner
 * and EditSession statics as inputs, call one static method, and read back the statics it sets.
 * The split test opens the editor on a known short clip and checks that a part that is too short
 * is refused.
 */
package com.dallezo.hdvideoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.dallezo.hdvideoeditor.Activity.DefaultActivity;
import com.dallezo.hdvideoeditor.Activity.EditorActivity;
import com.dallezo.hdvideoeditor.Activity.GallaryActivity;
import com.dallezo.hdvideoeditor.Activity.MyCreationActivity;
import com.dallezo.hdvideoeditor.ads.InterstitialAdManager;
import com.dallezo.hdvideoeditor.ffmpeg.FFmpegRunner;
import com.dallezo.hdvideoeditor.session.EditSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void failedAdLoadNavigatesAsFinishOnCloseSays() throws Exception {
        // The private static active flag is set to false by reflection, so a value left by another
        // test cannot change this run.
        Field active = InterstitialAdManager.class.getDeclaredField("active");
        active.setAccessible(true);
        active.set(null, false);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Idles the looper so that work posted while the caller started does not mix with the ad
        // tasks run below.
        shadowOf(Looper.getMainLooper()).idle();
        // This first request decides the outcome. After both loads fail, nothing starts and the
        // caller stays, even though the second request named another target and True.
        InterstitialAdManager.request(caller, caller, EditorActivity.class, "Fail");
        // A request in flight keeps its target and finishOnClose.
        InterstitialAdManager.request(caller, caller, DefaultActivity.class, "True");
        assertTrue(InterstitialAdManager.pending);
        // runOneTask runs only the first queued task, stopping between the two loads.
        shadowOf(Looper.getMainLooper()).runOneTask();   // Facebook: no fill; StartApp is asked
        assertTrue(InterstitialAdManager.pending);
        assertEquals("Req", InterstitialAdManager.adState);
        shadowOf(Looper.getMainLooper()).idle();         // StartApp: no fill
        // After the second load fails, pending is false and adState is Fail.
        assertFalse(InterstitialAdManager.pending);
        assertEquals("Fail", InterstitialAdManager.adState);
        assertNull(shadowOf(caller).getNextStartedActivity());
        assertFalse(caller.isFinishing());

        // The failure cleared the request, so the next one navigates: "True" also finishes.
        InterstitialAdManager.request(caller, caller, EditorActivity.class, "True");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EditorActivity.class.getName(), shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
        assertTrue(caller.isFinishing());

        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // show with False starts the target without finishing the caller.
        InterstitialAdManager.show(other, other, GallaryActivity.class, "False");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GallaryActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertFalse(other.isFinishing());

        // A show while Facebook still loads, before StartApp is asked, takes over the target.
        Field startApp = InterstitialAdManager.class.getDeclaredField("startAppAd");
        startApp.setAccessible(true);
        // The startAppAd field is cleared by reflection before the next request.
        startApp.set(null, null);
        InterstitialAdManager.request(caller, caller, EditorActivity.class, "Fail");
        // A show made before the looper runs replaces the pending request's target and caller, so
        // MyCreationActivity starts from other.
        InterstitialAdManager.show(other, other, MyCreationActivity.class, "False");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void probeReadsTheVideoStreamsFrameRate() {
        // get() without setup() only constructs the activity; extractFfmpeg still writes the
        // binary that the FFmpegRunner calls below use.
        Robolectric.buildActivity(EditorActivity.class).get().extractFfmpeg();
        // "Stream #0:0(und): Video: h264 ..., yuv420p(progressive), 160x120 ..., 25 fps, 25 tbr"
        assertEquals(25f, probe(TestMedia.clip("a.mp4", 1)), 0);
        // A tagged pixel format "yuv420p(tv, bt709, progressive)" moves "29.97fps" past the sixth field.
        assertEquals(29.97f, probe(encode("b.mp4", "testsrc=rate=30000/1001:duration=1",
                "-c:v", "libx264", "-color_range", "tv", "-colorspace", "bt709", "-color_primaries", "bt709", "-color_trc", "bt709")), 0.001);
        // Matroska gives no bitrate: "yuv420p(tv, progressive), 320x240 [SAR 1:1 DAR 4:3], 24 fps, 24 tbr, 1k tbn".
        assertEquals(24f, probe(encode("d.mkv", "testsrc=rate=24:duration=1", "-c:v", "libx264", "-pix_fmt", "yuv420p")), 0);
        // Video as the second stream: "Stream #0:1(und): Video: ..., 30 fps".
        assertEquals(30f, probe(encode("c.mp4", "sine=duration=1", "-f", "lavfi", "-i",
                "testsrc=rate=30:duration=1", "-map", "0", "-map", "1", "-c:v", "libx264")), 0);
    }

    @Test
    public void reverseCountsFramesAndRenamesThemLastFirst() throws Exception {
        Robolectric.buildActivity(EditorActivity.class).get().extractFfmpeg();
        TestMedia.storage();
        File clip = TestMedia.clip("r.mp4", 3);
        File temp = new File(Environment.getExternalStorageDirectory(), "VEditor/temp/Reverse/temp");
        File temp2 = new File(temp.getParentFile(), "temp2");
        temp.mkdirs();
        temp2.mkdirs();
        // The inputs are statics: 25 fps, start 1 s, length 1 s. One second therefore yields 25
        // frames, image_1 to image_25.
        FFmpegRunner.frameRate = 25;
        EditSession.startTime = 1;
        EditSession.duration = 1;
        FFmpegRunner.encodeAndCountFrames(clip.getPath(), temp + "/image_%d.jpg");
        // frameCount is read from ffmpeg's output and must match the number of files written.
        assertEquals(25, FFmpegRunner.frameCount);
        assertEquals(25, temp.list().length);
        byte[] first = Files.readAllBytes(new File(temp, "image_1.jpg").toPath());
        byte[] last = Files.readAllBytes(new File(temp, "image_25.jpg").toPath());
        // Paths are relative to external storage. Each frame n moves to 26 - n, so temp is emptied
        // and the first and last frames swap places.
        FFmpegRunner.renameSequence("/VEditor/temp/Reverse/temp/image_%d.jpg", "/VEditor/temp/Reverse/temp2/image_%d.jpg");
        assertEquals(0, temp.list().length);
        assertEquals(25, temp2.list().length);
        assertArrayEquals(last, Files.readAllBytes(new File(temp2, "image_1.jpg").toPath()));
        assertArrayEquals(first, Files.readAllBytes(new File(temp2, "image_25.jpg").toPath()));

        // An encode that fails prints no "Lsize" summary: the count stays.
        FFmpegRunner.encodeAndCountFrames(clip.getPath() + ".missing", temp + "/image_%d.jpg");
        // The count is still 25 from the previous run, since nothing reset it.
        assertEquals(25, FFmpegRunner.frameCount);
    }

    @Test
    public void mergeReplacesAnOutputLeftByAnEarlierRun() throws Exception {
        Robolectric.buildActivity(EditorActivity.class).get().extractFfmpeg();
        File clip = TestMedia.clip("m.mp4", 2);
        File out = new File(clip.getParent(), "merged.mp4");
        // A one-byte file already sits at the output path.
        Files.write(out.toPath(), new byte[1]);
        // The merge runs on its own thread, joined with a 60 s limit, so a prompt to overwrite
        // makes the test fail rather than hang.
        Thread merge = new Thread(() -> FFmpegRunner.concatenateClips(
                new ArrayList<>(Arrays.asList(clip.getPath(), clip.getPath())), out.getPath()));
        merge.start();
        merge.join(60_000);
        assertFalse("ffmpeg waits to be told to overwrite", merge.isAlive());
        // Two 2 s copies of the clip join to 4 s, within 0.2 s.
        assertEquals(4.0, TestMedia.duration(out), 0.2);
    }

    @Test
    public void splitRefusesAPartAsLongAsTheClip() {
        TestMedia.storage();
        // A 0.6 s clip is registered with 320x240 metadata; tool 8 opens the split dialog on it.
        EditorActivity editor = TestMedia.editor(known(encode("s.mp4", "testsrc=duration=0.6", "-c:v", "libx264"), 320, 240), 8);
        Dialog split = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the split with the dialog's values untouched.
        split.findViewById(R.id.btnokk2).performClick();
        // 0.6 s in two parts: a part of (int) 0.3 = 0 s is not shorter than (int) 0.6 = 0 s.
        assertTrue(split.isShowing());
        assertSame(split, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(editor).getNextStartedActivity());
        // No part files with the VidSeries prefix were written.
        assertEquals(0, TestMedia.outputs(TestMedia.storage(), "VidSeries").size());
    }

    private static float probe(File video) {
        // Reset to 0 so that a value left by an earlier parse cannot pass for this one.
        FFmpegRunner.frameRate = 0;
        FFmpegRunner.probeVideoFrameRate(video.getPath());
        return FFmpegRunner.frameRate;
    }

    /** A clip that the machine's ffmpeg makes from a lavfi source and the given arguments. */
    private static File encode(String name, String source, String... args) {
        File out = new File(Environment.getExternalStorageDirectory(), name);
        // -y overwrites and -v error limits output to errors. The lavfi source is the input, and
        // the caller's arguments go between it and the output path.
        String[] command = {"ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i", source};
        // One extra slot at the end holds the output path.
        String[] all = java.util.Arrays.copyOf(command, command.length + args.length + 1);
        System.arraycopy(args, 0, all, command.length, args.length);
        all[all.length - 1] = out.getPath();
        TestMedia.run(all);
        return out;
    }

    /** Registers what the device's MediaMetadataRetriever answers for a clip. */
    private static File known(File clip, int width, int height) {
        // The key must be the same data source the app hands its retriever, here the plain path
        // parsed as a uri, or the shadow has nothing to answer.
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(clip.getPath()));
        double seconds = TestMedia.duration(clip);
        // The duration is given as whole milliseconds in text, so 0.6 s becomes 600.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + Math.round(seconds * 1000));
        // The host's getFrameAtTime() asks for the frame at time 1.
        ShadowMediaMetadataRetriever.addFrame(source, 1, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        return clip;
    }
}

/*
 * Robolectric tests for EditorActivity. One opens a clip through the static chosen path, checks
 * the duration label, and toggles playback with the play button and with touches on the video. The
 * other sends a video as a share intent, checks that only the editor resolves it, and checks that
 * the editor shows the clip's length.
 */
package com.dallezo.hdvideoeditor;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.dallezo.hdvideoeditor.Activity.EditorActivity;
import com.dallezo.hdvideoeditor.ads.AdConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Job 4: the editor opens the chosen or shared video, shows its length and plays it. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @Before
    public void setUp() {
        // Granted before each test so the editor can read the generated clips.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        TestMedia.storage();
    }

    @Test
    public void opensChosenVideoAndTogglesPlayback() {
        AdConfig.selectedVideoPath = TestMedia.clip("chosen.mp4", 3).getAbsolutePath(); // as the gallery's tap sets it
        ActivityController<EditorActivity> screen = Robolectric.buildActivity(EditorActivity.class).setup();
        EditorActivity editor = screen.get();
        // A 3 s clip formats as 00:03.
        assertEquals("00:03", ((TextView) editor.findViewById(R.id.txtDuration)).getText().toString());
        VideoView video = editor.findViewById(R.id.ivPreview);
        View play = editor.findViewById(R.id.btnPlay);

        play.performClick();
        assertTrue(video.isPlaying());
        // The play button hides while the video plays and comes back when it pauses.
        assertEquals(View.GONE, play.getVisibility());
        // A single ACTION_DOWN on the video is enough to toggle playback.
        touch(video);
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());
        touch(video);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        // the position updates end with the screen
        screen.pause().stop().destroy();
        // Idling for a second runs whatever was due; once the screen is destroyed nothing should
        // be rescheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // ZERO means the main looper has no task left in its queue.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void opensVideoSharedToTheApp() {
        File clip = TestMedia.clip("shared.mp4", 2);
        TestMedia.index(clip);
        // Emptied so that only the share intent names the video.
        AdConfig.selectedVideoPath = "";
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM,
                ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1));
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(share, 0);
        // Exactly one activity accepts a shared video/mp4, and it is the editor.
        assertEquals(1, found.size());
        assertEquals(EditorActivity.class.getName(), found.get(0).activityInfo.name);

        Activity editor = TestMedia.start(share.setClassName(RuntimeEnvironment.getApplication(),
                found.get(0).activityInfo.name));
        assertEquals("00:02", ((TextView) editor.findViewById(R.id.txtDuration)).getText().toString());
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // A down event at (1, 1) with no meta state, whose down time and event time are the same
        // instant.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }
}

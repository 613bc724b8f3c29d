/*
 * Static helpers that set the app's static state and the Robolectric host before screens are
 * built, then drive those screens and wait on them. Media is made by running ffmpeg and ffprobe as
 * external processes through run. Each clip is also registered with Robolectric's media shadows,
 * because they do not read the file. A typical tool test calls storage, then clip, then toolScreen
 * (editor, tap, nextScreen, start), then done (click, nextScreen, start, outputs). waitFor is the
 * only wait loop: it alternates running the main looper with short real sleeps, so the app's
 * background threads and its posted callbacks both move forward.
 */
package com.dallezo.hdvideoeditor;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.dallezo.hdvideoeditor.Activity.EditorActivity;
import com.dallezo.hdvideoeditor.Activity.MyCreationActivity;
import com.dallezo.hdvideoeditor.ads.AdConfig;
import com.dallezo.hdvideoeditor.ads.InterstitialAdManager;

import com.dallezo.hdvideoeditor.utils.VideoUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: media made with the machine's ffmpeg, the device's media index behind MediaStore,
 * and waiting for the screens that the app starts while its background tasks run.
 */
public final class TestMedia {

    private TestMedia() {
    }

    /** Points the app's storage at this test's external storage; returns the creations folder. */
    public static File storage() {
        // These are static fields of VideoUtils, so they must be set before any activity that
        // reads them is built. They also stay set for later tests in the same JVM.
        VideoUtils.storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        VideoUtils.videoList = new File(VideoUtils.storagePath + "/" + VideoUtils.appFolderName + "/");
        // The result of mkdirs is ignored. A folder that already exists is fine, and one that
        // cannot be made shows up later as an empty outputs list.
        VideoUtils.videoList.mkdirs();
        return VideoUtils.videoList;
    }

    /**
     * A 160x120, 25 fps clip with an AAC tone and a keyframe every second, which the device's
     * MediaMetadataRetriever and MediaPlayer know (its length, size and first frame).
     */
    public static File clip(String name, int seconds) {
        return clip(name, seconds, 160, 120, 25);
    }

    /** The same clip at another size and frame rate. */
    public static File clip(String name, int seconds, int width, int height, int rate) {
        // Clips go in the storage root, not in the creations folder. That keeps them out of
        // outputs(storage(), prefix).
        File out = new File(Environment.getExternalStorageDirectory(), name);
        // ffmpeg must be on the PATH of the machine running the tests. -y lets a later test
        // overwrite a clip of the same name. -g rate puts a keyframe every rate frames, which is
        // one second. For clip("clip.mp4", 3), this gives a 3 s 160x120 testsrc at 25 fps with a 3
        // s sine track and -g 25.
        run("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=" + width + "x" + height + ":rate=" + rate + ":duration=" + seconds, "-f", "lavfi", "-i",
                "sine=frequency=440:duration=" + seconds, "-c:v", "libx264", "-g", "" + rate,
                "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", out.getAbsolutePath());
        String path = out.getAbsolutePath();
        // The same facts are registered under a path source and a Uri source built from that path,
        // so the app's setDataSource(String) and setDataSource(Context, Uri) calls both find them.
        // For seconds = 3 the duration key is "3000".
        for (DataSource source : new DataSource[]{DataSource.toDataSource(path),
                DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path))}) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + seconds * 1000);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
            // The registered frame is a blank ARGB bitmap of the clip's size, not a picture taken
            // from the file.
            ShadowMediaMetadataRetriever.addFrame(source, 1, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
            // The MediaInfo holds the length in milliseconds and a preparation delay of 0, so
            // prepare completes at once.
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        }
        return out;
    }

    /** An mp3 tone of the given length. */
    public static File mp3(String name, int seconds) {
        // Unlike clip, this registers nothing with the media shadows.
        File out = new File(Environment.getExternalStorageDirectory(), name);
        run("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i",
                "sine=frequency=660:duration=" + seconds, "-c:a", "libmp3lame", out.getAbsolutePath());
        return out;
    }

    /** ffprobe's view of a file: "codec_type=video|width=160|..." lines and "duration=...". */
    public static String probe(File file) {
        // With compact=p=0, each section prints as one line of key=value pairs joined by "|",
        // without the section name. Stream lines come first and the format's duration comes last.
        return run("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,width,height:format=duration", "-of", "compact=p=0",
                file.getAbsolutePath());
    }

    /**
     * Parses the text after the last "duration=". For "...|height=120\nduration=3.000000\n" this
     * gives 3.0. If the key is absent, lastIndexOf gives -1, the substring starts at index 8, and
     * parseDouble throws NumberFormatException.
     */
    public static double duration(File file) {
        String probe = probe(file);
        return Double.parseDouble(probe.substring(probe.lastIndexOf("duration=") + 9).trim());
    }

    /** The files that a folder holds whose names start with prefix. */
    public static List<File> outputs(File dir, String prefix) {
        List<File> found = new ArrayList<>();
        // listFiles gives null for a folder that is missing or not a directory, which is treated
        // here as empty. The order of the list is not defined.
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().startsWith(prefix)) {
                found.add(f);
            }
        }
        return found;
    }

    /**
     * Runs a command and returns its combined stdout and stderr. All output is read before
     * waitFor, so the child cannot stall on a full pipe. A non-zero exit throws
     * IllegalStateException with the command line and output. An IOException, for example when the
     * tool is not installed, or an interrupt is wrapped in the same exception.
     */
    public static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IllegalStateException(String.join(" ", command) + "\n" + output);
            }
            return output;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper while the app's background tasks work, until done holds (90 s at most). */
    public static void waitFor(BooleanSupplier done) {
        // The deadline is wall-clock time. done is checked before each round, so a condition that
        // already holds returns without running the looper.
        long end = System.currentTimeMillis() + 90_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs the callbacks already queued. The 20 ms sleep gives the app's worker
            // threads real time. idleFor then moves the looper clock 200 ms, so delayed posts such
            // as progress timers fall due, whatever the wall time.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
    }

    /** Waits for the next screen that the activity (or the app's context) starts, and returns its intent. */
    public static Intent nextScreen(Activity from) {
        // This is a one-element array because the lambda can only capture effectively final
        // locals. It keeps the found intent across polls.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // The activity's own starts are checked first, then those made through the application
            // context. Each check removes the intent it returns, and intents without a component,
            // such as implicit ones, are dropped.
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i == null) {
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (i != null && i.getComponent() != null) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Opens the editor on a clip, as the gallery's tap does, and taps the tool at index. */
    public static EditorActivity editor(File clip, int tool) {
        // Granted before the editor is built, so its permission checks pass during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // The editor reads this static path while it is set up, so it has to be assigned before
        // buildActivity.
        AdConfig.selectedVideoPath = clip.getAbsolutePath();
        // It is static, so it is reset before each editor is built to avoid keeping a value from
        // an earlier test.
        InterstitialAdManager.pending = false;
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        // Runs the looper until an executable file exists at that path. It fails with "timed out"
        // after 90 s.
        waitFor(() -> new File("/data/data/com.dallezo.hdvideoeditor/ffmpeg").canExecute());
        tap(editor, tool);
        return editor;
    }

    /**
     * performItemClick passes tool as both position and id with no view, so it calls the grid's
     * item listener directly; it does not go through the adapter's real child. The idle then runs
     * what that listener posted.
     */
    public static void tap(EditorActivity editor, int tool) {
        ((GridView) editor.findViewById(R.id.gvDrawable)).performItemClick(null, tool, tool);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a thumb of the trimmer's range bar from one fraction of the bar to another. */
    public static void drag(View bar, float from, float to) {
        // r is 10 dp in pixels and is taken as the inset at each end, so w is the track length.
        // For example, with density 1 and a width of 200, r = 10 and w = 180, so drag(bar, 0,
        // 1/6f) presses at x = 10 and moves and lifts at x = 40. All events use y = r.
        float r = 10 * bar.getResources().getDisplayMetrics().density, w = bar.getWidth() - 2 * r;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // All three events share down time t and are 50 ms apart. Only the down event uses
            // from; the move and up events both use to.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], r + (i == 0 ? from : to) * w, r, 0));
        }
    }

    /** Opens the editor on a clip, taps the tool and returns the screen it leads to. */
    public static Activity toolScreen(File clip, int tool) {
        // Needs the tap to start an explicit screen within 90 s. Otherwise waitFor times out.
        return start(nextScreen(editor(clip, tool)));
    }

    /** Presses the tool screen's Done, expects the creations screen and returns the one output named with prefix. */
    public static File done(Activity tool, File out, String prefix) {
        // The click runs the listener at once. nextScreen then waits, through the looper and real
        // sleeps, while the output is made in the background. The size assertion prints the
        // matched files on failure, so a leftover or missing output shows by name.
        tool.findViewById(R.id.btnDone).performClick();
        assertTrue(start(nextScreen(tool)) instanceof MyCreationActivity);
        List<File> made = outputs(out, prefix);
        assertEquals(made.toString(), 1, made.size());
        return made.get(0);
    }

    /** Starts the screen that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // The intent must name a component, and its class must be an Activity of type T. A
            // mismatch shows up as ClassCastException where the result is assigned. setup() takes
            // the activity through create, start and resume.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers the device's media index, answering MediaStore's video queries with these files. */
    public static void index(File... videos) {
        // videos is static and read on every query, so it must be set first. Calling index again
        // replaces the list the provider serves.
        MediaIndex.videos = videos;
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
    }

    /** The device's media index, as the host answers MediaStore queries. */
    public static class MediaIndex extends ContentProvider {
        /**
         * Empty by default, so a query made before index gets a cursor with no rows.
         */
        static File[] videos = new File[0];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Requires a projection: with null, projection.length throws NullPointerException.
            MatrixCursor cursor = new MatrixCursor(projection);
            // uri, selection, args and order are ignored, so every query returns all files in
            // array order. For index(a, b), the rows are _id 1 with a's path and _id 2 with b's
            // path. A column not handled here is null, and a missing file reports SIZE 0, since
            // File.length gives 0.
            for (int i = 0; i < videos.length; i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    switch (projection[c]) {
                        case MediaStore.MediaColumns._ID: row[c] = i + 1; break;
                        case MediaStore.MediaColumns.DATA: row[c] = videos[i].getAbsolutePath(); break;
                        case MediaStore.MediaColumns.DISPLAY_NAME: row[c] = videos[i].getName(); break;
                        case MediaStore.MediaColumns.SIZE: row[c] = videos[i].length(); break;
                        default: row[c] = null;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Only queries are answered: getType and insert give null, and delete and update report
         * zero rows changed.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

/*
 * Drives the video gallery screen under Robolectric. Each test indexes files through TestMedia and
 * builds GallaryActivity. It then reads grid rows, or taps a row or the capture button, and checks
 * the toast, the next started screen and the path left in AdConfig.selectedVideoPath. setUp resets
 * the static state that every test reads or asserts, so one test's leftovers cannot change
 * another's result. The capture test follows the whole chain: the runtime permission request and
 * its answer, the camera intent with a provider uri, the returned result, the editor, and a mute
 * run that writes an output.
 */
package com.dallezo.hdvideoeditor;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dallezo.hdvideoeditor.Activity.EditorActivity;
import com.dallezo.hdvideoeditor.Activity.GallaryActivity;
import com.dallezo.hdvideoeditor.Activity.MergeVideoActivity;
import com.dallezo.hdvideoeditor.ads.AdConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;

/** Job 3: the gallery of the device's videos, and capturing a new one. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Storage access is granted before any screen starts, so the gallery can list the index
        // without a permission dialog; the capture test handles camera and audio on its own.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        TestMedia.storage();
        // pickingVideo and selectedVideoPath are static, so values set by an earlier test would
        // survive into this one; both are reset before each test.
        ReflectionHelpers.setStaticField(MergeVideoActivity.class, "pickingVideo", false);
        AdConfig.selectedVideoPath = "";
    }

    @Test
    public void listsVideosAndTapOpensEditor() {
        File clip = TestMedia.clip("holiday_at_the_seaside_2024.mp4", 1);
        // This file is indexed but never created on disk, so the grid lists it while tapping it
        // must fail with the not-exist toast instead of opening the editor.
        File gone = new File(clip.getParent(), "deleted.mp4");
        TestMedia.index(clip, gone);
        GallaryActivity gallery = Robolectric.buildActivity(GallaryActivity.class).setup().get();
        GridView grid = gallery.findViewById(R.id.PhoneVideoList);
        // Two rows appear, the missing file included: the list comes from the index, and existence
        // only matters once a row is tapped.
        assertEquals(2, grid.getAdapter().getCount());
        // The 31-character name is cut to its first 25 characters, holiday_at_the_seaside_20, plus
        // three dots. The one-second clip is under 1024 KB, so its size shows as its length
        // divided by 1024 in whole KB.
        assertArrayEquals(new String[]{"holiday_at_the_seaside_20...", clip.length() / 1024 + "KB"},
                row(grid.getAdapter(), 0));

        // performItemClick takes the view, position and id; position 1 is the missing file.
        grid.performItemClick(null, 1, 1);
        assertEquals(app.getString(R.string.error_file_not_exist), ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 0, 0);
        Intent next = TestMedia.nextScreen(gallery);
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        // The tap stores the clip's absolute path in the static AdConfig field that setUp reset.
        assertEquals(clip.getAbsolutePath(), AdConfig.selectedVideoPath);
    }

    /** Names longer than 26 characters are cut to 25 and "..."; sizes show whole KB below 1024 KB, else whole MB. */
    @Test
    public void nameAndSizeText() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        // These are boundary sizes. 1,048,575 bytes divides by 1024 to 1023.999, shown as 1023KB;
        // 1,048,576 bytes is exactly 1024 KB and so switches to 1MB; 3,670,016 bytes is 3.5 MB,
        // truncated to 3MB. The first name is exactly 26 characters and stays whole; the second is
        // 27 and becomes its first 25 plus dots.
        File[] files = {sized(dir, "abcdefghijklmnopqrstuv.mp4", 1_048_575),
                sized(dir, "abcdefghijklmnopqrstuvw.mp4", 1_048_576),
                sized(dir, "c.mp4", 3_670_016)};
        TestMedia.index(files);
        GallaryActivity gallery = Robolectric.buildActivity(GallaryActivity.class).setup().get();
        ListAdapter rows = ((GridView) gallery.findViewById(R.id.PhoneVideoList)).getAdapter();
        assertArrayEquals(new String[]{"abcdefghijklmnopqrstuv.mp4", "1023KB"}, row(rows, 0));
        assertArrayEquals(new String[]{"abcdefghijklmnopqrstuvw.m...", "1MB"}, row(rows, 1));
        assertArrayEquals(new String[]{"c.mp4", "3MB"}, row(rows, 2));
    }

    @Test
    public void captureRecordsIntoFileAndOpensEditor() throws Exception {
        // The FileProvider's external-path root is the external storage that holds DCIM.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // Camera and microphone start denied, so tapping capture must go through the permission
        // request before any camera intent starts.
        shadowOf(app).denyPermissions(CAMERA, RECORD_AUDIO);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Record");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter records = new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE);
        records.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, records);
        // The index is empty, showing that the capture button works with nothing in the grid.
        TestMedia.index();
        GallaryActivity gallery = Robolectric.buildActivity(GallaryActivity.class).setup().get();

        gallery.findViewById(R.id.cap_video).performClick();
        // Robolectric records requestPermissions as a started-for-result intent that carries the
        // requested names.
        Intent ask = shadowOf(gallery).getNextStartedActivityForResult().intent;   // the system's dialog
        String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[]{CAMERA, RECORD_AUDIO}, asked);
        // The grant is applied before the answer is delivered, so a later permission check agrees
        // with the results sent.
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO);
        // Each result of 0 is PERMISSION_GRANTED, one per requested name, in the same order.
        shadowOf(gallery).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{0, 0}));

        IntentForResult capture = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        Uri target = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content uri from the app's FileProvider rather than a file path, so the
        // camera app writes through the provider.
        assertEquals("sampleapps.android.mobile.total.videoeditor.cutter.provider", target.getAuthority());
        // Only the shape is checked: VID_, eight digits, an underscore, six digits and .mp4 under
        // the provider's my_video path.
        assertTrue(target.getPath().matches("/my_video/VID_\\d{8}_\\d{6}\\.mp4"));
        // The camera app records into the file behind the uri (FileProvider's my_video path).
        File recorded = TestMedia.clip(Environment.DIRECTORY_DCIM + "/MyVideo/" + target.getLastPathSegment(), 1);

        // The result carries no data, so the editor must open on the file chosen before the camera
        // started, which the test wrote at that path.
        shadowOf(gallery).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        Intent next = TestMedia.nextScreen(gallery);
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(recorded.getPath(), AdConfig.selectedVideoPath);
        // a tool run on it, mute, writes its output
        EditorActivity editor = TestMedia.start(next);
        // The editor extracts its ffmpeg binary into the app's data directory; tools are tapped
        // only after that binary is executable.
        TestMedia.waitFor(() -> new File("/data/data/com.dallezo.hdvideoeditor/ffmpeg").canExecute());
        TestMedia.tap(editor, 7);
        // The mute screen started by the editor is run, and an output with the VidMute_ prefix is
        // expected in storage.
        TestMedia.done(TestMedia.start(TestMedia.nextScreen(editor)), TestMedia.storage(), "VidMute_");
    }

    private static String[] row(ListAdapter adapter, int position) {
        // The adapter inflates a fresh row, with no view to recycle and no parent, and the title
        // and size texts are read from it.
        android.view.View row = adapter.getView(position, null, null);
        return new String[]{((TextView) row.findViewById(R.id.txtTitle)).getText().toString(),
                ((TextView) row.findViewById(R.id.txtSize)).getText().toString()};
    }

    /**
     * Makes a sparse file of an exact byte length without writing content, since only the size
     * text depends on it.
     */
    private static File sized(File dir, String name, long length) throws Exception {
        File file = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
        return file;
    }
}

/*
 * Runs the editing screen for one video. It takes the video path from a share intent or from
 * AdConfig and plays it in a VideoView, with a seek bar refreshed every 100 ms. It also shows a
 * grid of tool icons. On API 23 and above, loading waits until storage permissions are granted.
 * Binding the views starts a background task that copies the bundled ffmpeg binary and makes it
 * executable. Most tools store the path in AdConfig and open another screen, either directly or
 * through InterstitialAdManager. Convert and split run FFmpegRunner in AsyncTasks that show a
 * progress dialog and then open MyCreationActivity. Snapshot grabs a frame through
 * MediaMetadataRetriever. The static fields totalDuration and reloadVideo, and the EditSession
 * times, are state shared with other screens and are set or reset here.
 */
package com.dallezo.hdvideoeditor.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.facebook.ads.AdSettings;
import com.facebook.appevents.AppEventsLogger;
import com.dallezo.hdvideoeditor.R;
import com.dallezo.hdvideoeditor.ads.AdConfig;
import com.dallezo.hdvideoeditor.ads.InterstitialAdManager;
import com.dallezo.hdvideoeditor.ads.ConnectivityChecker;
import com.dallezo.hdvideoeditor.session.EditSession;
import com.dallezo.hdvideoeditor.utils.VideoUtils;
import com.dallezo.hdvideoeditor.ffmpeg.AssetCopier;
import com.dallezo.hdvideoeditor.ffmpeg.FFmpegRunner;
import com.dallezo.hdvideoeditor.videolist.ToolIconAdapter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as the click listener for the tool grid and as the listener for the playback seek bar, so
 * both callbacks arrive here.
 */
public class EditorActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

    private VideoView videoView;
    ImageButton playButton;
    private Handler handler = new Handler();
    private SeekBar seekBar;
    private TextView durationText, timeText;
    /**
     * Length of the loaded video in seconds, set by readDuration from the millisecond metadata.
     * Because the field is static, a failed read keeps whatever value an earlier video left.
     */
    public static float totalDuration;
    Uri videoUri;
    Spinner splitSpinner;
    /**
     * Whole seconds per part for a split, computed in the split dialog and passed to
     * FFmpegRunner.splitIntoSegments.
     */
    int segmentDuration;
    /**
     * Each task's onPreExecute sets this on the UI thread, before its doInBackground reads it.
     */
    String outputPath;
    String videoPath;
    private VideoUtils videoUtils;

    /**
     * Opened by initRetriever and used both for the duration and for snapshot frames; onDestroy
     * releases it.
     */
    MediaMetadataRetriever retriever;
    ImageView thumbnailPreview;
    GridView thumbnailGrid;
    ProgressDialog progressDialog;
    /**
     * Number of parts for a split, from 2 to 10, set by the split spinner.
     */
    int splitCount;

    ToolIconAdapter thumbnailAdapter;
    SharedPreferences prefs;

    /**
     * premiumFlag is read from default preferences in onCreate. formatSuffix holds the dotted
     * extension picked in the convert dialog, such as ".mkv".
     */
    String premiumFlag, formatSuffix;
    private String fallbackTag = "jiskji";
    // This is the name of the main FFmpeg binary
    public String[] ffmpegBinary = new String[]{"ffmpeg"};
    /**
     * The touch handler and the play-button handler both increment this counter. An odd count
     * starts playback and an even count pauses, so the first tap plays.
     */
    int tapCount = 0;
    /**
     * loadVideo sets this so the first tap hides the Glide thumbnail and only then attaches the
     * URI to the VideoView; it is cleared right after.
     */
    public static boolean reloadVideo;
    /**
     * Playback position in milliseconds at the moment the snapshot tool was tapped.
     */
    int snapshotPosition;
    Dialog snapshotDialog;
    /**
     * Request code that onRequestPermissionsResult matches to tell this screen's storage request
     * apart from other requests.
     */
    int permissionRequestCode = 201;
    View rootLayout;

    /**
     * Reposts itself every 100 ms, so the seek bar and both time labels follow playback until the
     * callback is removed while seeking or in onDestroy.
     */
    private Runnable progressUpdater = new Runnable()
    {
        public void run()
        {
            // Update seekBar with videoView duration and current position
            seekBar.setProgress(videoView.getCurrentPosition());
            // The maximum is reset on every tick, so the bar picks up the real duration once the
            // player knows it.
            seekBar.setMax(videoView.getDuration());
            // Reposting happens before the text updates, so the next tick is queued even while the
            // labels are being refreshed.
            handler.postDelayed(this, 100);

            durationText.setText(VideoUtils.formatTime(videoView.getDuration()));
            timeText.setText(VideoUtils.formatTime(videoView.getCurrentPosition()));
        }
    };

    /**
     * Creates the storage root and the app folder under it, then asks the media scanner to scan a
     * file in the storage root.
     */
    private void scanOutputFile() {
        VideoUtils.createDirectory(VideoUtils.storagePath);
        VideoUtils.createDirectory(VideoUtils.storagePath + "/" + VideoUtils.appFolderName);
        // VideoUtils.storagePath is assigned in loadVideo. When onCreate is still waiting for
        // permissions, this runs with whatever value that static already holds.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + VideoUtils.storagePath + "/tmp.x")));
    }

    /**
     * Called from both tasks and from onDestroy. The null check covers the case where no task has
     * created a dialog yet.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Finds the views and reads the duration, then wires the playback controls. It then clears the
     * EditSession times and starts copying ffmpeg. videoPath must already be set, because the URI
     * and the retriever are both built from it.
     */
    private void bindViews() {
        videoView = (VideoView) findViewById(R.id.ivPreview);
        playButton = (ImageButton) findViewById(R.id.btnPlay);
        seekBar = (SeekBar) findViewById(R.id.seekBarVideo);
        timeText = (TextView) findViewById(R.id.txtTime);
        durationText = (TextView) findViewById(R.id.txtDuration);
        thumbnailGrid = (GridView) findViewById(R.id.gvDrawable);
        thumbnailPreview=(ImageView)findViewById(R.id.tempImage);
        // Parsed once here and reused by both play handlers when reloadVideo is set.
        videoUri = Uri.parse(videoPath);
        thumbnailAdapter = new ToolIconAdapter(getApplicationContext());


        // Must come before the label below, which turns totalDuration from seconds back into
        // milliseconds; 95.4 s gives 95400 ms.
        readDuration();
        durationText.setText(videoUtils.formatTime((long)(totalDuration*1000)));
        seekBar.setOnSeekBarChangeListener(this);


        // Toggle playback when the video is touched
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Shares its parity rule with the play button below, so a touch and a button press
                // alternate play and pause together.
                tapCount++;

                // On the first play, the thumbnail is hidden and the source is set only now, so
                // the preview image shows until the user starts playback.
                if(reloadVideo){
                    thumbnailPreview.setVisibility(View.INVISIBLE);
                    videoView.setVideoURI(videoUri);
                    reloadVideo=false;

                }

                if (tapCount % 2 == 0) {
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.playbtn);

                } else {

                    startPlayback();
                    playButton.setVisibility(View.GONE);
                }
                // Returning false leaves the event unconsumed, so the VideoView can still handle
                // it as well.
                return false;

            }
        });

        // Toggle playback when the play button is clicked
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same counter and same reload step as the touch handler, so either control can
                // start or pause playback.
                tapCount++;

                if(reloadVideo){
                    thumbnailPreview.setVisibility(View.INVISIBLE);
                    videoView.setVideoURI(videoUri);
                    reloadVideo=false;

                }

                // Even count means pause: the play button is shown again with its play image.
                if (tapCount % 2 == 0) {
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.playbtn);

                } else {

                    startPlayback();
                    playButton.setVisibility(View.GONE);
                }

            }
        });

        // Tool taps go to onItemClick, which chooses an action by grid position.
        thumbnailGrid.setOnItemClickListener(this);
        videoUtils = new VideoUtils();
        // Clears the trim and audio times in EditSession, so a tool screen opened from here starts
        // with zeros rather than values from an earlier edit.
        EditSession.startTime = 0;
        EditSession.endTime = 0;
        EditSession.duration = 0;
        EditSession.audioStartTime = 0;
        EditSession.audioDuration = 0;
        // Copying the binary and running chmod happen off the main thread, in
        // FfmpegExtractTask.doInBackground.
        FfmpegExtractTask task = new FfmpegExtractTask(EditorActivity.this);
        task.execute();
    }

    /**
     * Starting the video also queues the first progress tick 100 ms later.
     */
    private void startPlayback() {
        videoView.start();
        schedulePositionUpdates();
    }

    /**
     * Asks for write and read storage together. The result comes back in
     * onRequestPermissionsResult with permissionRequestCode.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(EditorActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                permissionRequestCode);
    }

    private void schedulePositionUpdates() {
        // Update the seekBar as the video plays
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Shows a format picker. On OK it either reports that the video already has that format or
     * starts ConvertVideoTask, and closes the dialog in both cases.
     */
    @SuppressLint("ResourceType")
    public void showConvertDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_conver, null);

        // The spinner position indexes this array, so its order decides which extension each row
        // gives.
        final String[] formats = new String[]{"avi", "mp4", "mkv", "vob"};
        Spinner spinnerConvert = (Spinner) view.findViewById(R.id.spinnerFormat);
        spinnerConvert.setAdapter(new ArrayAdapter<String>(EditorActivity.this, android.R.layout.simple_spinner_item, formats));

        spinnerConvert.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the extension with its dot, which is the form outputPath and the contains
                // test below both need.
                formatSuffix = "." + formats[position];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                formatSuffix = ".avi";
            }
        });

        Button btnOK = (Button) view.findViewById(R.id.btnDone);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the spinner never called back, the extension falls back to ".avi".
                if (formatSuffix == null) {
                    formatSuffix = ".avi";
                }
                System.out.println(formatSuffix);
                // This is a substring test on the full path. For example, "/sdcard/clip.mp4" with
                // ".mp4" shows the error and no conversion starts.
                if (videoPath.contains(formatSuffix)) {
                    Toast.makeText(getApplicationContext(), R.string.error_dia_format, Toast.LENGTH_SHORT).show();
                } else {
                    new ConvertVideoTask(EditorActivity.this).execute();
                }
                // Runs after either branch, so the dialog closes whether or not a task was
                // started.
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Resolves videoPath, binds the views, loads a thumbnail and sizes the tool grid. onCreate
     * calls it directly below API 23 or when both permissions are already held; otherwise
     * onRequestPermissionsResult calls it once write access is granted.
     */
    void loadVideo(){
        // storagePath is set before bindViews, so later output paths and scanOutputFile can use
        // it.
        VideoUtils.storagePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()).toString();
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String action = intent.getAction();

        if (Intent.ACTION_SEND.equals(action)) {

            // For a share intent, the content URI is resolved to a file path through the
            // MediaStore DATA column.
            if (extras.containsKey(Intent.EXTRA_STREAM)) {

                Uri pathUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (pathUri != null) {

                    String[] filePathColumn = {MediaStore.Video.Media.DATA};
                    Cursor cursor = getContentResolver().query(pathUri, filePathColumn, null, null, null);
                    // Without a cursor, the URI's own path is used. With a cursor that has no
                    // rows, videoPath stays unset.
                    if (cursor == null) {
                        videoPath = pathUri.getPath();
                    } else {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            videoPath = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }
                }
            }
        } else {
            // Any launch other than a share takes the path that the gallery screen left in
            // AdConfig.
            videoPath = AdConfig.selectedVideoPath;

        }
        // Needs videoPath from the branches above, because both the URI and the retriever are
        // built from it.
        bindViews();
        setupBackButton();

        Glide.with(getApplicationContext()).load(videoPath).placeholder(R.drawable.tra).fitCenter().into(thumbnailPreview);
        // Set after bindViews, so the first tap swaps the thumbnail for the video.
        reloadVideo=true;
        // Each grid cell is 80 dp wide. At density 2.0 on a 1080-pixel display, 1080 / 160 = 6.75
        // gives 6 columns.
        float density = getResources().getDisplayMetrics().density;
        float cellWidth = 80 * density;
        Display display = getWindowManager().getDefaultDisplay();
        int maxGrid = (int) ((float) display.getWidth() / cellWidth);
        // A result of 8 or more is cut to 6, while exactly 7 stays 7. At density 1.0, 720 / 80 = 9
        // becomes 6.
        if (maxGrid > 7) {
            maxGrid = 6;
        }
        thumbnailGrid.setNumColumns(maxGrid);
        thumbnailGrid.setAdapter(thumbnailAdapter);
        VideoUtils.statusText = "";
    }

    /**
     * Copies the ffmpeg asset into the app's data folder only when the file is missing. It then
     * always runs chmod 755 so the file can be executed. Failures are printed and not rethrown.
     */
    public void extractFfmpeg() {

        File ffmpegFile = new File("/data/data/com.dallezo.hdvideoeditor/ffmpeg");
        if (!ffmpegFile.exists()) {
            AssetCopier am;
            try {
                am = new AssetCopier(getAssets().open(ffmpegBinary[0]), "/data/data/com.dallezo.hdvideoeditor/" + ffmpegBinary[0]);
                am.copy();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // waitFor blocks until chmod exits; destroy then frees the process. This runs on the
            // extraction task's background thread.
            Process chmod = new ProcessBuilder("/system/bin/chmod", "755", "/data/data/com.dallezo.hdvideoeditor/ffmpeg").start();
            try {
                chmod.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            chmod.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setupBackButton() {
        ImageView iconBack = (ImageView) findViewById(R.id.imgicon);
        // go back when the icon is clicked
        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Depends on VideoUtils.exitOnBack: either this screen closes, or the gallery screen is
        // opened on top of it.
        if (VideoUtils.exitOnBack) {

            finish();

        } else {
            startActivity(new Intent(this, GallaryActivity.class));

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_editor);

        // The app id is set before sdkInitialize, and app events are activated after the SDK is
        // initialised.
        FacebookSdk.setApplicationId(AdConfig.facebookAppId);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        AdSettings.addTestDevice(AdConfig.analyticsId);

        boolean isConnected = new ConnectivityChecker(EditorActivity.this).isConnected();

        // An interstitial is requested only when ConnectivityChecker reports a connection.
        if (isConnected) {
            InterstitialAdManager.request(EditorActivity.this, EditorActivity.this, EditorActivity.class, "Fail");
        }

        prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // The empty string is the default when the key has never been stored.
        premiumFlag = prefs.getString(
                "AppPremiumAddremove", "");

        rootLayout = findViewById(R.id.editor_activity);

        // Below API 23, permissions are granted at install, so loading starts at once.
        if (Build.VERSION.SDK_INT < 23) {

            loadVideo();

        }
        else {

            int hasWriteStoragePermission = ContextCompat.checkSelfPermission(EditorActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadStoragePermission = ContextCompat.checkSelfPermission(EditorActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED && hasReadStoragePermission == PackageManager.PERMISSION_GRANTED) {
                // Permission is granted

                loadVideo();

            }
            else {

                requestStoragePermission();
            }

        }

        // Runs whether or not loadVideo has run yet, including while a permission request is still
        // pending.
        scanOutputFile();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing task dialog from outliving the activity's window; the
        // progress updates and the retriever end with the screen.
        dismissProgress();
        handler.removeCallbacks(progressUpdater);
        if (retriever != null) {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Maps the grid position to a tool. Indices 0, 1, 4, 7 and 15 open Mp3Activity. Indices 2, 3,
     * 12 and 13 open FastMotionActivity, and 9 and 10 open TouchDragActivity. Index 11 opens
     * MergeVideoActivity and 14 opens Mp3AddActivity. Index 5 converts, 6 takes a snapshot and 8
     * splits.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        if (i == 0) {

            // Tools that share a target screen differ only in the index string stored next to the
            // path.
            AdConfig.selectedVideoPath = videoPath;
            AdConfig.selectedToolIndex = String.valueOf(i);

            // When no interstitial is pending, the hand-off goes through
            // InterstitialAdManager.show with the target class. Otherwise the target opens
            // directly.
            if (!InterstitialAdManager.pending) {

                InterstitialAdManager.show(EditorActivity.this, EditorActivity.this, Mp3Activity.class, "True");
            } else {

                // The direct path finishes this screen, then plays the slide-in animation for the
                // new one.
                Intent i1 = new Intent(this, Mp3Activity.class);
                startActivity(i1);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }

        } else if (i == 1) {

            AdConfig.selectedVideoPath = videoPath;
            AdConfig.selectedToolIndex = String.valueOf(i);

            if (!InterstitialAdManager.pending) {

                InterstitialAdManager.show(EditorActivity.this, EditorActivity.this, Mp3Activity.class, "True");
            } else {

                Intent i1 = new Intent(this, Mp3Activity.class);
                startActivity(i1);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }


        } else if (i == 2) {

            AdConfig.selectedVideoPath = videoPath;
            AdConfig.selectedToolIndex = String.valueOf(i);

            if (!InterstitialAdManager.pending) {

                InterstitialAdManager.show(EditorActivity.this, EditorActivity.this, FastMotionActivity.class, "True");
            } else {

                Intent i1 = new Intent(EditorActivity.this, FastMotionActivity.class);
                startActivity(i1);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }

        } else if (i == 3) {

            AdConfig.selectedVideoPath = videoPath;
            AdConfig.selectedToolIndex = String.valueOf(i);

            if (!InterstitialAdManager.pending) {

                InterstitialAdManager.show(EditorActivity.this, EditorActivity.this, FastMotionActivity.class, "True");
            } else {

                Intent i1 = new Intent(this, FastMotionActivity.class);
                startActivity(i1);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }


        } else if (i == 4) {

            AdConfig.selectedVideoPath = videoPath;
            AdConfig.selectedToolIndex = String.valueOf(i);

            if (!InterstitialAdManager.pending) {

                InterstitialAdManager.show(EditorActivity.this, EditorActivity.this, Mp3Activity.class, "True");
            } else {

                Intent i1 = new Intent(this, Mp3Activity.class);
                startActivity(i1);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }


        } else if (i == 5) {

            showConvertDialog();

        } else if (i == 6) {

            // Position in milliseconds, which captureSnapshot turns into microseconds.
            snapshotPosition=videoView.getCurrentPosition();
            Log.e("currentPosition",""+snapshotPosition);
            captureSnapshot();

        } else if (i == 7) {

            AdConfig.selectedVideoPath = videoPath;
            AdConfig.selectedToolIndex = String.valueOf(i);

            if (!InterstitialAdManager.pending) {

                InterstitialAdManager.show(EditorActivity.this, EditorActivity.this, Mp3Activity.class, "True");
            } else {

                Intent i1 = new Intent(this, Mp3Activity.class);
                startActivity(i1);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }


        } else if (i == 8) {
            showSplitDialog();
        } else if (i == 9) {

            AdConfig.selectedVideoPath = videoPath;
            AdConfig.selectedToolIndex = String.valueOf(i);

            if (!InterstitialAdManager.pending) {

                InterstitialAdManager.show(EditorActivity.this, EditorActivity.this, TouchDragActivity.class, "True");
            } else {

                Intent i1 = new Intent(this, TouchDragActivity.class);
                startActivity(i1);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }


        } else if (i == 10) {

            AdConfig.selectedVideoPath = videoPath;
            AdConfig.selectedToolIndex = String.valueOf(i);

            if (!InterstitialAdManager.pending) {

                InterstitialAdManager.show(EditorActivity.this, EditorActivity.this, TouchDragActivity.class, "True");
            } else {

                Intent i1 = new Intent(this, TouchDragActivity.class);
                startActivity(i1);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }


        } else if (i == 11) {

            // Unlike most tools, this index does not set selectedToolIndex, so the previous value
            // remains.
            AdConfig.selectedVideoPath = videoPath;

            if (!InterstitialAdManager.pending) {

                InterstitialAdManager.show(EditorActivity.this, EditorActivity.this, MergeVideoActivity.class, "True");
            } else {

                Intent i1 = new Intent(this, MergeVideoActivity.class);
                startActivity(i1);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }


        } else if (i == 12) {

            AdConfig.selectedVideoPath = videoPath;
            AdConfig.selectedToolIndex = String.valueOf(i);

            if (!InterstitialAdManager.pending) {

                InterstitialAdManager.show(EditorActivity.this, EditorActivity.this, FastMotionActivity.class, "True");
            } else {

                Intent i1 = new Intent(EditorActivity.this, FastMotionActivity.class);
                startActivity(i1);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }


        } else if (i == 13) {

            AdConfig.selectedVideoPath = videoPath;
            AdConfig.selectedToolIndex = String.valueOf(i);

            if (!InterstitialAdManager.pending) {

               InterstitialAdManager.show(EditorActivity.this, EditorActivity.this, FastMotionActivity.class, "True");
            } else {

                Intent i1 = new Intent(EditorActivity.this, FastMotionActivity.class);
                startActivity(i1);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }


        } else if (i == 14) {

            // Like index 11, no selectedToolIndex is stored here.
            AdConfig.selectedVideoPath = videoPath;

            if (!InterstitialAdManager.pending) {

                InterstitialAdManager.show(EditorActivity.this, EditorActivity.this, Mp3AddActivity.class, "True");
            } else {

                Intent i1 = new Intent(EditorActivity.this, Mp3AddActivity.class);
                startActivity(i1);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }

        } else if (i == 15) {

            AdConfig.selectedVideoPath = videoPath;
            AdConfig.selectedToolIndex = String.valueOf(i);

            if (!InterstitialAdManager.pending) {

                InterstitialAdManager.show(EditorActivity.this, EditorActivity.this, Mp3Activity.class, "True");
            } else {

                Intent i1 = new Intent(this, Mp3Activity.class);
                startActivity(i1);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }


        }
    }


    /**
     * Only the storage request from this screen is handled here; any other code goes to the
     * superclass.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if ( requestCode != permissionRequestCode) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Loading goes ahead when two results came back and the first one, write storage in the
        // requested order, is granted. Otherwise a short Snackbar is shown on the root layout.
        if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {

            loadVideo();

        } else {

            Snackbar.make(rootLayout, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();



    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Stops the periodic updates while the user drags, so a tick cannot move the thumb back.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Seek bar units are milliseconds, because progressUpdater sets the maximum from getDuration,
     * so the progress goes straight to seekTo.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The callback is removed before it is posted again, so only one update chain runs after a
        // seek.
        handler.removeCallbacks(progressUpdater);
        videoView
                .seekTo(seekBar.getProgress());

        schedulePositionUpdates();

    }

    /**
     * Creates the retriever for videoPath. A RuntimeException from setDataSource is swallowed, so
     * the field can still be set even though no source is attached.
     */
    public void initRetriever() {
        try {

            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(getApplicationContext(), Uri.parse(videoPath));

        } catch (RuntimeException ex) {

        }
    }

    public void captureSnapshot(){

        // getFrameAtTime takes microseconds while getCurrentPosition gives milliseconds, so 2500
        // ms becomes 2,500,000 µs. The product is long arithmetic, so long videos fit.
        Bitmap bitmap = retriever.getFrameAtTime(snapshotPosition * 1000L);

        // When no frame comes back, an error toast is shown and the screen closes.
        if (bitmap == null) {

            Toast.makeText(this, R.string.error_something_goes_wrong, Toast.LENGTH_LONG).show();
            finish();
            return;

        } else {

            // to play shutter sound
            MediaPlayer mp = MediaPlayer.create(this, R.raw.screen);
            // The player releases itself when the shutter sound ends, so no field needs to hold
            // it.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();

            // The preview cannot be cancelled by the user and is closed only by the delayed task
            // below.
            snapshotDialog = new Dialog(this);
            snapshotDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            snapshotDialog.setContentView(R.layout.dialog_snapshot);
            snapshotDialog.setCancelable(false);
            ImageView ivSnapshot = (ImageView) snapshotDialog.findViewById(R.id.imgSnapshot);
            ivSnapshot.setImageBitmap(bitmap);
            snapshotDialog.show();

            // The bitmap is saved while the preview is showing; the screen closes one second
            // later.
            VideoUtils.saveBitmap(bitmap);

            Toast.makeText(this, R.string.toast_capture_snapshot, Toast.LENGTH_SHORT).show();

            // this handler is only for dismiss the preview dialog after 1 sec
            Handler handler = new Handler();
            // The screen finishes once the preview is dismissed. Any exception the dismiss throws is
            // only printed.
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        snapshotDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                }

            }, 1000);

        }

    }


    /**
     * Shows a picker for the number of parts with the total length in whole seconds. On OK it
     * computes segmentDuration and starts CreateVideosTask.
     */
    public void showSplitDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_split, null);

        splitSpinner = (Spinner) view.findViewById(R.id.spinnersplit);
        String[] options = new String[]{"2", "3", "4", "5", "6", "7", "8", "9", "10"};
        Button okbtn = (Button) view.findViewById(R.id.btnokk2);
        TextView txtTime = (TextView)view.findViewById(R.id.txtTimetotal);
        // The cast truncates the length, so 95.4 s is shown as 95.
        txtTime.setText("Total Time in(s) : "+(int) totalDuration);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditorActivity.this, android.R.layout.simple_spinner_item, options);
        splitSpinner.setAdapter(adapter);


        splitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 to 8 maps to 2 to 10 parts, matching the options array.
                if (position == 0) {
                    splitCount = 2;
                } else if (position == 1) {
                    splitCount = 3;
                } else if (position == 2) {
                    splitCount = 4;
                } else if (position == 3) {
                    splitCount = 5;
                } else if (position == 4) {
                    splitCount = 6;
                } else if (position == 5) {
                    splitCount = 7;
                } else if (position == 6) {
                    splitCount = 8;
                } else if (position == 7) {
                    splitCount = 9;
                } else if (position == 8) {
                    splitCount = 10;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                splitCount = 2;
            }
        });

        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Division is done in float, then truncated. For example, 95.4 s in 3 parts is
                // 31.8, which becomes 31 seconds per part.
                segmentDuration = (int) (totalDuration / splitCount);

                // If the whole length is no longer than one part, only VideoUtils.segmentCount is
                // set and the method returns before the dialog is dismissed. With 95.4 s and 31,
                // 95 > 31, so the task starts.
                if ((int) totalDuration <= segmentDuration) {

                    VideoUtils.segmentCount = (int) (totalDuration / segmentDuration);
                    return;

                } else {
                    new CreateVideosTask(EditorActivity.this).execute();
                }

                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();


    }

    /**
     * Reads the duration metadata in milliseconds and stores it in seconds: "95400" becomes 95.4.
     * A missing value makes parseLong throw NumberFormatException, which is caught, so
     * totalDuration keeps its earlier value.
     */
    public void readDuration() {
        try {

            initRetriever();
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long timeInMilliSec = Long.parseLong(time);
            EditorActivity.totalDuration = (float) timeInMilliSec / 1000;

        } catch (NumberFormatException | Resources.NotFoundException e) {

        }
    }

    /**
     * Runs extractFfmpeg on a background thread. It has no progress or post-execute step, so
     * nothing waits for it to finish.
     */
    class FfmpegExtractTask extends AsyncTask<String, Integer, String> {

        final EditorActivity activity;

        FfmpegExtractTask(EditorActivity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... strings) {
            this.activity.extractFfmpeg();
            return null;
        }
    }
    /**
     * Shows a spinner dialog and builds the timestamped output path on the UI thread. It then
     * converts with FFmpegRunner.encodeH264 in the background and finally opens MyCreationActivity
     * and closes the editor.
     */
    class ConvertVideoTask extends AsyncTask<String, Integer, String> {
        final EditorActivity activity;

        @Override
        protected String doInBackground(String... strings) {
            return convertInBackground(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            onConvertFinished(s);
        }

        ConvertVideoTask(EditorActivity activity_) {
            this.activity = activity_;
        }
        /**
         * Reads videoPath and outputPath from the activity; outputPath was set in onPreExecute,
         * which AsyncTask runs before doInBackground.
         */
        protected String convertInBackground(String... strings) {
            FFmpegRunner.encodeH264(this.activity.videoPath, this.activity.outputPath);
            return null;
        }

        /**
         * The dialog is dismissed before this activity finishes, so it does not outlive its
         * window.
         */
        protected void onConvertFinished(String result) {
            super.onPostExecute(result);
            this.activity.dismissProgress();
            Intent intent = new Intent(this.activity.getApplicationContext(), MyCreationActivity.class);
            this.activity.startActivity(intent);
            this.activity.finish();
            Toast.makeText(this.activity.getApplicationContext(), R.string.toast_done, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.activity.progressDialog = new ProgressDialog(this.activity);
            this.activity.progressDialog.setMessage("Converting...");
            this.activity.progressDialog.setIndeterminate(true);
            this.activity.progressDialog.setCancelable(false);
            this.activity.progressDialog.getWindow().setGravity(Gravity.CENTER);
            this.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.activity.progressDialog.show();
            // The name is built from hour-minute-second, an underscore, then day-month-year, with
            // the chosen extension at the end. The result looks like
            // "VEditor/Videos/VidFormat_<time>_<date>.mkv" under storagePath.
            String date = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            this.activity.outputPath = VideoUtils.storagePath + "/VEditor/Videos/VidFormat_" + date + this.activity.formatSuffix;
        }
    }


    /**
     * Same flow as ConvertVideoTask, except the background step splits the video with
     * FFmpegRunner.splitIntoSegments using segmentDuration seconds per part.
     */
    class CreateVideosTask extends AsyncTask<String, Integer, String> {
        final EditorActivity activity;

        @Override
        protected String doInBackground(String... strings) {
            return createVideosInBackground(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            onVideoCreated(s);
        }

        CreateVideosTask(EditorActivity activity_) {
            this.activity = activity_;
        }

        protected String createVideosInBackground(String... strings) {
            FFmpegRunner.splitIntoSegments(this.activity.videoPath, this.activity.segmentDuration, this.activity.outputPath);
            return null;
        }

        protected void onVideoCreated(String result) {
            super.onPostExecute(result);
            this.activity.dismissProgress();

            this.activity.startActivity(new Intent(this.activity.getApplicationContext(), MyCreationActivity.class));
            this.activity.finish();
            Toast.makeText(this.activity.getApplicationContext(), R.string.toast_done, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.activity.progressDialog = new ProgressDialog(this.activity);
            this.activity.progressDialog.setMessage("Creating Videos...");
            this.activity.progressDialog.setIndeterminate(true);
            this.activity.progressDialog.setCancelable(false);
            this.activity.progressDialog.getWindow().setGravity(Gravity.CENTER);
            this.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.activity.progressDialog.show();
            String date = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            // The "%d" stays unformatted here and is passed as-is to splitIntoSegments, together
            // with segmentDuration.
            this.activity.outputPath = VideoUtils.storagePath + "/VEditor/Videos/VidSeries_%d_" + date + ".mp4";
        }
    }

}

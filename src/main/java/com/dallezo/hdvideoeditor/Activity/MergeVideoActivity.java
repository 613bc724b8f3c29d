/*
 * Lets the user collect up to five videos, set a trim range for each on a timeline trimmer, then
 * export every range at one common size and join them into a single file. The shared TimelineState
 * keeps parallel lists indexed by clip position: source path, trim start, trim end, width, height
 * and temporary export path. Clips enter from onCreate (the current video) and from the gallery
 * result, each through readVideoMetadata followed by configureTrimmer. prepareClip writes the
 * trimmer's range back before the selected clip changes. Pressing Done runs MergePrepareTask for
 * clip 0, then ClipExportTask for each further clip, then MergeClipsTask, each started from the
 * previous task's onPostExecute, so exports run one after another and share the clipIndex and
 * outputPath fields.
 */
package com.dallezo.hdvideoeditor.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.facebook.ads.AdSettings;
import com.facebook.appevents.AppEventsLogger;
import com.dallezo.hdvideoeditor.R;
import com.dallezo.hdvideoeditor.ads.AdConfig;
import com.dallezo.hdvideoeditor.ads.InterstitialAdManager;
import com.dallezo.hdvideoeditor.ads.ConnectivityChecker;
import com.dallezo.hdvideoeditor.ffmpeg.FFmpegRunner;
import com.dallezo.hdvideoeditor.session.EditSession;
import com.dallezo.hdvideoeditor.trimvideo.K4LVideoTrimmer;
import com.dallezo.hdvideoeditor.trimvideo.view.TimelineState;
import com.dallezo.hdvideoeditor.utils.VideoUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MergeVideoActivity
        extends AppCompatActivity implements View.OnClickListener {
    /**
     * Index of the clip being exported; MergePrepareTask resets it to 0 and each export stage
     * advances it by one.
     */
    int clipIndex;
    String currentVideoPath;
    double aspectRatio;
    ImageButton addVideoButton;
    ImageView doneButton;
    /**
     * Length in seconds of the clip last read by readVideoMetadata, with a fraction; it is stored
     * and passed on truncated to whole seconds.
     */
    float durationSeconds;
    /**
     * Position of the clip currently loaded in the trimmer; prepareClip receives it to know which
     * entry to overwrite.
     */
    int selectedIndex;
    /**
     * Reused across stages: the temp export target while clips are exported, then the final merged
     * file in MergeClipsTask.
     */
    String outputPath;
    /**
     * Target size as "WxH", computed on Done and passed to every trimAndScale call.
     */
    String outputSize;
    String pickedVideoPath;
    SharedPreferences preferences;
    private K4LVideoTrimmer videoTrimmer;
    String premiumStatus;
    ProgressDialog progressDialog;
    Uri videoUri;
    int videoHeight;
    int videoWidth;
    View slotView1;
    View slotView2;
    View slotView3;
    View slotView4;
    View slotView5;
    ImageView thumbView1;
    ImageView thumbView2;
    ImageView thumbView3;
    ImageView thumbView4;
    ImageView thumbView5;
    /**
     * Holds the per-clip parallel lists; index i in every list refers to the same clip.
     */
    TimelineState timelineState = new TimelineState();
    ArrayList<Integer> frameIndexes = new ArrayList<>();
    ArrayList<Integer> frameOffsets = new ArrayList<>();
    ArrayList<String> pathList = new ArrayList<>();
    ArrayList<Integer> sizeList = new ArrayList<>();
    ArrayList<Integer> durationList = new ArrayList<>();
    ArrayList<String> tempPathList = new ArrayList<>();
    final Handler handler = new Handler();
    /**
     * Start recorded for each newly added clip by configureTrimmer, which casts it to int.
     */
    float trimStartSeconds = 0.0f;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches the gallery launch in onClick. A result with no path, or a path
        // of six characters or fewer, adds nothing; either way the gallery is no longer picking.
        if (requestCode == 2) {
            pickingVideo = false;
            pickedVideoPath = data == null ? null : data.getStringExtra("videofilemerge");
            if (pickedVideoPath != null && pickedVideoPath.length() > 6) {
                // readVideoMetadata must run first so that configureTrimmer appends this clip's
                // width, height and duration rather than the previous clip's.
                readVideoMetadata(pickedVideoPath);
                configureTrimmer(pickedVideoPath);
                // Shows the clip just appended, at index size - 1, which also makes it the
                // selected clip.
                loadVideoAt(timelineState.getVideoPaths().get(timelineState.getVideoPaths().size() - 1), (timelineState.getVideoPaths().size() - 1));
                // Each branch reloads every filled slot from 1 up to the current count; with three
                // clips, slots 1 to 3 get thumbnails. A count above five loads none.
                if (timelineState.getVideoPaths().size() == 1) {
                    Glide.with(getApplicationContext()).load(timelineState.getVideoPaths().get(0)).placeholder(R.drawable.overlay).centerCrop().into(thumbView1);
                } else if (timelineState.getVideoPaths().size() == 2) {
                    Glide.with(getApplicationContext()).load(timelineState.getVideoPaths().get(0)).placeholder(R.drawable.overlay).centerCrop().into(thumbView1);
                    Glide.with(getApplicationContext()).load(timelineState.getVideoPaths().get(1)).placeholder(R.drawable.overlay).centerCrop().into(thumbView2);
                } else if (timelineState.getVideoPaths().size() == 3) {
                    Glide.with(getApplicationContext()).load(timelineState.getVideoPaths().get(0)).placeholder(R.drawable.overlay).centerCrop().into(thumbView1);
                    Glide.with(getApplicationContext()).load(timelineState.getVideoPaths().get(1)).placeholder(R.drawable.overlay).centerCrop().into(thumbView2);
                    Glide.with(getApplicationContext()).load(timelineState.getVideoPaths().get(2)).placeholder(R.drawable.overlay).centerCrop().into(thumbView3);
                } else if (timelineState.getVideoPaths().size() == 4) {
                    Glide.with(getApplicationContext()).load(timelineState.getVideoPaths().get(0)).placeholder(R.drawable.overlay).centerCrop().into(thumbView1);
                    Glide.with(getApplicationContext()).load(timelineState.getVideoPaths().get(1)).placeholder(R.drawable.overlay).centerCrop().into(thumbView2);
                    Glide.with(getApplicationContext()).load(timelineState.getVideoPaths().get(2)).placeholder(R.drawable.overlay).centerCrop().into(thumbView3);
                    Glide.with(getApplicationContext()).load(timelineState.getVideoPaths().get(3)).placeholder(R.drawable.overlay).centerCrop().into(thumbView4);
                } else if (timelineState.getVideoPaths().size() == 5) {
                    Glide.with(getApplicationContext()).load(timelineState.getVideoPaths().get(0)).placeholder(R.drawable.overlay).centerCrop().into(thumbView1);
                    Glide.with(getApplicationContext()).load(timelineState.getVideoPaths().get(1)).placeholder(R.drawable.overlay).centerCrop().into(thumbView2);
                    Glide.with(getApplicationContext()).load(timelineState.getVideoPaths().get(2)).placeholder(R.drawable.overlay).centerCrop().into(thumbView3);
                    Glide.with(getApplicationContext()).load(timelineState.getVideoPaths().get(3)).placeholder(R.drawable.overlay).centerCrop().into(thumbView4);
                    Glide.with(getApplicationContext()).load(timelineState.getVideoPaths().get(4)).placeholder(R.drawable.overlay).centerCrop().into(thumbView5);
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Hands the original video path back for EditorActivity to reload. With no interstitial
        // pending, InterstitialAdManager.show is given EditorActivity as its target; otherwise the
        // editor is opened directly and this activity finishes.
        EditorActivity.reloadVideo = true;
        AdConfig.selectedVideoPath = currentVideoPath;
        if (!InterstitialAdManager.pending) {
            InterstitialAdManager.show(this, this, EditorActivity.class, "True");
        } else {
            startActivity(new Intent(MergeVideoActivity.this,EditorActivity.class));
            finish();
            overridePendingTransition(R.anim.right_in,R.anim.left_out);
        }
    }

    /**
     * Appends one entry to each of five parallel lists for a new clip. The end is the whole-second
     * duration, so 65.4 becomes 65, and the start is trimStartSeconds cast to int.
     */
    public void configureTrimmer(String trimSource) {
        timelineState.addVideoPath(trimSource);
        timelineState.addTrimStart((int) trimStartSeconds);
        timelineState.addTrimEnd((int) durationSeconds);
        timelineState.addWidth(videoWidth);
        timelineState.addHeight(videoHeight);
    }

    @Override
    public void onClick(View v) {
        // Saves the trimmer range of the shown clip first, so the size calculation and the merge
        // see its latest range.
        if (v.getId() == R.id.btnDone) {
            prepareClip(selectedIndex);
            Log.e("video min value", timelineState.getTrimStarts() + "");
            Log.e("video max value", timelineState.getTrimEnds()+ "");
            try {
                // Finds the smallest and largest width and height over all clips; the lists are
                // not empty because onCreate adds the first clip before any click can arrive.
                int width = timelineState.getWidths().get(0);
                int maxWidth = timelineState.getWidths().get(0);
                for (Integer clipWidth : timelineState.getWidths()) {
                    if (clipWidth < width) {
                        width = clipWidth;
                    }
                    if (clipWidth > maxWidth) {
                        maxWidth = clipWidth;
                    }

                }
                int height = timelineState.getHeights().get(0);
                int maxHeight = timelineState.getHeights().get(0);
                for (Integer clipHeight : timelineState.getHeights()) {
                    if (clipHeight < height) {
                        height = clipHeight;
                    }
                    if (clipHeight > maxHeight) {
                        maxHeight = clipHeight;
                    }
                }

                // Output size comes from the smallest clip side scaled by the largest width/height ratio
                aspectRatio = ((double) maxWidth / (double) maxHeight);

                // Example: clips of 1000x500 and 600x400 give a ratio of 1000/500 = 2.0 and minima
                // 600 and 400, so width becomes 400 * 2.0 = 800 and height stays 400, giving
                // "800x400". The compound assignment truncates the double back to int. A ratio of
                // exactly 1 leaves the two minima unchanged.
                if (aspectRatio > 1) {
                    width = height;
                    width *= aspectRatio;
                } else if (aspectRatio < 1) {
                    // Example: clips of 400x800 and 300x500 give a ratio of 400/800 = 0.5 and
                    // minima 300 and 500, so height becomes 300 and width 300 * 0.5 = 150, giving
                    // "150x300".
                    height = width;
                    width *= aspectRatio;
                }
                outputSize = width + "x" + height;
            } catch (ArithmeticException e) {

            }
            // A merge needs at least two clips; with only one, the toast shows and no task starts.
            if (timelineState.getVideoPaths().size() > 1) {
                new MergePrepareTask(this).execute(new String[0]);
                return;
            }
            Toast.makeText(getApplicationContext(), "At leaset two video selected..", Toast.LENGTH_LONG).show();
        } else if (v.getId() == R.id.btnaddvideo) {
            // Stores the current clip's range before the gallery opens, because the newly picked
            // clip will replace it in the trimmer.
            prepareClip(selectedIndex);
            if (K4LVideoTrimmer.videoView.isPlaying()) {
                videoTrimmer.pauseVideo();
            }
            // The gallery opens only while fewer than five clips exist, matching the five slot
            // views that hold thumbnails.
            if (timelineState.getVideoPaths().size() < 5) {
                Intent intent = new Intent(MergeVideoActivity.this, GallaryActivity.class);
                pickingVideo = true;
                startActivityForResult(intent, 2);
            } else
                Toast.makeText(getApplicationContext(),"Maximum 5 video Merge..",Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.mvideopath1) {
            // Each slot responds only if its clip exists. The shown clip's range is saved before
            // switching, so its edits are not lost.
            if (timelineState.getVideoPaths().size() >= 1) {
                prepareClip(selectedIndex);
                loadVideoAt(timelineState.getVideoPaths().get(0), 0);
            }
        } else if (v.getId() == R.id.mvideopath2) {
            if (timelineState.getVideoPaths().size() >= 2) {
                prepareClip(selectedIndex);
                loadVideoAt(timelineState.getVideoPaths().get(1), 1);
            }
        } else if (v.getId() == R.id.mvideopath3) {
            if (timelineState.getVideoPaths().size() >= 3) {
                prepareClip(selectedIndex);
                loadVideoAt(timelineState.getVideoPaths().get(2), 2);
            }
        } else if (v.getId() == R.id.mvideopath4) {
            if (timelineState.getVideoPaths().size() >= 4) {
                prepareClip(selectedIndex);
                loadVideoAt(timelineState.getVideoPaths().get(3), 3);
            }
        } else if (v.getId() == R.id.mvideopath5 &&
                timelineState.getVideoPaths().size() == 5) {
            prepareClip(selectedIndex);
            loadVideoAt(timelineState.getVideoPaths().get(4), 4);
        }
    }

    /**
     * Set to true while the gallery is open for a pick, and back to false when its result arrives.
     */
    static boolean pickingVideo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_video);
        // Initialises the Facebook SDK and requests an interstitial only when the connectivity
        // check reports a connection.
        FacebookSdk.setApplicationId(AdConfig.facebookAppId);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        AdSettings.addTestDevice(AdConfig.analyticsId);
        if (new ConnectivityChecker(this).isConnected()) {
            InterstitialAdManager.request(this, this, MergeVideoActivity.class, "Fail");
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        premiumStatus = preferences.getString("AppPremiumAddremove", "");
        // The video passed in through AdConfig.selectedVideoPath becomes clip 0, and onBackPressed
        // hands the same path back.
        currentVideoPath = AdConfig.selectedVideoPath;
        videoUri = Uri.parse(currentVideoPath);
        // Empties all six lists so that the configureTrimmer call below makes the current video
        // entry 0.
        timelineState.clearWidths();
        timelineState.clearTrimStarts();
        timelineState.clearTrimEnds();
        timelineState.clearTempPaths();
        timelineState.clearHeights();
        timelineState.clearVideoPaths();
        readVideoMetadata(currentVideoPath);
        configureTrimmer(currentVideoPath);

        slotView1 = findViewById(R.id.mvideopath1);
        slotView2 = findViewById(R.id.mvideopath2);
        slotView3 = findViewById(R.id.mvideopath3);
        slotView4 = findViewById(R.id.mvideopath4);
        slotView5 = findViewById(R.id.mvideopath5);
        // Each slot layout holds its own ImageView with id videopath, so each lookup is scoped to
        // its slot.
        thumbView1 = slotView1.findViewById(R.id.videopath);
        thumbView2 = slotView2.findViewById(R.id.videopath);
        thumbView3 = slotView3.findViewById(R.id.videopath);
        thumbView4 = slotView4.findViewById(R.id.videopath);
        thumbView5 = slotView5.findViewById(R.id.videopath);
        addVideoButton = findViewById(R.id.btnaddvideo);
        doneButton = findViewById(R.id.btnDone);
        addVideoButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        slotView1.setOnClickListener(this);
        slotView2.setOnClickListener(this);
        slotView3.setOnClickListener(this);
        slotView4.setOnClickListener(this);
        slotView5.setOnClickListener(this);

        // After the clears and a single add, the count here is 1, so slot 1 gets the thumbnail and
        // the next call loads index 0.
        if (timelineState.getVideoPaths().size() == 1) {
            Glide.with(getApplicationContext()).load(timelineState.getVideoPaths().get(0)).placeholder(R.drawable.overlay).centerCrop().into(thumbView1);
        }
            loadVideoAt(timelineState.getVideoPaths().get(timelineState.getVideoPaths().size() - 1), (timelineState.getVideoPaths().size() - 1));
            setupBackButton();

            // Empties and recreates the temp folder before any export writes Vid_ files into it.
            new TempDirSetupTask(this).execute(new String[0]);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void setupBackButton() {
        ((ImageView) findViewById(R.id.imgicon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void readVideoMetadata(String filePath) {
        if (filePath != null) {
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(getApplicationContext(), Uri.parse(filePath));
                // The duration is in milliseconds. For example, 65400 becomes 65.4f below. A null or
                // non-numeric value throws NumberFormatException, which the IllegalArgumentException
                // catch covers. On any caught failure, width, height and duration keep the previous
                // clip's values.
                long durationMillis = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                // Width and height come from a decoded frame, not from metadata; a null frame
                // throws NullPointerException, which the catch below covers.
                Bitmap frame = retriever.getFrameAtTime();
                videoWidth = frame.getWidth();
                videoHeight = frame.getHeight();
                durationSeconds = ((float) durationMillis) / 1000.0f;
                retriever.release();
            } catch (IllegalArgumentException | NullPointerException | IOException e) {
            }
        }
    }

    // Stores the trimmer's current range for the clip at the given index, its end as the length
    // that trimAndScale's -t takes
    public void prepareClip(int clipIndex) {
        // Removing before inserting at the same index replaces the entry and keeps every list the
        // same length; inserting first would push the old value to index + 1.
        timelineState.removeTrimStart(clipIndex);
        timelineState.insertTrimStart(clipIndex, (int) EditSession.startTime);
        timelineState.removeTrimEnd(clipIndex);
        timelineState.insertTrimEnd(clipIndex, (int) EditSession.duration);
    }

    void loadVideoAt(String videoPath, int index) {
        // Setting selectedIndex here makes the next prepareClip write to this clip.
        selectedIndex = index;
        videoUri = Uri.parse(videoPath);
        videoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        if (videoTrimmer != null) {
            // Re-reading metadata switches durationSeconds, width and height to this clip, so the
            // trimmer's maximum is its whole-second length.
            readVideoMetadata(videoPath);
            videoTrimmer.setMaxDuration((int) durationSeconds);
            videoTrimmer.setVideoURI(videoUri);
            videoTrimmer.setVideoInformationVisibility(true);
        }
    }

    /**
     * First stage of the export chain: it shows a progress dialog that cannot be cancelled and
     * exports clip 0.
     */
    class MergePrepareTask extends AsyncTask {
        final MergeVideoActivity activity;

        MergePrepareTask(MergeVideoActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Restarts counting at clip 0 and records Vid_0.mp4 as the first temp path, so
            // tempPaths follows clip order.
            activity.clipIndex = 0;
            activity.progressDialog = new ProgressDialog(MergeVideoActivity.this);
            activity.progressDialog.setTitle("Merge Video...");
            activity.progressDialog.setMessage("Sit back and relax. This may take a while, depending on file size.");
            activity.progressDialog.setIndeterminate(true);
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.getWindow().setGravity(Gravity.CENTER);
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.show();
            activity.outputPath = VideoUtils.storagePath + "/VEditor/temp/Vid_" + activity.clipIndex + ".mp4";
            activity.timelineState.addTempPath(outputPath);
        }

        protected String exportFirstClip(String... params) {
            // Clip 0 is trimmed into the Vid_0 file built in onPreExecute. Start and end are
            // passed as the whole-second strings stored by configureTrimmer or prepareClip, the end
            // as a length.
            FFmpegRunner.trimAndScale(activity.timelineState.getVideoPaths().get(activity.clipIndex), String.valueOf(activity.timelineState.getTrimStarts().get(activity.clipIndex)), String.valueOf(activity.timelineState.getTrimEnds().get(activity.clipIndex)), activity.outputSize, activity.outputPath);
            return null;
        }

        /**
         * Runs on the UI thread after clip 0 is written and moves to index 1, which exists because
         * Done starts this task only with two or more clips.
         */
        protected void startExports(String success) {
            super.onPostExecute(success);
            activity.clipIndex++;
            new ClipExportTask(MergeVideoActivity.this).execute(new String[0]);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because execute received the String[] itself as its varargs array.
            return runPrepareTask((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            handlePrepareResult((String) result);
        }

        protected String runPrepareTask(String[] params) {
            return exportFirstClip(params);
        }

        protected void handlePrepareResult(String result) {
            startExports(result);
        }
    }

    /**
     * Deletes the temp folder and everything in it on a background thread, then recreates the
     * empty folder on the UI thread.
     */
    class TempDirSetupTask extends AsyncTask {
        final MergeVideoActivity activity;

        TempDirSetupTask(MergeVideoActivity activity) {
            this.activity = activity;
        }

        protected String clearTempDir(String... params) {
            VideoUtils.deleteRecursive(new File(VideoUtils.storagePath + "/VEditor/temp/"));
            return null;
        }

        /**
         * mkdir creates only the last folder, so VideoUtils.storagePath + "/VEditor" must already
         * exist.
         */
        protected void createTempDir(String success) {
            super.onPostExecute(success);
            if (!new File(VideoUtils.storagePath + "/VEditor/temp/").exists()) {
                new File(VideoUtils.storagePath + "/VEditor/temp/").mkdir();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runClearTask((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        protected String runClearTask(String[] params) {
            return clearTempDir(params);
        }

        protected void handleResult(String result) {
            createTempDir(result);
        }
    }

    /**
     * Final stage: concatenates the temp exports into a timestamped file under Videos, then cleans
     * up and moves on to MyCreationActivity.
     */
    class MergeClipsTask extends AsyncTask {
        final MergeVideoActivity activity;

        MergeClipsTask(MergeVideoActivity activity) {
            this.activity = activity;
        }

        protected String mergeFiles(String... params) {
            try {
                // Temp paths are in clip order with Vid_0 first, so the output plays the clips in
                // slot order. Any throwable is printed, and onPostExecute still runs afterwards.
                FFmpegRunner.concatenateClips(activity.timelineState.getTempPaths(), activity.outputPath);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void openCreations(String path) {
            super.onPostExecute(path);
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            // Clears the temp folder again so the Vid_ files do not remain after merging, then
            // opens MyCreationActivity and finishes this activity.
            new TempDirSetupTask(activity).execute(new String[0]);

            Intent intent = new Intent(activity.getApplicationContext(), MyCreationActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The pattern HH-mm-ss_dd-MM-yyyy makes names unique to the second. From here on,
            // outputPath points at the final file rather than a temp export.
            String string = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            activity.outputPath = VideoUtils.storagePath + "/VEditor/Videos/VidMerge_" + string + ".mp4";
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runMergeTask((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleMergeResult((String) result);
        }

        protected String runMergeTask(String[] params) {
            return mergeFiles(params);
        }

        protected void handleMergeResult(String result) {
            openCreations(result);
        }
    }

    /**
     * Middle stage: exports the clip at clipIndex, then either chains another instance for the
     * next clip or starts the merge.
     */
    class ClipExportTask extends AsyncTask {
        final MergeVideoActivity activity;

        ClipExportTask(MergeVideoActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Appends this clip's Vid_<clipIndex>.mp4 before exporting, keeping tempPaths aligned
            // with clip positions.
            activity.outputPath = VideoUtils.storagePath + "/VEditor/temp/Vid_" + activity.clipIndex + ".mp4";
            activity.timelineState.getTempPaths().add(activity.outputPath);
        }

        protected String exportClip(String... params) {
            FFmpegRunner.trimAndScale(activity.timelineState.getVideoPaths().get(activity.clipIndex), String.valueOf(activity.timelineState.getTrimStarts().get(activity.clipIndex)), String.valueOf(activity.timelineState.getTrimEnds().get(activity.clipIndex)), activity.outputSize, activity.outputPath);
            return null;
        }

        protected void advanceExport(String result) {
            super.onPostExecute(result);
            // Example with three clips: MergePrepareTask exports clip 0, and this task then
            // exports clips 1 and 2. After clip 2 the index becomes 3, equal to the count, so
            // MergeClipsTask joins Vid_0 to Vid_2.
            activity.clipIndex++;
            if (activity.timelineState.getVideoPaths().size() > activity.clipIndex) {
                // The next task starts only after this export has finished, so clipIndex and
                // outputPath are not overwritten while FFmpeg is still using them.
                new ClipExportTask(MergeVideoActivity.this).execute(new String[0]);
            } else {
                new MergeClipsTask(MergeVideoActivity.this).execute(new String[0]);
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runExportTask((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleExportResult((String) result);
        }

        protected String runExportTask(String[] params) {
            return exportClip(params);
        }

        protected void handleExportResult(String result) {
            advanceExport(result);
        }
    }
}

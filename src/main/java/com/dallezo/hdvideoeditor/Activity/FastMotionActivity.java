/*
 * Applies one of four FFmpeg edits (speed-up, slow-down, resize or rotate) to a video. The edit is
 * picked by the integer in AdConfig.selectedToolIndex. onCreate reads the input path and mode from
 * static AdConfig slots, and initViews then fills the title, label and spinner for that mode.
 * Tapping done settles the trim range in EditSession, stamps the time and starts the AsyncTask for
 * the mode. That task's onPreExecute turns the spinner choice into a filter string and output path
 * held in activity fields, doInBackground runs FFmpegRunner, and onPostExecute opens
 * MyCreationActivity and finishes this screen.
 */
package com.dallezo.hdvideoeditor.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.ads.AdSettings;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.dallezo.hdvideoeditor.R;
import com.dallezo.hdvideoeditor.ads.AdConfig;
import com.dallezo.hdvideoeditor.ads.InterstitialAdManager;
import com.dallezo.hdvideoeditor.ads.ConnectivityChecker;
import com.dallezo.hdvideoeditor.ffmpeg.FFmpegRunner;
import com.dallezo.hdvideoeditor.session.EditSession;
import com.dallezo.hdvideoeditor.trimvideo.K4LVideoTrimmer;
import com.dallezo.hdvideoeditor.utils.VideoUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FastMotionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read once when the instance is built, so it holds EditorActivity.totalDuration as it was at
     * that moment; it bounds the trimmer and becomes the end time when no range was chosen.
     */
    float maxDuration = EditorActivity.totalDuration;

    ProgressDialog progressDialog;

    private K4LVideoTrimmer videoTrimmer;
    /**
     * Index of the current spinner entry, 0 until a selection arrives; each task reads it in
     * onPreExecute, so what an index means depends on mode.
     */
    int selectedOption;
    Uri videoUri;
    /**
     * Built on the UI thread in onPreExecute and read later by doInBackground; the fast and slow
     * tasks both write speedFilter.
     */
    String speedFilter, resizeFilter, rotateFilter;
    Spinner speedSpinner;
    // 2 = fast motion, 3 = slow motion, 12 = resize, 13 = rotate
    int mode;

    /**
     * Written by whichever task runs: VideoUtils.storagePath plus /VEditor/Videos/, a
     * per-operation prefix and the click timestamp.
     */
    String outputPath;
    String timestamp;
    String videoPath;
    TextView titleView, labelView;
    ImageView doneButton;
    private String[] speedOptions;

    /**
     * Captured in initViews and used only by the resize option that fits the display.
     */
    int screenWidth;
    int screenHeight;

    SharedPreferences prefs;

    String AppPurchaseStatus;


    /**
     * Needs mode and videoUri set first, as onCreate does. The order of each mode's option array
     * is the order the matching task indexes into, so reordering labels here without reordering
     * the task's branches changes which filter a label produces.
     */
    void initViews() {


        speedSpinner = (Spinner) findViewById(R.id.spinnerfast);
        titleView = (TextView) findViewById(R.id.textView1);
        labelView = (TextView) findViewById(R.id.txtlable);

        if (mode == 2) {
            titleView.setText(R.string.title_fastmotion);
            labelView.setText(R.string.lable_fastmotion);
            speedOptions = new String[]{"1.5x", "2x", "3x", "4x", "5x", "6x"};
        } else if (mode == 3) {
            titleView.setText(R.string.title_slowmotion);
            labelView.setText(R.string.lable_slowmotion);
            speedOptions = new String[]{"1/2x", "1/3x", "1/4x", "1/5x", "1/6x"};
        } else if (mode == 12) {
            titleView.setText(R.string.title_resize_video);
            labelView.setText(R.string.lable_resize);
            speedOptions = new String[]{"240x120", "480x320", "840x420", "1080x720", "120x240", "320x480", "420x840", "720x1080", "Display FIT"};
        } else if (mode == 13) {
            titleView.setText(R.string.title_rotate_video);
            labelView.setText(R.string.lable_rotate);
            speedOptions = new String[]{"90", "180", "270", "MiR\u042foR"};
        }

        doneButton = (ImageView) findViewById(R.id.btnDone);
        videoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        if (videoTrimmer != null) {
            // The float duration is truncated for the trimmer, e.g. 12.9 becomes 12.
            videoTrimmer.setMaxDuration((int) maxDuration);
            videoTrimmer.setVideoURI(videoUri);
            videoTrimmer.setVideoInformationVisibility(true);
        }
        doneButton.setOnClickListener(this);

        // Stored now so ResizeTask can build its scale filter from the screen size later.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        ArrayAdapter<String> adapter;

        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, speedOptions);

        speedSpinner.setAdapter(adapter);

        speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Copies the position unchanged; the longest list (resize) has nine entries, so
                // positions 0 to 8 cover every list shown here.
                if (position == 0) {
                    selectedOption = 0;
                } else if (position == 1) {
                    selectedOption = 1;
                } else if (position == 2) {
                    selectedOption = 2;
                } else if (position == 3) {
                    selectedOption = 3;
                } else if (position == 4) {
                    selectedOption = 4;
                } else if (position == 5) {
                    selectedOption = 5;
                } else if (position == 6) {
                    selectedOption = 6;
                } else if (position == 7) {
                    selectedOption = 7;
                } else if (position == 8) {
                    selectedOption = 8;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // Falls back to the first option of whatever list is showing.
                selectedOption = 0;
            }
        });

    }

    public void setupBackButton() {
        ImageView imgicon = (ImageView) findViewById(R.id.imgicon);

        imgicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }


        });
    }

    /**
     * Sets the reload flag and writes the input path back into the shared AdConfig slot before
     * leaving. When no ad is pending, navigation is handed to InterstitialAdManager.show with
     * EditorActivity as the target. Otherwise EditorActivity is started directly, this activity
     * finishes and a slide transition plays.
     */
    @Override
    public void onBackPressed() {

        EditorActivity.reloadVideo = true;
        AdConfig.selectedVideoPath = videoPath;

        if (!InterstitialAdManager.pending) {
            InterstitialAdManager.show(this, FastMotionActivity.this, EditorActivity.class, "True");
        } else {
            Intent intent = new Intent(FastMotionActivity.this, EditorActivity.class);
            startActivity(intent);
            finish();
            this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDone:
                // no trim range chosen yet: use the whole video
                if (EditSession.startTime == 0 && EditSession.endTime == 0) {
                    EditSession.startTime = 0;
                    EditSession.endTime = maxDuration;
                    // duration is the base that the fast and slow tasks scale. When a trim
                    // range was set, it is left as it is.
                    EditSession.duration = EditSession.endTime;
                }


                // Hours-minutes-seconds, then day-month-year, so names differ per second; two runs
                // within the same second would build the same path.
                timestamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
                // Only modes 2, 3, 12 and 13 start a task; any other mode leaves the tap with just
                // the trim defaults applied.
                if (mode == 2) {
                    new SpeedTask(this).execute();
                } else if (mode == 3) {
                    new SlowMotionTask(this).execute();
                } else if (mode == 12) {
                    new ResizeTask(this).execute();
                } else if (mode == 13) {
                    new RotateTask(this).execute();
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_motion);
        // The SDK is given its app id before it is initialised, and a test device is registered
        // before any ad request is made.
        FacebookSdk.setApplicationId(AdConfig.facebookAppId);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        AdSettings.addTestDevice(AdConfig.analyticsId);

        // An interstitial is requested only when a connection is present, so offline use never
        // waits on ads.
        boolean isConnected = new ConnectivityChecker(FastMotionActivity.this).isConnected();

        if (isConnected) {
            InterstitialAdManager.request(FastMotionActivity.this, this, FastMotionActivity.class, "Fail");
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        AppPurchaseStatus = prefs.getString("AppPremiumAddremove", "");


        // Input path and mode come from static AdConfig slots rather than the intent.
        // selectedToolIndex must hold an integer or parseInt throws NumberFormatException.
        videoPath = AdConfig.selectedVideoPath;
        mode = Integer.parseInt(AdConfig.selectedToolIndex);

        // Used by the trimmer in initViews, which is why this must come before that call.
        videoUri = Uri.parse(videoPath);

        initViews();

        setupBackButton();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Runs on a single thread of its own work but shares progressDialog, resizeFilter and
     * outputPath with the activity. The nine branches follow the resize labels in order; pairs
     * such as 240x120 and 120x240 are landscape and portrait versions of one size.
     */
    class ResizeTask extends AsyncTask<String, String, String> {

        FastMotionActivity activity;

        ResizeTask(FastMotionActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot dismiss it before the task ends.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Resizing Video...Sit back and relax.This may take a while, depending on file size.");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            if (selectedOption == 0) {
                resizeFilter = "scale=240:120";
            } else if (selectedOption == 1) {
                resizeFilter = "scale=480:320";
            } else if (selectedOption == 2) {
                resizeFilter = "scale=840:420";
            } else if (selectedOption == 3) {
                resizeFilter = "scale=1080:720";
            } else if (selectedOption == 4) {
                resizeFilter = "scale=120:240";
            } else if (selectedOption == 5) {
                resizeFilter = "scale=320:480";
            } else if (selectedOption == 6) {
                resizeFilter = "scale=420:840";
            } else if (selectedOption == 7) {
                resizeFilter = "scale=720:1080";
            } else if (selectedOption == 8) {
                // Display FIT scales to the screen captured in initViews, e.g. a 1080 by 1920
                // display gives scale=1080:1920.
                resizeFilter = "scale=" + screenWidth + ":" + screenHeight;
            }

            outputPath = VideoUtils.storagePath + "/VEditor" + "/Videos/" + "VidResize_"+timestamp+".mp4";
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the UI thread; processVideo always returns null, so onPostExecute receives
            // null.
            return processVideo(strings);
        }

        protected String processVideo(String... strings) {
            FFmpegRunner.transcodeWithFilter(videoPath, resizeFilter, outputPath);
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            finishTask(s);
        }

        protected void finishTask(String s) {
            // Dismisses the shared dialog, opens MyCreationActivity with no extras and closes this
            // screen, whatever the FFmpeg call did.
            super.onPostExecute(s);
            if (progressDialog != null)
                progressDialog.dismiss();
            startActivity(new Intent(activity.getApplicationContext(), MyCreationActivity.class));
            activity.finish();
        }
    }


    /**
     * Each label's speed becomes its reciprocal as a PTS multiplier, and VideoUtils.fastDuration
     * is scaled by the same factor. On a 12 s EditSession.duration, 3x gives setpts=0.333*PTS and
     * fastDuration 3.996 s.
     */
    class SpeedTask extends AsyncTask<String, String, String> {

        FastMotionActivity activity;

        SpeedTask(FastMotionActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Speed Video...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            if (selectedOption == 0) {
                speedFilter = "setpts=0.667*PTS";
                // EditSession.duration is the trimmed length when a range was chosen, or the whole
                // length set in onClick otherwise.
                VideoUtils.fastDuration = (float) (EditSession.duration * 0.667);
            } else if (selectedOption == 1) {
                speedFilter = "setpts=0.5*PTS";
                VideoUtils.fastDuration = (float) (EditSession.duration * 0.5);
            } else if (selectedOption == 2) {
                speedFilter = "setpts=0.333*PTS";
                VideoUtils.fastDuration = (float) (EditSession.duration * 0.333);
            } else if (selectedOption == 3) {
                speedFilter = "setpts=0.25*PTS";
                VideoUtils.fastDuration = (float) (EditSession.duration * 0.25);
            } else if (selectedOption == 4) {
                speedFilter = "setpts=0.2*PTS";
                VideoUtils.fastDuration = (float) (EditSession.duration * 0.2);
            } else if (selectedOption == 5) {
                // 6x is one sixth, rounded to four places in both the filter and the duration.
                speedFilter = "setpts=0.1667*PTS";
                VideoUtils.fastDuration = (float) (EditSession.duration * 0.1667);
            }

            outputPath = VideoUtils.storagePath + "/VEditor" + "/Videos/" + "VidFast_" + timestamp + ".mp4";
        }

        @Override
        protected String doInBackground(String... strings) {
            return processVideo(strings);
        }

        protected String processVideo(String... strings) {
            // Reads videoPath, the untrimmed input, with the filter and path prepared in
            // onPreExecute.
            FFmpegRunner.applyVideoFilter(videoPath, speedFilter, outputPath);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            finishTask(s);
        }

        protected void finishTask(String s) {
            super.onPostExecute(s);
            if (progressDialog != null)
                progressDialog.dismiss();
            startActivity(new Intent(activity.getApplicationContext(), MyCreationActivity.class));
            // Same exit as the other tasks: the result screen opens without extras.
            activity.finish();
        }
    }

    /**
     * Five slow labels, 1/2x to 1/6x, map in order to selectedOption 0 to 4.
     */
    class SlowMotionTask extends AsyncTask<String, String, String> {

        FastMotionActivity activity;

        SlowMotionTask(FastMotionActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Slowing Video...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            // Set before the filter here, unlike the other tasks; the order does not matter
            // because both are read only in doInBackground.
            outputPath = VideoUtils.storagePath + "/VEditor" + "/Videos/" + "VidSlow_"+timestamp+".mp4";
            // A factor above 1 stretches timestamps and lengthens the clip: it is the label's
            // denominator, so "1/2x" on 10 s gives 2.0*PTS and slowDuration 20 s.
            if (selectedOption == 0) {
                speedFilter = "setpts=2.0*PTS";
                VideoUtils.slowDuration = (float) (EditSession.duration * 2.0);
            } else if (selectedOption == 1) {
                speedFilter = "setpts=3.0*PTS";
                VideoUtils.slowDuration = (float) (EditSession.duration * 3.0);
            } else if (selectedOption == 2) {
                speedFilter = "setpts=4.0*PTS";
                VideoUtils.slowDuration = (float) (EditSession.duration * 4.0);
            } else if (selectedOption == 3) {
                speedFilter = "setpts=5.0*PTS";
                VideoUtils.slowDuration = (float) (EditSession.duration * 5.0);
            } else if (selectedOption == 4) {
                speedFilter = "setpts=6.0*PTS";
                VideoUtils.slowDuration = (float) (EditSession.duration * 6.0);
            } else if (selectedOption == 5) {
                speedFilter = "setpts=4.0*PTS";
                VideoUtils.slowDuration = (float) (EditSession.duration * 4.0);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            return processVideo(strings);
        }

        protected String processVideo(String... strings) {
            FFmpegRunner.applyVideoFilter(videoPath, speedFilter, outputPath);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            finishTask(s);
        }

        protected void finishTask(String s) {
            super.onPostExecute(s);
            if (progressDialog != null)
                progressDialog.dismiss();
            startActivity(new Intent(activity.getApplicationContext(), MyCreationActivity.class));
            activity.finish();
        }
    }

    /**
     * transpose=1 turns the picture 90 degrees clockwise and transpose=2 turns it 90 degrees
     * counterclockwise. So 270 clockwise is one counterclockwise turn, and 180 is two clockwise
     * turns chained in one filter graph.
     */
    class RotateTask extends AsyncTask<String, String, String> {

        FastMotionActivity activity;

        RotateTask(FastMotionActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Rotating Video...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            if (selectedOption == 0) {    //90
                rotateFilter = "transpose=1";
            } else if (selectedOption == 1) {    //180
                rotateFilter = "transpose=1,transpose=1";
            } else if (selectedOption == 2) {    //270
                rotateFilter = "transpose=2";
            } else if (selectedOption == 3) {    //mirror
                // Chains transpose=0 and transpose=1 in one filter graph.
                rotateFilter = "transpose=0,transpose=1";
            }

            outputPath = VideoUtils.storagePath + "/VEditor" + "/Videos/" + "VidRotate_"+timestamp+".mp4";
        }

        @Override
        protected String doInBackground(String... strings) {
            return processVideo(strings);
        }

        protected String processVideo(String... strings) {
            // Uses applyFilter, a different FFmpegRunner entry point from the speed and resize
            // tasks.
            FFmpegRunner.applyFilter(videoPath, rotateFilter, outputPath);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            finishTask(s);
        }

        /**
         * Unlike the other tasks, this one passes the output path to MyCreationActivity under the
         * key videofilename.
         */
        protected void finishTask(String s) {
            super.onPostExecute(s);
            if (progressDialog != null)
                progressDialog.dismiss();
            Intent intent = new Intent(activity.getApplicationContext(), MyCreationActivity.class);
            intent.putExtra("videofilename", outputPath);
            startActivity(intent);
            activity.finish();
        }
    }

}

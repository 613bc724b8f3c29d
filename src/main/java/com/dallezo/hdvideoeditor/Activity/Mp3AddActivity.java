/*
 * Lets the user pick an audio track, play it, mark a range on it, and mux it into the current
 * video. onCreate reads the source video and builds the views. The add button opens the system
 * audio picker, and onActivityResult resolves the returned URI to a file path through
 * getPathFromUri before calling setupPlayer. setupPlayer replaces the shared MediaPlayer, builds a
 * range bar and wires the play, remove and time listeners. scheduleProgressUpdate then drives a
 * one-second refresh loop. The done button fills in default ranges and starts ExportTask, which
 * runs FFmpegRunner.muxAudioVideo off the UI thread and then opens MyCreationActivity.
 */
package com.dallezo.hdvideoeditor.Activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.ads.AdSettings;
import com.facebook.appevents.AppEventsLogger;
import com.dallezo.hdvideoeditor.R;
import com.dallezo.hdvideoeditor.ads.AdConfig;
import com.dallezo.hdvideoeditor.ads.InterstitialAdManager;
import com.dallezo.hdvideoeditor.ads.ConnectivityChecker;
import com.dallezo.hdvideoeditor.ffmpeg.FFmpegRunner;
import com.dallezo.hdvideoeditor.ffmpeg.RangeSeekBar;
import com.dallezo.hdvideoeditor.session.EditSession;
import com.dallezo.hdvideoeditor.trimvideo.K4LVideoTrimmer;
import com.dallezo.hdvideoeditor.utils.VideoUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen for choosing an audio track, playing it, marking a range on it, and then muxing it into
 * the current video. It reads the video path from AdConfig.selectedVideoPath and writes the
 * chosen audio range to the static EditSession fields.
 */
public class Mp3AddActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult for the audio picker; onActivityResult only
     * handles results that carry this code.
     */
    public final int pickRequestCode = 1;
    /**
     * Track length in milliseconds, copied from the player in setupPlayer.
     */
    private long durationMs = 0;
    private final Handler handler = new Handler();
    /**
     * Track length in whole seconds, used as the upper bound of the range bar and as the default
     * audio length on export.
     */
    float duration;
    /**
     * Set by tapping timeText; when true, the refresh loop shows the time left instead of the time
     * played.
     */
    boolean showRemaining;
    String sourcePath, outputPath;
    Button addButton;
    ImageButton playButton, removeButton;
    LinearLayout audioPlayPart, rangeSeekbarContainer, rangeSeekbarLayout;
    ImageView doneButton;
    /**
     * Starts as an empty player so that the isPlaying checks in onBackPressed and onClick have an
     * object before any track is picked; setupPlayer replaces it.
     */
    private MediaPlayer player = new MediaPlayer();
    private TextView audioPathText, rangeStartText, rangeEndText, timeText;
    private SeekBar audioSeekBar;
    private String audioPath, timeRemaining;
    /**
     * Lower bound, in seconds, of each new range bar.
     */
    float rangeStart = 0.0f;
    private K4LVideoTrimmer trimmer;
    private long currentPosition = 0;
    /**
     * Tap counters whose parity holds state: an odd playClicks means paused, and an odd
     * timeToggleCount means remaining time is shown.
     */
    int playClicks = 0, timeToggleCount = 0;
    private VideoUtils videoUtils;
    String fileName;

    /**
     * Parsed from sourcePath in onCreate before initViews, which hands it to the trimmer.
     */
    Uri sourceUri;
    /**
     * Read once, when the activity object is built, so it holds whatever
     * EditorActivity.totalDuration was at that moment.
     */
    float maxDuration = EditorActivity.totalDuration;
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    String premiumStatus;

    /**
     * Muxing task. The AsyncTask callbacks below only delegate to runExport and finishExport, so
     * those two hold the work.
     */
    class ExportTask extends AsyncTask<String, String, String> {
        ExportTask() {
        }

        protected String runExport(String... f) {
            // Blocking call on the background thread; the task always returns null, so
            // finishExport never gets a real result.
            FFmpegRunner.muxAudioVideo(sourcePath, audioPath, outputPath);
            return null;
        }

        protected void finishExport(String result) {
            // Calls AsyncTask's own onPostExecute directly, since this method is not the override.
            super.onPostExecute(result);
            if (progressDialog != null) {
                // dismiss can throw IllegalArgumentException when the dialog's window is no longer
                // attached; catching it lets the navigation below still run.
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            // Opens the list of saved videos; this activity is not finished here.
            startActivity(new Intent(getApplicationContext(), MyCreationActivity.class));
        }

        protected String doInBackground(String[] f) {
            return runExport(f);
        }

        protected void onPostExecute(String result) {
            finishExport(result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Mp3AddActivity.this);
            progressDialog.setMessage("Adding Mp3...");
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the dialog stays until the mux returns.
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    /**
     * Applies the bar's current progress to the player, but only while playing; a touch on a
     * paused track moves only the bar.
     */
    private void seekToProgress(View v) {
        SeekBar sb = (SeekBar) v;
        if (player.isPlaying()) {
            player.seekTo(sb.getProgress());

        }
    }

    /**
     * Must run after setContentView, and after sourceUri and maxDuration hold their values,
     * because the trimmer is configured from them here.
     */
    void initViews() {
        audioPlayPart = (LinearLayout) findViewById(R.id.llAudioPlayPart);
        rangeSeekbarContainer = (LinearLayout) findViewById(R.id.llrangeSeekbar);
        addButton = (Button) findViewById(R.id.btnAddAudioPlayer);
        timeText = (TextView) findViewById(R.id.txtTimeSet);
        playButton = (ImageButton) findViewById(R.id.btnAudioPlay);
        audioPathText = (TextView) findViewById(R.id.txtAudioPath);
        removeButton = (ImageButton) findViewById(R.id.btnRemoveAudio);
        audioSeekBar = (SeekBar) findViewById(R.id.seekAudioBar);
        rangeStartText = (TextView) findViewById(R.id.txtRangeStart);
        rangeEndText = (TextView) findViewById(R.id.txtRangeEnd);
        doneButton = (ImageView) findViewById(R.id.btnDone);


        trimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        if (trimmer != null) {
            // The int cast drops any fraction of the duration, so 12.9 becomes 12.
            trimmer.setMaxDuration((int) maxDuration);
            trimmer.setVideoURI(sourceUri);
            trimmer.setVideoInformationVisibility(true);
        }
        doneButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    /**
     * Runs after each successful pick. It swaps the UI from the add button to the player controls,
     * rebuilds the player and range bar, and starts playback at once.
     */
    void setupPlayer() {
        addButton.setVisibility(View.GONE);
        audioPlayPart.setVisibility(View.VISIBLE);
        rangeSeekbarContainer.setVisibility(View.VISIBLE);
        try {
            if (audioPath != null) {
                // The player of an earlier pick is released before the new one takes its place.
                if (player != null) {
                    player.release();
                }
                player = MediaPlayer.create(this, Uri.parse(audioPath));
                // Text after the last slash. A name longer than 20 characters is cut to 20 plus
                // "...mp3", so a 25-character name shows its first 20. Names of 1 to 20 characters
                // are shown whole, and an empty name clears the label.
                String name = audioPath.substring(audioPath.lastIndexOf("/") + 1);
                if (name.length() > 20) {
                    audioPathText.setText(name.substring(0, 20) + "...mp3");
                } else if (name.length() > 0 && name.length() <= 30) {
                    audioPathText.setText(name);
                } else {
                    audioPathText.setText("");
                }

                // Integer division happens before the cast, so a 125,400 ms track gives 125.0
                // seconds.
                duration = (float) (player.getDuration() / 1000);
                // The end label starts at the whole-second length, so 125.0 is formatted as
                // 125,000 ms.
                rangeEndText.setText(videoUtils.formatTime((long) (duration * 1000)));

            }
        } catch (StringIndexOutOfBoundsException e6) {
            Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
        } catch (NumberFormatException e) {
        } catch (NullPointerException e2) {
            Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
        }
        // A new bar spans rangeStart to duration seconds. The add button is hidden from here until
        // remove clears the layout, so the layout holds one bar at a time.
        RangeSeekBar<Float> rangeSeekBar = new RangeSeekBar<>(Float.valueOf(rangeStart), Float.valueOf(duration), this);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.RangeSeekBarListener<Float>() {

            @Override
            public void onRangeChanged(RangeSeekBar<?> rangeSeekBar, Float minValue, Float maxValue) {
                // Values are in seconds. Dragging the range to 10.0–40.0 stores audioStartTime 10
                // and audioDuration 30.
                EditSession.audioStartTime = minValue;
                EditSession.audioDuration = maxValue - minValue;
                rangeStartText.setText(videoUtils.formatTime((long) (minValue.floatValue() * 1000.0f)));
                rangeEndText.setText(videoUtils.formatTime((long) (maxValue.floatValue() * 1000.0f)));
            }

        });
        rangeSeekbarLayout = (LinearLayout) findViewById(R.id.layoutRangeSeekbar);
        rangeSeekbarLayout.addView(rangeSeekBar);

        try {
            // Seek bar max in milliseconds, the same unit as getCurrentPosition, so progress maps
            // straight to player position.
            audioSeekBar.setMax(player.getDuration());
            durationMs = player.getDuration();
            currentPosition = player.getCurrentPosition();
            // Playback starts right away, so the pause icon is shown and playClicks stays even,
            // meaning the next tap pauses.
            player.start();
            playButton.setBackgroundResource(R.drawable.pause);
            scheduleProgressUpdate();
            // Returning false lets the SeekBar still handle the drag itself.
            audioSeekBar.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    seekToProgress(v);
                    return false;
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    playClicks++;
                    // The first tap makes the count 1 and pauses; the second makes it 2 and
                    // resumes; and so on by parity.
                    if (playClicks % 2 != 0) {
                        player.pause();
                        audioSeekBar.setProgress(player.getCurrentPosition());
                        playButton.setBackgroundResource(R.drawable.playbtn);
                    } else {
                        player.start();
                        // The refresh loop stops once playback is not running, so resuming has to
                        // start it again.
                        scheduleProgressUpdate();
                        playButton.setBackgroundResource(R.drawable.pause);
                    }
                }
            });

            removeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    // With a null audioPath, the done button refuses to export. The range goes
                    // with the track, so the next track starts whole.
                    audioPath = null;
                    EditSession.audioStartTime = 0;
                    EditSession.audioDuration = 0;
                    // Reset to even so the play button's parity matches the next track, which
                    // starts playing.
                    playClicks = 0;
                    rangeSeekbarLayout.removeAllViews();
                    audioPlayPart.setVisibility(View.GONE);
                    rangeSeekbarContainer.setVisibility(View.GONE);
                    addButton.setVisibility(View.VISIBLE);
                }
            });

            // Toggles between elapsed and remaining time display
            timeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Parity decides the mode: 1 shows remaining time, 2 shows elapsed time, 3
                    // shows remaining again.
                    timeToggleCount++;
                    if (timeToggleCount % 2 != 0) {
                        showRemaining = true;
                    } else {
                        showRemaining = false;
                    }
                }
            });
        } catch (NumberFormatException n1) {
        } catch (NullPointerException n2) {

            Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the "_data" column for the URI and returns null on any failure. If there is no row
     * but the URI's path exists as a file, that path is inserted as "_data" and returned.
     */
    public String getPathFromUri(Context context, Uri contentUri) {
        try {
            // loadInBackground is called directly, so the query runs on the calling thread.
            Cursor cursor = new CursorLoader(getApplicationContext(), contentUri, new String[]{"_data"}, null, null, null)
                    .loadInBackground();
            if (cursor != null) {
                try {
                    // An empty cursor skips to the file check below.
                    if (cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndexOrThrow("_data");
                        cursor.moveToFirst();
                        String path = cursor.getString(column_index);
                        cursor.close();
                        return path;
                    }
                } catch (NullPointerException ne) {
                } catch (Throwable t) {
                    return null;
                }
            }

            // Not in the media store yet: register the file and return its path
            if (new File(contentUri.getPath()).exists()) {
                ContentValues values = new ContentValues();
                values.put("_data", contentUri.getPath());
                // The insert's returned URI is not used; the raw path is what the caller gets.
                context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (cursor != null) {
                    cursor.close();
                }
                return contentUri.getPath();
            }
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } catch (NullPointerException ne) {
            return null;
        } catch (Throwable t) {
            return null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored apart from the super call.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK) {
            audioPath = getPathFromUri(getApplicationContext(), data.getData());
            if (audioPath == null) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
            } else {
                setupPlayer();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setupBackButton() {
        ((ImageView) findViewById(R.id.imgicon)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Pauses the track so it does not keep playing after leaving.
        if (player.isPlaying())
            player.pause();
        EditorActivity.reloadVideo = true;
        // Restores the shared video path to this screen's source video before returning to the
        // editor.
        AdConfig.selectedVideoPath = sourcePath;
        // When InterstitialAdManager.pending is false, the move to EditorActivity goes through
        // InterstitialAdManager.show. Otherwise this activity starts the editor itself, finishes,
        // and plays the slide transition.
        if (!InterstitialAdManager.pending) {
            InterstitialAdManager.show(Mp3AddActivity.this, Mp3AddActivity.this, EditorActivity.class, "True");
        } else {
            startActivity(new Intent(Mp3AddActivity.this, EditorActivity.class));
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Handles the add and done buttons registered in initViews.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btnAddAudioPlayer) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), pickRequestCode);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.btnDone) {
            if (player.isPlaying()) {
                player.pause();
            }
            // The name carries hour-minute-second then day-month-year of the tap, under
            // VEditor/Videos in VideoUtils.storagePath.
            outputPath = VideoUtils.storagePath + "/VEditor/Videos/VidAddMp3_" + new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date()) + ".mp4";
            // Both bounds at zero means no video trim was set, so the whole video is used: start
            // 0, end and duration maxDuration.
            if (EditSession.startTime == 0.0f && EditSession.endTime == 0.0f) {
                EditSession.startTime = 0.0f;
                EditSession.endTime = maxDuration;

                EditSession.duration = EditSession.endTime;
            }
            // An untouched range means the whole track, so a 125-second track gives start 0 and
            // length 125.
            if (EditSession.audioStartTime == 0.0f && EditSession.audioDuration == 0.0f) {
                EditSession.audioStartTime = 0.0f;
                EditSession.audioDuration = duration;
            }
            // audioPath is null before any pick and after remove, and then only a toast is shown;
            // the defaults above have still been written.
            if (audioPath != null) {
                new ExportTask().execute(new String[0]);
            } else {
                Toast.makeText(getApplicationContext(), R.string.toast_first_select_audio, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Initializes the ad and analytics SDKs and may request an interstitial before reading the
     * source video. sourcePath and sourceUri must be set before initViews.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_add);
        FacebookSdk.setApplicationId(AdConfig.facebookAppId);
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        AppEventsLogger.activateApp(this);
        AdSettings.addTestDevice(AdConfig.analyticsId);
        ConnectivityChecker connectivityChecker = new ConnectivityChecker(Mp3AddActivity.this);
        if (connectivityChecker.isConnected()) {
            InterstitialAdManager.request(Mp3AddActivity.this, Mp3AddActivity.this, Mp3AddActivity.class, "Fail");
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to an empty string when the preference key is absent.
        premiumStatus = prefs.getString("AppPremiumAddremove", "");
        sourcePath = AdConfig.selectedVideoPath;
        sourceUri = Uri.parse(sourcePath);
        initViews();
        setupBackButton();
    }

    protected void onResume() {
        super.onResume();
    }


    /**
     * Copies the position to the seek bar. While playing, it posts a task one second later that
     * calls this method again first and then updates the time label, which gives a once-a-second
     * loop. When playback is not running it pauses and sets the bar to 0, and no further task is
     * posted, so the loop ends.
     */
    public void scheduleProgressUpdate() {

        try {
            audioSeekBar.setProgress(player.getCurrentPosition());
            if (player.isPlaying()) {

                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        scheduleProgressUpdate();
                        currentPosition = player.getCurrentPosition();
                        // Position minus length is negative; the minus signs are stripped and one
                        // is put back in front. At 30,000 of 125,000 ms this formats 95,000 ms of
                        // remaining time.
                        timeRemaining = VideoUtils.formatTime(player.getCurrentPosition() - player.getDuration());
                        String time = timeRemaining.replaceAll("-", "");

                        if (showRemaining) {
                            timeText.setText("-" + time);
                        } else {
                            timeText.setText(videoUtils.formatTime(currentPosition));
                        }

                        if (!player.isPlaying()) {
                            // Restores the play icon once playback has reached the end on its own,
                            // and an odd count, so the next tap plays.
                            playButton.setBackgroundResource(R.drawable.playbtn);
                            playClicks = 1;
                        }

                    }
                }, 1000);
            } else {
                player.pause();
                audioSeekBar.setProgress(0);
            }
        } catch (NumberFormatException e) {
        } catch (NullPointerException e2) {

            Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
        }

    }


}

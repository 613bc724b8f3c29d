/*
 * Shows a video on a trimmer timeline and, when the done button is tapped, runs one of five FFmpeg
 * jobs chosen by an integer mode read from a static field: audio extraction, stream copy,
 * frame-sequence reversal, video-only extraction or two-pass GIF conversion. Each job is an inner
 * AsyncTask that opens a non-cancelable spinner and sets an output path in onPreExecute, calls
 * FFmpegRunner on a worker thread, then dismisses the spinner, opens MyCreationActivity and
 * finishes this activity. The tasks share the outer fields for paths, the timestamp and the
 * dialog, so onClick must set timeStamp before any task starts. The reverse and GIF jobs end by
 * starting a task that deletes the temp directory.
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
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.dallezo.hdvideoeditor.utils.VideoUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Mp3Activity extends AppCompatActivity implements View.OnClickListener{
	/**
	 * timeStamp is set on each done tap and used by every task's onPreExecute to name its output;
	 * outputPath, palettePath and gifPath are written on the UI thread in onPreExecute, before
	 * doInBackground reads them.
	 */
	String inputPath, outputPath, palettePath, gifPath, timeStamp;
	Uri videoUri;
	private K4LVideoTrimmer videoTrimmer;
	/**
	 * Copied from EditorActivity.totalDuration when the activity object is built, before onCreate
	 * runs.
	 */
	float maxDuration = EditorActivity.totalDuration;
	ImageView doneButton;
	ProgressDialog progressDialog;
	TextView titleView;
	/**
	 * Only 0, 1, 4, 7 and 15 are handled; any other value keeps the layout's default title, and
	 * tapping done then starts no task.
	 */
	int editMode;
	SharedPreferences preferences;
	String premiumStatus;

	void initViews(){
		
		titleView = (TextView)findViewById(R.id.textView1);
		
		// This mode-to-title mapping must stay in step with the task dispatch in onClick, or the
		// title will not match the job that runs.
		if(editMode == 0)
		titleView.setText(R.string.title_extract_mp3);
		else if(editMode == 1)
		titleView.setText(R.string.title_trim_video);
		else if(editMode == 4)
		titleView.setText(R.string.title_reverse_video);
		else if(editMode == 7)
		titleView.setText(R.string.title_mute_video);
		else if(editMode == 15)
		titleView.setText(R.string.title_gif);
		

		doneButton = (ImageView) findViewById(R.id.btnDone);
		doneButton.setOnClickListener(this);

		videoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
		// If the layout has no timeline view, the trimmer setup is skipped.
		if (videoTrimmer != null)
		{

			// The cast drops the fraction, so a 12.9 second video gets a maximum of 12.
			videoTrimmer.setMaxDuration((int)maxDuration);

			videoTrimmer.setVideoURI(videoUri);

			videoTrimmer.setVideoInformationVisibility(true);

		}
		
	}
	
	public void setupBackButton(){
		ImageView backButton = (ImageView)findViewById(R.id.imgicon);
		backButton.setOnClickListener(new View.OnClickListener(){

				public void onClick(View view)
				{
					onBackPressed();
				}
			});
	}
	
	@Override
	public void onBackPressed(){
		// Tells the editor to reload and writes inputPath back to the shared path, so the editor
		// reopens the same video.
		EditorActivity.reloadVideo = true;
		AdConfig.selectedVideoPath = inputPath;
		// When no ad is pending, InterstitialAdManager.show is asked to open EditorActivity;
		// otherwise the editor opens at once with a slide transition.
		if(!InterstitialAdManager.pending) {
			InterstitialAdManager.show(this, this, EditorActivity.class, "True");
		} else {
			startActivity(new Intent(this, EditorActivity.class));
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
	}
	
	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		if(id == R.id.btnDone){
			// Hours, minutes and seconds, then day, month and year, joined by hyphens and an
			// underscore, so the text has no colons or slashes and can go in a file name.
			timeStamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
			
			// no range selected: use the whole video
			if (EditSession.startTime == 0.0F && EditSession.endTime == 0.0F){
				// With maxDuration 30, the range becomes 0 to 30 and duration becomes 30.
				EditSession.startTime = 0.0F;
				EditSession.endTime = maxDuration;
				EditSession.duration = EditSession.endTime;
			}
			
			if(editMode == 0)
			new ExtractMp3Task(this).execute();
			else if(editMode == 1)
			new CutVideoTask(this).execute();
			
			else if(editMode == 4)
			new ReverseVideoTask(this).execute();
			
			else if(editMode == 7)
			new MuteVideoTask(this).execute();
			
			else if(editMode == 15)
			new GifPaletteTask(this).execute();
		return;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trim);
		
		// The Facebook SDK gets its app id and is initialized before app events are logged and ads
		// are requested.
		FacebookSdk.setApplicationId(AdConfig.facebookAppId);
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		
		AdSettings.addTestDevice(AdConfig.analyticsId);
		
		// An interstitial is requested only when a network connection is reported.
		if((new ConnectivityChecker(this)).isConnected()){
		InterstitialAdManager.request(this, this, Mp3Activity.class, "Fail");
		}
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		premiumStatus = preferences.getString("AppPremiumAddremove", "");
		
		// The input path and edit mode come from static fields, not from the intent. A
		// selectedToolIndex that is not a plain integer makes parseInt throw NumberFormatException.
		inputPath = AdConfig.selectedVideoPath;
		editMode = Integer.parseInt(AdConfig.selectedToolIndex);
		// The static path is parsed as a URI for the trimmer.
		videoUri = Uri.parse(inputPath);
		
		// Must run after editMode and videoUri are set, because initViews reads both.
		initViews();
		setupBackButton();
	}

	/**
	 * Writes an AAC file, then renames it with an .mp3 extension once FFmpeg finishes.
	 */
	class ExtractMp3Task extends AsyncTask<String, Void, String>{
		final Mp3Activity activity;
		
		/**
		 * The new name is built from a fresh timestamp taken at rename time, not from timeStamp.
		 */
		protected void onTaskFinished(String result) {
			super.onPostExecute(result);
			if(activity.progressDialog != null)
				activity.progressDialog.dismiss();
			(new File(activity.outputPath)).renameTo(new File(VideoUtils.storagePath + "/VEditor/Videos/Audio_" + new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date()) + ".mp3"));
			activity.startActivity(new Intent(activity.getApplicationContext(), MyCreationActivity.class));
				activity.finish();
			}
		ExtractMp3Task(Mp3Activity a) {
			activity = a;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Extracting Mp3...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.getWindow().setGravity(Gravity.CENTER);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			// Set here on the UI thread, so performTask on the worker thread sees the path the
			// rename later reads.
			outputPath = VideoUtils.storagePath + "/VEditor/Videos/Audio_" + timeStamp + ".aac";
		}
		
		/**
		 * Runs on the worker thread through doInBackground; the null it returns is passed to
		 * onPostExecute and ignored.
		 */
		protected String performTask(String... params)
		{
			FFmpegRunner.extractAudio(inputPath, outputPath);
			return null;
		}
		
		
		@Override
		protected String doInBackground(String[] params)
		{
			return performTask(params);
		}

		@Override
		protected void onPostExecute(String result)
		{
			onTaskFinished(result);
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	//reverse Video Task
	class ReverseVideoTask extends AsyncTask<String, Void, String>{
		final Mp3Activity activity;
		
		ReverseVideoTask(Mp3Activity a) {
			activity = a;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle("Reversing Video...");
			progressDialog.setMessage("Sit back and relax.This may take a while, depending on file size.");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.getWindow().setGravity(Gravity.CENTER);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			
			// mkdir creates only the last path element, so the parent folders are created first
			// and in this order; creating temp2 before Reverse would fail.
			if(!new File(VideoUtils.storagePath + "/VEditor/temp/").exists())
				new File(VideoUtils.storagePath + "/VEditor/temp/").mkdir();
			
			if(!new File(VideoUtils.storagePath + "/VEditor/temp/Reverse/").exists())
			new File(VideoUtils.storagePath + "/VEditor/temp/Reverse/").mkdir();
			
			if(!new File(VideoUtils.storagePath + "/VEditor/temp/Reverse/temp/").exists())
				new File(VideoUtils.storagePath + "/VEditor/temp/Reverse/temp/").mkdir();
			
			if(!new File(VideoUtils.storagePath + "/VEditor/temp/Reverse/temp2/").exists())
				new File(VideoUtils.storagePath + "/VEditor/temp/Reverse/temp2/").mkdir();
			
			outputPath = VideoUtils.storagePath + "/VEditor/Videos/VidReverse_" + timeStamp + ".mp4";
		}
		
		protected String performTask(String... params)
		{
				// Absolute numbered JPEG pattern in which the whole video is dumped frame by
				// frame.
				String path = VideoUtils.storagePath + "/VEditor/temp/Reverse/temp/image_%d.jpg";
				// Must run first, because the frame rate it stores in FFmpegRunner.frameRate is
				// read by the final encode.
				FFmpegRunner.probeVideoFrameRate(inputPath);
				FFmpegRunner.encodeAndCountFrames(inputPath, path);
				// Moves the numbered frames from temp to temp2; these paths are given relative to
				// the storage root, unlike the absolute paths around them.
				FFmpegRunner.renameSequence("/VEditor/temp/Reverse/temp/image_%d.jpg", "/VEditor/temp/Reverse/temp2/image_%d.jpg");
				// Builds the output from the temp2 frames at the probed frame rate, turned into
				// text by appending an empty string.
				FFmpegRunner.encodeMjpegSequence(FFmpegRunner.frameRate + "", VideoUtils.storagePath + "/VEditor/temp/Reverse/temp2/image_%d.jpg", outputPath);
			return null;
		}
		
		/**
		 * The cleanup task runs on its own, so the temp frames are deleted after this activity has
		 * already finished.
		 */
		protected void onTaskFinished(String result) {
			super.onPostExecute(result);
			if(progressDialog != null)
				progressDialog.dismiss();
			//delete temps
			new CleanTempTask(activity).execute();
			activity.startActivity(new Intent(activity, MyCreationActivity.class));
			activity.finish();
		}
		
		@Override
		protected String doInBackground(String[] params)
		{
			return performTask(params);
		}

		@Override
		protected void onPostExecute(String result)
		{
			onTaskFinished(result);
		}
	}
	
	//trim video
		class CutVideoTask extends AsyncTask<String, Void, String>{
			final Mp3Activity activity;
			
			CutVideoTask(Mp3Activity a) {
				activity = a;
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage("Cutting Video...");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.getWindow().setGravity(Gravity.CENTER);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
				// Output is named VidTrim_ plus the timestamp in the Videos folder.
				outputPath = VideoUtils.storagePath + "/VEditor/Videos/VidTrim_" + timeStamp + ".mp4";
			}
			
			protected String performTask(String... params)
			{
				// This call receives only the input and output paths; the EditSession range is not
				// passed here.
				FFmpegRunner.copyStreams(inputPath, outputPath);
				
				return null;
			}
			
			protected void onTaskFinished(String result) {
				super.onPostExecute(result);
				if(progressDialog != null)
					progressDialog.dismiss();
				activity.startActivity(new Intent(activity, MyCreationActivity.class));
				activity.finish();
			}
			
			@Override
			protected String doInBackground(String[] params)
			{
				return performTask(params);
			}

			@Override
			protected void onPostExecute(String result)
			{
				onTaskFinished(result);
			}
		}

  //gif async tasks
  class GifPaletteTask extends AsyncTask<String, Void, String>{
	final Mp3Activity activity;

	GifPaletteTask(Mp3Activity a) {
		activity = a;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Converting Gif...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();

		if(!new File(VideoUtils.storagePath + "/VEditor/temp/").exists())
			new File(VideoUtils.storagePath + "/VEditor/temp/").mkdir();

		// A fixed name in the temp folder, so each GIF run overwrites the palette from the one
		// before.
		palettePath = VideoUtils.storagePath + "/VEditor/temp/" + "palette.png";
	}

	protected String performTask(String... params)
	{
		FFmpegRunner.generatePalette(inputPath, palettePath);
		return null;
	}

	/**
	 * The spinner stays open here; the conversion task started next dismisses it, so both passes
	 * share one dialog.
	 */
	protected void onTaskFinished(String result) {
		super.onPostExecute(result);
		new GifConvertTask(activity).execute();
	}

	@Override
	protected String doInBackground(String[] params)
	{
		return performTask(params);
	}

	@Override
	protected void onPostExecute(String result)
	{
		onTaskFinished(result);
	}
}

/**
 * Second GIF pass: it creates no dialog of its own and relies on the one GifPaletteTask opened.
 */
class GifConvertTask extends AsyncTask<String, Void, String>{
	final Mp3Activity activity;

	GifConvertTask(Mp3Activity a) {
		activity = a;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Uses the same timeStamp as the first pass, so the GIF is named after the moment done was
		// tapped.
		gifPath = VideoUtils.storagePath + "/VEditor/Videos/GIF_" + timeStamp + ".gif";
	}

	protected String performTask(String... params)
	{
		// Reads the palette written by the first pass; it exists because this task starts only
		// from that pass's onPostExecute.
		FFmpegRunner.createGifWithPalette(inputPath, palettePath, gifPath);
		return null;
	}

	protected void onTaskFinished(String result) {
		super.onPostExecute(result);
		// Deleting the temp folder also removes palette.png, which is safe only because the
		// conversion above has finished.
		new CleanTempTask(activity).execute();
		if(progressDialog != null)
			progressDialog.dismiss();
		activity.startActivity(new Intent(activity.getApplicationContext(), MyCreationActivity.class));
		activity.finish();
	}

	@Override
	protected String doInBackground(String[] params)
	{
		return performTask(params);
	}

	@Override
	protected void onPostExecute(String result)
	{
		onTaskFinished(result);
	}
}
	
	//mute video
	class MuteVideoTask extends AsyncTask<String, Void, String>{
		final Mp3Activity activity;
		
		MuteVideoTask(Mp3Activity a) {
			activity = a;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Mutting Video...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.getWindow().setGravity(Gravity.CENTER);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			// Output is named VidMute_ plus the timestamp in the Videos folder.
			outputPath = VideoUtils.storagePath + "/VEditor/Videos/VidMute_" + timeStamp + ".mp4";
		}
		
		protected String performTask(String... params)
		{
			// Writes the video stream from the input to the output; the result gets no audio
			// track.
			FFmpegRunner.extractVideoStream(inputPath, outputPath);
			
			return null;
		}
		
		protected void onTaskFinished(String result) {
			
			super.onPostExecute(result);
			
			if(progressDialog != null)
				progressDialog.dismiss();
				
			activity.startActivity(new Intent(activity.getApplicationContext(), MyCreationActivity.class));
			activity.finish();
			
		}
		@Override
		protected String doInBackground(String[] params)
		{
			return performTask(params);
		}

		@Override
		protected void onPostExecute(String result){onTaskFinished(result);}
	}
	
	//cleanup
		class CleanTempTask extends AsyncTask<String, Void, String>{
			final Mp3Activity activity;
			
			CleanTempTask(Mp3Activity a) {
				activity = a;}
			
			/**
			 * Deletes the whole temp folder and its contents, including the Reverse subfolders and
			 * the palette.
			 */
			protected String performTask(String... params)
			{
				VideoUtils.deleteRecursive(new File(VideoUtils.storagePath + "/VEditor/temp/"));
				
				return null;
			}
			
			/**
			 * No onPostExecute is overridden, so nothing reports when the deletion ends.
			 */
			@Override
			protected String doInBackground(String[] params)
			{
				return performTask(params);
			}
		}
	
}

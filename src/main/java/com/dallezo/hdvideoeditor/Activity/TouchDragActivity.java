/*
 * Lets the user place a text or emoji image over a video, drag it across the preview and burn it
 * into a new MP4. The tool index from AdConfig picks the text dialog or the smiley grid; either
 * dialog produces overlayBitmap and adds it as a DragImageView on the surface layout, after which
 * the Add button toggles playback instead. Done fills in EditSession defaults, builds the output
 * path and runs ExportTask. That task writes the overlay as a PNG sized to the video frame, has
 * FFmpegRunner merge it in the background, then opens MyCreationActivity. State is shared through
 * static fields of AdConfig, EditSession, EditorActivity and K4LVideoTrimmer.
 */
package com.dallezo.hdvideoeditor.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.ads.AdSettings;
import com.facebook.appevents.AppEventsLogger;
import com.dallezo.hdvideoeditor.R;
import com.dallezo.hdvideoeditor.ads.AdConfig;
import com.dallezo.hdvideoeditor.ads.InterstitialAdManager;
import com.dallezo.hdvideoeditor.session.EditSession;
import com.dallezo.hdvideoeditor.view.DragImageView;
import com.dallezo.hdvideoeditor.utils.VideoUtils;
import com.dallezo.hdvideoeditor.ffmpeg.FFmpegRunner;
import com.dallezo.hdvideoeditor.trimvideo.K4LVideoTrimmer;
import com.dallezo.hdvideoeditor.videolist.SmileyAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TouchDragActivity extends AppCompatActivity implements OnClickListener {

	String videoPath, outputPath, premiumStatus, timestamp;
	Uri videoUri;
	SharedPreferences prefs;
	/**
	 * Parsed from AdConfig.selectedToolIndex in onCreate; 9 takes the text path and 10 the smiley
	 * path, and a non-numeric index makes parseInt throw NumberFormatException.
	 */
	int watermarkType;
	DragImageView dragView;
	RelativeLayout surfaceLayout;
	/**
	 * Null until one of the dialogs creates the overlay; once set, the Add button toggles playback
	 * and Done may export.
	 */
	Bitmap overlayBitmap;
	/**
	 * Read from the static EditorActivity.totalDuration when the instance is built, so a later
	 * change to that field is not seen here.
	 */
	float maxDuration = EditorActivity.totalDuration;
	private K4LVideoTrimmer videoTrimmer;
	Button addButton;
	ImageView doneButton;
	ProgressDialog progressDialog;
	TextView previewText;
	TextView titleText;
	Dialog dialog;
	/**
	 * The view that ExportTask captures; it refers to the most recently added DragImageView.
	 */
	View overlayView;
	SmileyAdapter smileyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_make);

		FacebookSdk.setApplicationId(AdConfig.facebookAppId);
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		AdSettings.addTestDevice(AdConfig.analyticsId);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		premiumStatus = prefs.getString("AppPremiumAddremove", "");

		videoPath = AdConfig.selectedVideoPath;
		watermarkType = Integer.parseInt(AdConfig.selectedToolIndex);

		videoUri = Uri.parse(videoPath);
		initViews();

		setupBackButton();
		smileyAdapter = new SmileyAdapter(getApplicationContext());

		if(overlayBitmap != null){
			overlayBitmap.recycle();
		}
	}

	/**
	 * Writes into /VEditor/temp/ under external storage, creating the folder if needed and
	 * deleting any old temp.png first. The quality value has no effect for PNG, which is lossless.
	 * Write failures are only printed, so the caller gets no signal; try-with-resources closes the
	 * stream either way.
	 */
	public static void saveTempImage(Bitmap bit) {

		File temp = new File(Environment.getExternalStorageDirectory()
				+ "/VEditor/temp/");
		// if the directory does not exist then create it
		if (!temp.exists()) {
			temp.mkdirs();
		}
		File imageFile = new File(temp, "temp.png");
		if (imageFile.exists())
			imageFile.delete();
		try (FileOutputStream fos = new FileOutputStream(imageFile)) {
			bit.compress(CompressFormat.PNG, 80, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The bitmap takes the view's current laid-out size, so a view measuring 0 in either dimension
	 * makes Bitmap.createBitmap throw IllegalArgumentException. The background drawable is painted
	 * first and the view is drawn over it.
	 */
	public static Bitmap captureView(View view) {
		// create a bitmap and create a canvas
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// prepare a backdrop drawable
		Drawable backgroundDrawable = view.getBackground();
		if (backgroundDrawable != null) {
			backgroundDrawable.draw(canvas);
		} else {
			canvas.drawColor(Color.TRANSPARENT);
		}
		view.draw(canvas);
		return bitmap;
	}


	/**
	 * Each call adds another DragImageView to the surface layout; earlier ones stay, and only the
	 * newest is kept in dragView and overlayView.
	 */
	public void addOverlay(Bitmap overlay) {
		surfaceLayout = (RelativeLayout) findViewById(R.id.layout_surface_view);
		dragView = new DragImageView(this,overlay);
		overlayView = dragView;
		dragView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		surfaceLayout.addView(dragView);
	}

	public void showColorPicker() {

		// Starts at opaque red with the alpha slider enabled; OK recolors previewText, which is
		// set only once the text dialog has been built, and Cancel leaves it unchanged.
		yuku.ambilwarna.AmbilWarnaDialog colorPicker = new yuku.ambilwarna.AmbilWarnaDialog(this,
				0xffff0000, true, new yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener() {
			@Override
			public void onOk(yuku.ambilwarna.AmbilWarnaDialog dialog,
							   int color) {
				previewText.setTextColor(color);
			}

			@Override
			public void onCancel(yuku.ambilwarna.AmbilWarnaDialog dialog) {
			}
		});

		colorPicker.show();

	}

	void initViews() {
		titleText = (TextView) findViewById(R.id.title_text_watermark);
		addButton = (Button) findViewById(R.id.btnadd);
		doneButton = (ImageView) findViewById(R.id.btnDone);

		// Any other type keeps the layout's own title and button text.
		if(watermarkType == 9)
		{
			titleText.setText(R.string.title_text_watermark);
			addButton.setText(R.string.btn_add_text);
		} else if(watermarkType == 10)
		{
			titleText.setText(R.string.title_emoji_watermark);
			addButton.setText(R.string.btn_add_emoji);
		}

		addButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);


		videoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
		if (videoTrimmer != null) {
			// The cast drops the fraction, so a duration of 12.9 becomes 12.
			videoTrimmer.setMaxDuration((int) maxDuration);
			videoTrimmer.setVideoURI(videoUri);
			videoTrimmer.setVideoInformationVisibility(true);
		}

	}

	public void setupBackButton(){
		ImageView backBtn = (ImageView) findViewById(R.id.imgicon);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Both static fields are set before either exit path runs. When
		// InterstitialAdManager.pending is false the manager is asked to move on to
		// EditorActivity; otherwise this activity navigates there itself and finishes.
		EditorActivity.reloadVideo = true;
		AdConfig.selectedVideoPath = videoPath;
		if(!InterstitialAdManager.pending) {
			InterstitialAdManager.show(this,this, EditorActivity.class, "True");
		} else {
			startActivity(new Intent(this, EditorActivity.class));
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnDone) {
			if (overlayBitmap != null) {
				// The pattern hours-minutes-seconds_day-month-year makes file names differ from
				// one second to the next.
				timestamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
				// Both values at zero is treated as no range chosen. The overlay then spans the
				// whole video: start 0, with end and duration equal to maxDuration.
				if(EditSession.startTime == 0.0f && EditSession.endTime == 0.0f){
					EditSession.startTime = 0.0f;
					EditSession.duration = EditSession.endTime = maxDuration;
				}

				// Types other than 9 and 10 leave outputPath unset.
				if(watermarkType == 9) outputPath = VideoUtils.storagePath + "/VEditor/Videos/" + "VidWatermark_" + timestamp + ".mp4";
				else if(watermarkType == 10) outputPath = VideoUtils.storagePath + "/VEditor/Videos/" + "VidEmoji_" + timestamp + ".mp4";

				// Work continues in ExportTask; the empty argument array is not read.
				new ExportTask(TouchDragActivity.this).execute(new String[0]);

			} else {
				Toast.makeText(getApplicationContext(),
						R.string.toast_first_add_emoji, Toast.LENGTH_SHORT).show();
			}

		} else if (v.getId() == R.id.btnadd) {
			// Once an overlay exists the button becomes a play/pause toggle; before that it opens
			// the dialog for the current type.
			if (overlayBitmap != null) {
				videoTrimmer.togglePlayback();
				// The state is read after toggling, so the label matches the new playback state.
				if (K4LVideoTrimmer.videoView.isPlaying()) {
					addButton.setText(R.string.btn_pause);
				} else {
					addButton.setText(R.string.btn_play);
				}

			} else {

				if(watermarkType == 9)
				{
					showTextDialog();
				}
				else if(watermarkType == 10)
				{
					showSmileyDialog();
				}

			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void showSmileyDialog() {

		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		// Creating the custom dialog
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_smiley);
		dialog.setCancelable(false);

		// This full-screen size is replaced by the setLayout calls below, which use the display
		// width minus 10 px; for a 1920x1080 landscape display that is 1910 by 914, and for
		// 1080x1920 portrait it is 1070 by 1280.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		if (width > height) {
			dialog.getWindow().setLayout(width - 10,
					(int) (width / 2.1));
		} else {
			dialog.getWindow().setLayout(width - 10,
					(int) (height / 1.5));
		}

		GridView gridView = (GridView) dialog.findViewById(R.id.gridSmiley);

		// Columns are the display width divided by 100 dp in pixels; a 1080 px width at density 3
		// gives 1080/300 = 3.6, truncated to 3. Counts above 5 are cut to 4, so 5 stays 5 while 6
		// or more becomes 4.
		int columnCount = (int) (getWindowManager().getDefaultDisplay().getWidth() / (100*getResources().getDisplayMetrics().density));
		if(columnCount > 5) columnCount = 4;
		gridView.setNumColumns(columnCount);
		gridView.setAdapter(smileyAdapter);

		dialog.show();
		// Returning true consumes every key, and Back dismisses the dialog by hand because the
		// dialog was made non-cancelable.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
								 KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return true;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes SmileyAdapter.smileyIds directly, so the clicked cell
				// is expected to follow that array's order.
				overlayBitmap = BitmapFactory.decodeResource(getResources(),SmileyAdapter.smileyIds[position]);
				addOverlay(overlayBitmap);

				if (K4LVideoTrimmer.videoView.isPlaying()) {
					addButton.setText(R.string.btn_pause);
				} else {
					addButton.setText(R.string.btn_play);
				}
				dialog.dismiss();
			}
		});

	}

	public void showTextDialog() {

		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_text);
		dialog.setCancelable(false);

		if (width > height) {
			dialog.getWindow().setLayout(width - 10,
					(int) (width / 2.1));
		} else {
			dialog.getWindow().setLayout(width - 10,
					(int) (height / 1.5));
		}
		// Stored in a field because the color picker and the Done handler both work on this
		// preview view.
		previewText = (TextView) dialog.findViewById(R.id.txtTextView);
		previewText.setBackgroundColor(Color.TRANSPARENT);

		ImageButton pickColor = (ImageButton) dialog
				.findViewById(R.id.imgbtnSelect);
		final EditText editText = (EditText) dialog
				.findViewById(R.id.edtAddText);
		Button btnAddText = (Button) dialog.findViewById(R.id.btnAddText);
		Button btnDone = (Button) dialog.findViewById(R.id.btnokDone);

		final Spinner spin = (Spinner) dialog.findViewById(R.id.spinnerFont);
		// Entry 0 is a prompt and maps to the default typeface; entries 1 to 7 map in order to the
		// seven fonts loaded below.
		final String[] fontStrings = {"Select Font Type", "Type 1", "Type 2",
				"Type 3", "Type 4", "Type 5", "Type 6", "Type 7"};
		final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, fontStrings);
		// createFromAsset throws a RuntimeException if a font file is missing from the assets.
		final Typeface anthro_font = Typeface.createFromAsset(
				getAssets(), "fonts/anthro.ttf");
		final Typeface gbshinto_font = Typeface.createFromAsset(
				getAssets(), "fonts/gbshinto.otf");
		final Typeface hiruko_font = Typeface.createFromAsset(
				getAssets(), "fonts/hiruko.ttf");
		final Typeface kosova_font = Typeface.createFromAsset(
				getAssets(), "fonts/kosova.ttf");
		final Typeface prida_font = Typeface.createFromAsset(getAssets(),
				"fonts/prida.otf");
		final Typeface questrial_font = Typeface.createFromAsset(
				getAssets(), "fonts/questrial.ttf");
		final Typeface whatrg_font = Typeface.createFromAsset(
				getAssets(), "fonts/whatrg.ttf");

		// Both the drop-down rows and the closed spinner render each entry in its own font, so the
		// list previews the fonts.
		final ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<String>(
				this, R.layout.layout_spinne_rtext, fontStrings) {
			@Override
			public View getDropDownView(int position, View convertView,
										ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				if (position == 0) {
					((TextView) view).setTypeface(null);
				}
				if (position == 1) {
					((TextView) view).setTypeface(anthro_font);
				}
				if (position == 2) {
					((TextView) view).setTypeface(gbshinto_font);
				}

				if (position == 3) {
					((TextView) view).setTypeface(hiruko_font);
				}

				if (position == 4) {
					((TextView) view).setTypeface(kosova_font);
				}

				if (position == 5) {
					((TextView) view).setTypeface(prida_font);
				}

				if (position == 6) {
					((TextView) view).setTypeface(questrial_font);
				}

				if (position == 7) {
					((TextView) view).setTypeface(whatrg_font);
				}

				return view;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				if (position == 0) {
					((TextView) view).setTypeface(null);
				}
				if (position == 1) {
					((TextView) view).setTypeface(anthro_font);
				}
				if (position == 2) {
					((TextView) view).setTypeface(gbshinto_font);
				}

				if (position == 3) {
					((TextView) view).setTypeface(hiruko_font);
				}

				if (position == 4) {
					((TextView) view).setTypeface(kosova_font);
				}

				if (position == 5) {
					((TextView) view).setTypeface(prida_font);
				}

				if (position == 6) {
					((TextView) view).setTypeface(questrial_font);
				}

				if (position == 7) {
					((TextView) view).setTypeface(whatrg_font);
				}

				return view;
			}

		};
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(spinnerArrayAdapter2);
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									int position, long id) {
				// Applies the chosen font to the preview; the prompt entry restores the default
				// typeface.
				if (position == 0) {
					previewText.setTypeface(null);
				} else if (position == 1) {
					previewText.setTypeface(anthro_font);
				} else if (position == 2) {
					previewText.setTypeface(gbshinto_font);
				} else if (position == 3) {
					previewText.setTypeface(hiruko_font);
				} else if (position == 4) {
					previewText.setTypeface(kosova_font);
				} else if (position == 5) {
					previewText.setTypeface(prida_font);
				} else if (position == 6) {
					previewText.setTypeface(questrial_font);
				} else if (position == 7) {
					previewText.setTypeface(whatrg_font);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		editText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the field clears it, discarding any text typed so far.
				editText.setText("");

			}
		});
		btnAddText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only copies the text into the preview; no overlay is made until Done.
				previewText.setText(editText.getText().toString());

			}
		});
		pickColor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				showColorPicker();

			}
		});

		btnDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// matches with an empty pattern is true only for an empty string, so text made of
				// spaces alone passes.
				if (editText.getText().toString().matches("")) {
					Toast.makeText(getApplicationContext(), "Enter Text",
							Toast.LENGTH_SHORT).show();
				} else {

					// When the preview has no size yet, the tap does nothing and the dialog stays
					// open.
					if(previewText.getWidth() > 0 && previewText.getHeight() > 0)
					{
						// The text is set and laid out at the preview's width first, so the bitmap
						// fits text changed since Add Text.
						previewText.setText(editText.getText().toString());
						previewText.measure(View.MeasureSpec.makeMeasureSpec(previewText.getWidth(), View.MeasureSpec.EXACTLY),
								View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						previewText.layout(previewText.getLeft(), previewText.getTop(), previewText.getRight(),
								previewText.getTop() + previewText.getMeasuredHeight());
						// The bitmap takes the preview's size after that layout, so its height
						// follows the wrapped text.
						overlayBitmap = Bitmap.createBitmap(previewText.getWidth(),
							previewText.getHeight(), Config.ARGB_8888);
						Canvas overlayCanvas = new Canvas(overlayBitmap);
						previewText.draw(overlayCanvas);
						addOverlay(overlayBitmap);

						if (K4LVideoTrimmer.videoView.isPlaying()) {
							addButton.setText(R.string.btn_pause);
						} else {
							addButton.setText(R.string.btn_play);
						}
						dialog.dismiss();
					}


				}
			}
		});

		dialog.show();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
								 KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return true;
			}
		});

	}

	/**
	 * A raw AsyncTask whose hooks forward to typed helpers: doInBackground calls
	 * exportInBackground and then exportVideo, and onPostExecute calls handleResult and then
	 * finishExport. The helpers use the enclosing activity's fields videoPath, outputPath and
	 * progressDialog directly.
	 */
	class ExportTask extends AsyncTask {
		final TouchDragActivity activity;

		ExportTask(TouchDragActivity activity) {
			this.activity = activity;
		}

		/**
		 * Runs on the background thread and passes the source video, the temp overlay PNG under
		 * VideoUtils.storagePath and the output path to FFmpegRunner.overlayVideo; parameters is
		 * ignored and the result is always null.
		 */
		protected String exportVideo(String[] parameters) {
			FFmpegRunner.overlayVideo(videoPath, VideoUtils.storagePath + "/VEditor/temp/temp.png",
					outputPath);
			return null;
		}

		/**
		 * Runs on the UI thread after the merge: it closes the progress dialog, opens
		 * MyCreationActivity and finishes this screen so Back does not return to it.
		 */
		protected void finishExport(String result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			startActivity(new Intent(getApplicationContext(),
					MyCreationActivity.class));
			finish();
		}

		@Override
		protected void onPostExecute(Object o) {
			this.handleResult((String) o);
		}

		@Override
		protected Object doInBackground(Object[] parameters) {
			return this.exportInBackground((String[]) parameters);
		}

		protected String exportInBackground(String[] parameters) {
			return this.exportVideo(parameters);
		}

		protected void handleResult(String result) {
			this.finishExport(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground, so the overlay image is
			// written before FFmpeg reads it, and the view is captured on the thread that owns it.
			progressDialog = new ProgressDialog(TouchDragActivity.this);
			progressDialog.setMessage("Creating Video...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.getWindow().setGravity(Gravity.CENTER);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			// Any of the listed exceptions is swallowed, and doInBackground runs afterwards either
			// way.
			try {
				// render the overlay at the video's frame size into the temp image
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(videoPath);
				// getFrameAtTime with no argument returns a frame whose size is taken as the
				// video's resolution. The captured overlay is stretched to it without keeping its
				// aspect ratio, so a 1080 by 1400 capture becomes 1280 by 720 for a 1280x720
				// video.
				Bitmap bitmap = retriever.getFrameAtTime();
				Bitmap scaledOverlay = Bitmap.createScaledBitmap(
						captureView(overlayView),
						bitmap.getWidth(), bitmap.getHeight(), false);
				saveTempImage(scaledOverlay);
				// Release is reached only when every step above succeeds.
				retriever.release();

			} catch (IllegalArgumentException ex) {
			} catch (NullPointerException ex) {
			} catch (IOException ex) {
			}
		}
	}
}

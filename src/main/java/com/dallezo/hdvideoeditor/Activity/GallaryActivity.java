/*
 * Lists every video in the device's MediaStore in a grid and lets the user either pick one or
 * record a new one with the camera. The chosen or recorded path is stored in
 * AdConfig.selectedVideoPath before the editor opens. When MergeVideoActivity.pickingVideo is set,
 * the path goes back to the merge screen as a result instead. The list only loads once storage
 * read access is present, and recording waits for camera and audio access. A single Cursor field
 * is shared by the click listener and the adapter, so loadVideoList must run before the grid is
 * shown or tapped. A banner ad and a native ad on every sixth row fall back to a second network
 * when the first fails.
 */
package com.dallezo.hdvideoeditor.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.dallezo.hdvideoeditor.R;
import com.dallezo.hdvideoeditor.ads.AdConfig;
import com.dallezo.hdvideoeditor.ads.InterstitialAdManager;
import com.dallezo.hdvideoeditor.ads.ConnectivityChecker;
import com.dallezo.hdvideoeditor.utils.VideoUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Screen flow is driven by permission callbacks and activity results, not by a fixed sequence
 * after onCreate.
 */
public class GallaryActivity extends Activity {

    ImageView captureButton;
    SharedPreferences preferences;
    String premiumStatus;
    /**
     * Overwritten with the DATA path of whichever row getView bound last, so it does not mean the
     * tapped video.
     */
    String selectedPath;
    GridView videoGrid;
    /**
     * Scratch column index written by both the click listener and getView, so each reader looks it
     * up again before use.
     */
    private int columnIndex;
    /**
     * Set by loadVideoList and read by the adapter and the click listener; both move it to a row
     * before reading.
     */
    private Cursor cursor;
    private Uri captureUri;
    private File captureFile;
    private View rootView;
    private int videoCount;
    /**
     * Request codes that route callbacks: 4 for storage and 101 for camera in
     * onRequestPermissionsResult, and 2 for the capture in onActivityResult.
     */
    int storagePermissionRequest = 4;
    int captureRequest = 2;
    int cameraPermissionRequest=101;
    final Handler handler = new Handler();
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};

    /**
     * Returns false and does nothing when the device reports no camera feature; otherwise it
     * starts the capture flow and returns true, though the callers shown ignore the result.
     */
    private boolean launchCameraIfAvailable(Context context) {

        // Check whether the device has a camera feature or not.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return false;
        } else {
            captureVideo();

            return true;
        }
    }

    /**
     * Starts recording only if some installed app handles ACTION_VIDEO_CAPTURE and the output file
     * can be made; otherwise it returns without feedback.
     */
    private void captureVideo() {

        // Check if there is an app that can capture video.
        Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (videoCaptureIntent.resolveActivity(getPackageManager()) == null) {
        } else {
            // Create the File where the video should go
            captureFile = createOutputFile(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
            // Null when the DCIM/MyVideo folder can't be made: then no capture starts.
            if (captureFile != null) {
                // The authority passed here must match a FileProvider declared for this app, or
                // getUriForFile throws IllegalArgumentException.
                captureUri = FileProvider.getUriForFile(this, "sampleapps.android.mobile.total.videoeditor.cutter.provider", captureFile);
                // The camera app writes into captureUri, and onActivityResult hands on captureFile's
                // path rather than the returned Intent.
                videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

                // The result comes back in onActivityResult under captureRequest (2).
                startActivityForResult(videoCaptureIntent, captureRequest);
            }
        }
    }

    private static File createOutputFile(int type) {

        // Returns null when the folder cannot be created or when type is not MEDIA_TYPE_VIDEO.
        // Names follow VID_yyyyMMdd_HHmmss.mp4, so they are unique only to the second.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MyVideo");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
            mediaStorageDir.mkdirs();
        }

        File mediaFile;
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date().getTime());
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Maps a tapped grid position to the same cursor row the adapter used, then routes the file to
     * the merge screen or the editor.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SuppressLint("WrongConstant")
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            System.gc();

            // Looked up again because getView leaves the shared columnIndex pointing at SIZE or
            // DISPLAY_NAME.
            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToPosition(position);
            final String path = cursor.getString(columnIndex);

            // A MediaStore entry can outlive its file, so existence is checked before the path is
            // handed on.
            File f = new File(path);

            if (f.exists()) {
                // When picking for a merge, the chosen path goes back to MergeVideoActivity.
                if (MergeVideoActivity.pickingVideo) {
                    // Result code 2 with the "videofilemerge" extra is what the merge screen
                    // receives; the shared path field is not set on this branch.
                    setResult(2, new Intent().putExtra("videofilemerge", path));
                    finish();
                    return;
                }
                AdConfig.selectedVideoPath = path;

                // When pending is false, opening EditorActivity is left to
                // InterstitialAdManager.show, which is given the target class. Otherwise the
                // editor starts right here with the slide animation.
                if (!InterstitialAdManager.pending)
                    InterstitialAdManager.show(GallaryActivity.this, GallaryActivity.this,EditorActivity.class,"True");
                else
                {
                    Intent intent = new Intent(GallaryActivity.this, EditorActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }

            } else {
                Toast.makeText(getApplicationContext(), R.string.error_file_not_exist, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Queries every video on external storage with no filter and the provider's default order;
     * managedQuery ties the cursor to this activity's lifecycle. It needs read access to storage,
     * so it is only called once that is known.
     */
    private void loadVideoList() {

        System.gc();
        cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE}, null, null, null);

        videoCount = cursor.getCount();
        videoGrid = (GridView) findViewById(R.id.PhoneVideoList);
        // The adapter counts rows straight from the cursor field, so the cursor must be assigned
        // before this line.
        videoGrid.setAdapter(new GalleryAdapter(this, this.getApplicationContext()));
        videoGrid.setOnItemClickListener(itemClickListener);

    }

    /**
     * Both permissions are asked for together, so the callback under code 101 gets two results in
     * this order.
     */
    private void requestCameraPermissions() {
        final String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

        ActivityCompat.requestPermissions(GallaryActivity.this, permissions, cameraPermissionRequest);
    }

    //request storage permissions when API >= 23
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermissions() {

        // Two permissions in one request give two grant results; onRequestPermissionsResult relies
        // on that count.
        final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        ActivityCompat.requestPermissions(GallaryActivity.this, permissions, storagePermissionRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the capture request is handled; any other request code is ignored.
        if (requestCode == captureRequest) {

            // A cancelled recording leaves the screen as it was.
            if (resultCode == Activity.RESULT_OK) {

                try {
                    // The recorded file's path, as a grid tap sets it. If captureFile is null,
                    // getPath throws and the catch shows the not-exist toast.
                    AdConfig.selectedVideoPath = captureFile.getPath();

                    if (!InterstitialAdManager.pending)
                        InterstitialAdManager.show(GallaryActivity.this, GallaryActivity.this,EditorActivity.class,"True");
                    else
                    {
                        Intent intent1 = new Intent(GallaryActivity.this, EditorActivity.class);
                        startActivity(intent1);
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                } catch (NullPointerException ex) {
                    Toast.makeText(getApplicationContext(), R.string.error_file_not_exist, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // In merge picking mode the extra is "" + null, which concatenates to the four-letter text
        // "null"; the merge screen receives that text rather than a Java null.
        if(MergeVideoActivity.pickingVideo) {

            Intent intent = new Intent();
            intent.putExtra("videofilemerge", "" + null);
            setResult(2, intent);
            finish();
        }else {

            // Outside merge picking, back always returns to DefaultActivity and closes this
            // screen.
            Intent intent = new Intent(this, DefaultActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sets up the SDK and ads first, then the two buttons, then either loads the list or asks for
     * storage access.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallary);

        FacebookSdk.setApplicationId(AdConfig.facebookAppId);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        AdSettings.addTestDevice(AdConfig.analyticsId);
        ConnectivityChecker connectivityChecker = new ConnectivityChecker(this);
        boolean isConnected = connectivityChecker.isConnected();
        // An interstitial is preloaded only when a connection is reported, which affects whether
        // InterstitialAdManager has one to show after a pick.
        if(isConnected)
            InterstitialAdManager.request(GallaryActivity.this, this,GallaryActivity.class,"Fail");

        loadBannerAd();
        findViewById(R.id.imgicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same behaviour as onBackPressed, so the header icon and the back key leave the
                // screen the same way.
                if(MergeVideoActivity.pickingVideo) {

                    Intent intent = new Intent();
                    intent.putExtra("videofilemerge", "" +null);
                    setResult(2, intent);
                    finish();
                }else {
                    startActivity(new Intent(GallaryActivity.this, DefaultActivity.class));
                    finish();
                }

            }
        });

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        premiumStatus = preferences.getString("AppPremiumAddremove", "");

        captureButton = (ImageView) findViewById(R.id.cap_video);

        // Snackbars for denied permissions anchor here, so this must be set before any permission
        // request can return.
        rootView = findViewById(R.id.gallary_activity);

        captureButton.setOnClickListener(new CaptureButtonListener(GallaryActivity.this));

        // Below API 23 permissions come with the install, so the list loads at once. On newer
        // versions it loads here only if already granted, else in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < 23) {
            loadVideoList();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermissions();

            } else {
                loadVideoList();
            }
        }

        // Cleared every time this screen is created.
        VideoUtils.exitOnBack = false;

    }

    /**
     * The banner view is only attached once it loads; on error a fallback Banner is attached
     * instead, so the container stays empty until one of the two answers. Exceptions during setup
     * are swallowed so the screen still opens without an ad.
     */
    private void loadBannerAd() {

        try {

            final RelativeLayout adContainer =(RelativeLayout) findViewById(R.id.adViewContainer);
            final com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, AdConfig.bannerPlacementId, AdSize.BANNER_HEIGHT_50);

            adView.setAdListener(new AdListener()
            {
                @Override
                public void onError(Ad ad, AdError adError) {

                    Banner startAppAd = new Banner(GallaryActivity.this);
                    adContainer.addView(startAppAd);
                }

                @Override
                public void onAdLoaded(Ad ad) {

                    adContainer.addView(adView);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            adView.loadAd();
        }
        catch (Exception ignored){}

    }

    /**
     * Releases the MediaMetadataRetriever; release declares IOException on newer API levels, hence
     * the catch.
     */
    @Override
    public void onDestroy() {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * For both known codes, success means exactly two results with the first granted, which is
     * CAMERA for 101 and WRITE_EXTERNAL_STORAGE for 4. Any other outcome shows a snackbar, and
     * after a storage denial the grid stays empty.
     */
    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {

        if (requestCode == cameraPermissionRequest) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Retries the capture path directly once access is granted.
                launchCameraIfAvailable(this.getApplicationContext());
            } else {
                Snackbar.make(rootView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else if (requestCode == storagePermissionRequest) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadVideoList();
            } else {
                Snackbar.make(rootView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        
        super.onResume();
    }

    @Override
    public void onStop() {
        
        super.onStop();
    }

    /**
     * Launches the camera only when both CAMERA and RECORD_AUDIO are granted; if either is
     * missing, both are requested again.
     */
    public void checkPermissionsAndCapture() {

        // CAMERA permission is needed to use camera.
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        // RECORD_AUDIO permission is needed to record the video's sound.
        int audioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (cameraPermission == PackageManager.PERMISSION_GRANTED &&
                audioPermission == PackageManager.PERMISSION_GRANTED) {
            launchCameraIfAvailable(this.getApplicationContext());
        } else {
            requestCameraPermissions();
        }
    }

    /**
     * Holds the activity so the capture button can pick the pre-23 or runtime-permission path at
     * click time.
     */
    class CaptureButtonListener implements View.OnClickListener {

        final GallaryActivity activity;

        CaptureButtonListener(GallaryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {

            if (Build.VERSION.SDK_INT < 23) {
                launchCameraIfAvailable(activity.getApplicationContext());
            } else {
                activity.checkPermissionsAndCapture();
            }
        }
    }

    /**
     * Binds one grid cell per cursor row, using the outer activity's shared cursor. getItem and
     * getItemId both return the position itself, which is why the click listener works from
     * position alone.
     */
    public class GalleryAdapter extends BaseAdapter {

        NativeAdDetails nativeAd = null;
        final GallaryActivity activity;
        private Context context;

        public GalleryAdapter(GallaryActivity c, Context context) {
            this.activity = c;
            this.context = context;
        }

        @Override
        public int getCount() {
            return cursor.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        /**
         * On load it renders a 120-high native banner view into the container; on error it falls
         * back to loadStartAppNativeAd for the same container. Exceptions during setup are
         * swallowed, leaving the slot empty.
         */
        public  void loadFacebookNativeAd(final Context context, final ViewGroup container) {

            try {
                final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, AdConfig.nativePlacementId);
                NativeAdListener adListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        // Native ad finished downloading all assets
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Native ad failed to load
                          loadStartAppNativeAd(context,container);

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Render and show the ad

                        View adView = NativeBannerAdView.render(context, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_120);
                        Log.e("Native Ad","Loaded");
                        container.addView(adView);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Native ad was clicked
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Native ad impression
                    }
                };
                // Set the Listener.
                nativeBannerAd.setAdListener(adListener);

                nativeBannerAd.loadAd();
            }
            catch (Exception ignored){}
        }

        /**
         * Requests one native ad with its bitmap downloaded automatically. On receipt, the first
         * ad fills the startapp_native_ads layout, replaces whatever the container held and is
         * registered for clicks. An empty result or a failure leaves the container unchanged.
         */
        private void loadStartAppNativeAd(final Context context, final  ViewGroup container)
        {
            final StartAppNativeAd nativeAdLoader = new StartAppNativeAd(context);

            AdEventListener adListener = new AdEventListener() {
                @Override
                public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                    // get all loaded ads
                    ArrayList<NativeAdDetails> nativeAds = nativeAdLoader.getNativeAds();
                    // set nativeAdDetails to hold the first ad
                    NativeAdDetails nativeAdDetails = nativeAds.size() > 0 ? nativeAds.get(0) : null;
                    if (nativeAdDetails == null) {
                        return;
                    }

                    View convertView = LayoutInflater.from(context).inflate(R.layout.startapp_native_ads,null);
                    ImageView imgApp = (ImageView) convertView.findViewById(R.id.imgApp);
                    TextView txtFreeApp = (TextView) convertView.findViewById(R.id.txtFreeApp);
                    TextView txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);

                    imgApp.setImageBitmap(nativeAdDetails.getImageBitmap());
                    txtFreeApp.setText(nativeAdDetails.getTitle());
                    txtDesc.setText(nativeAdDetails.getDescription());

                    container.removeAllViews();
                    container.addView(convertView);

                    nativeAdDetails.registerViewForInteraction(container);
                }

                @Override
                public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {


                }


            };

            nativeAdLoader.loadAd(new NativeAdPreferences()
                            .setAdsNumber(1)
                            .setAutoBitmapDownload(true)
                            .setPrimaryImageSize(2),
                    adListener);
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new view is inflated on every call and convertView is not reused, so each bind
            // rebuilds the row and, for ad rows, requests a fresh ad.
            View listItemView = LayoutInflater.from(context).inflate(R.layout.listitem,null);

            try {

                TextView txv_name = (TextView) listItemView.findViewById(R.id.txtTitle);
                TextView txv_size = (TextView) listItemView.findViewById(R.id.txtSize);
                ImageView imageView = (ImageView) listItemView.findViewById(R.id.imgIcon);
                FrameLayout NativeAdsContainer = (FrameLayout) listItemView.findViewById(R.id.NativeAdsContainer);

                // The cursor is moved to position before each column read because getView and the
                // click listener share it, and other binds may have moved it.
                columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                cursor.moveToPosition(position);
                selectedPath = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);

                cursor.moveToPosition(position);
                String videoName = cursor.getString(columnIndex);
                // Names over 26 characters are cut to their first 25 plus "...", so a 30-character
                // name shows as 28 characters; a name of exactly 26 is shown whole.
                if (videoName.length() > 26) {
                    txv_name.setText(videoName.substring(0, 25) + "...");
                } else {
                    txv_name.setText(videoName);
                }

                // Rows 0, 6, 12 and so on show an ad slot. Visibility is set on every bind because
                // rows here are new inflations, and the slot's default comes from the layout.
                if (position%6 == 0) {
                    NativeAdsContainer.setVisibility(View.VISIBLE);
                    loadFacebookNativeAd(context,NativeAdsContainer);
                }
                else {
                    NativeAdsContainer.setVisibility(View.GONE);
                } 
                
                columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                cursor.moveToPosition(position);
                // Bytes are divided down to whole kilobytes, then to megabytes for display. For
                // example, 5,000,000 bytes gives 4882 KB, which is at least 1024, so 4882 / 1024 =
                // 4.77 shows as "4MB", while 500,000 bytes shows as "488KB". A null SIZE makes
                // parseLong throw, and the catch below returns the row without size or thumbnail.
                long size = Long.parseLong(cursor.getString(columnIndex)) / 1024;
                float file_sizef = size;
                if (file_sizef < 1024) {
                    txv_size.setText(((int) file_sizef) + "KB");
                } else {
                    txv_size.setText(((int) ((file_sizef) / 1024F)) + "MB");
                }

                // Glide decodes a frame from the file path, showing the loading indicator until
                // then and cropping to fill the cell.
                Glide.with(context)
                        .load(selectedPath)
                        .placeholder(R.drawable.loading_indicator)
                        .centerCrop()
                        .into(imageView);
            } catch (RuntimeException ignored) {
            }

            // Any RuntimeException above is swallowed, so a row is returned filled only as far as
            // it got.
            return listItemView;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }
    }

}

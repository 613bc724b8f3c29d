/*
 * Lists the videos saved in the app folder. onCreate sets up the ad SDKs, a banner and the back
 * button, then starts LoadVideosTask. The task clears videoPaths and shows a spinner on the UI
 * thread, replaces the list from VideoUtils.getFilePaths on a background thread, and on completion
 * either hides the list when it is empty or binds a VideoListAdapter to it.
 */
package com.dallezo.hdvideoeditor.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.facebook.FacebookSdk;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.appevents.AppEventsLogger;
import com.startapp.android.publish.ads.banner.Banner;
import com.dallezo.hdvideoeditor.R;
import com.dallezo.hdvideoeditor.ads.AdConfig;
import com.dallezo.hdvideoeditor.ads.InterstitialAdManager;
import com.dallezo.hdvideoeditor.ads.ConnectivityChecker;
import com.dallezo.hdvideoeditor.utils.VideoUtils;
import com.dallezo.hdvideoeditor.videolist.VideoListAdapter;

import java.io.File;
import java.util.ArrayList;

public class MyCreationActivity extends AppCompatActivity {
    private ListView videoList;
    ArrayList<String> videoPaths;
    VideoListAdapter adapter;
    ImageView backButton;

    /**
     * Built here so that onPreExecute's clear has a list to act on.
     */
    public MyCreationActivity() {
        this.videoPaths = new ArrayList<>();
    }

    private void loadVideos() {
        new LoadVideosTask().execute(new String[0]);
    }

    /**
     * The base call finishes this activity, and then DefaultActivity is opened.
     */
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, DefaultActivity.class));
    }

    /**
     * Loads a 50-dp banner and adds it only once it has loaded; on a load error a StartApp Banner
     * is added instead. Any exception is swallowed, so the screen works without an ad.
     */
    private void setupAds() {
        try {
            final RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
            final com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, AdConfig.bannerPlacementId, AdSize.BANNER_HEIGHT_50);
            adView.setAdListener(new com.facebook.ads.AdListener() {
                public void onError(com.facebook.ads.Ad ad, AdError error) {
                    Banner banner = new Banner(MyCreationActivity.this);
                    adContainer.addView(banner);
                }

                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    adContainer.addView(adView);
                }

                public void onAdClicked(com.facebook.ads.Ad ad) {
                }

                public void onLoggingImpression(com.facebook.ads.Ad ad) {
                }
            });
            adView.loadAd();
        } catch (Exception e) {
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();
        setContentView(R.layout.activity_mycreation);
        FacebookSdk.setApplicationId(AdConfig.facebookAppId);
        FacebookSdk.sdkInitialize(context);
        AppEventsLogger.activateApp(this);
        AdSettings.addTestDevice(AdConfig.analyticsId);
        ConnectivityChecker connectivityChecker = new ConnectivityChecker(MyCreationActivity.this);
        if (connectivityChecker.isConnected()) {
            // Requests an interstitial with EditorActivity as the target, only when a connection
            // is found.
            InterstitialAdManager.request(MyCreationActivity.this, MyCreationActivity.this, EditorActivity.class, "Fail");
        }
        setupAds();
        this.videoList = (ListView) findViewById(R.id.lstfavouriteVideo);
        this.backButton = (ImageView) findViewById(R.id.ic_back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadVideos();
    }

    protected void onResume() {
        super.onResume();
    }

    private class LoadVideosTask extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        private LoadVideosTask() {
        }

        protected String loadVideoPaths(String... f) {
            // Assigns a new list from the folder storagePath/appFolderName, with "video" as the
            // filter argument; the cleared list from onPreExecute is replaced, not filled.
            MyCreationActivity.this.videoPaths = VideoUtils.getFilePaths(new File(VideoUtils.storagePath + "/" + VideoUtils.appFolderName + "/"), "video");
            try {
                // Holds the spinner for at least half a second; if interrupted, it returns the
                // same null result.
                Thread.sleep(500);
                return null;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void showVideos(String result) {
            // Calls AsyncTask's own onPostExecute directly, since this method is not the override.
            super.onPostExecute(result);
            this.progressDialog.dismiss();
            // With no videos the list is made INVISIBLE, keeping its space, and no adapter is set.
            if (MyCreationActivity.this.videoPaths.size() == 0) {
                MyCreationActivity.this.videoList.setVisibility(View.INVISIBLE);
                return;
            }
            MyCreationActivity.this.adapter = new VideoListAdapter(MyCreationActivity.this, MyCreationActivity.this.videoPaths);
            MyCreationActivity.this.videoList.setAdapter(MyCreationActivity.this.adapter);
        }

        protected String doInBackground(String[] f) {
            return loadVideoPaths(f);
        }

        protected void onPostExecute(String result) {
            showVideos(result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(MyCreationActivity.this);
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Runs on the UI thread before the background load starts.
            MyCreationActivity.this.videoPaths.clear();
            this.progressDialog.show();
        }
    }
}

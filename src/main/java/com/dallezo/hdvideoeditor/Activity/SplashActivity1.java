/*
 * Shows the splash layout, starts the StartApp SDK, the Facebook SDK and app-event logging, then
 * decides how to leave the screen. When the device is online it asks InterstitialAdManager for an
 * ad and also loads a Facebook interstitial of its own, which is shown as soon as it loads.
 * Closing that ad or any load error leads to DefaultActivity. When offline it goes there directly
 * through openDefaultActivity.
 */
package com.dallezo.hdvideoeditor.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.appevents.AppEventsLogger;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.dallezo.hdvideoeditor.R;
import com.dallezo.hdvideoeditor.ads.AdConfig;
import com.dallezo.hdvideoeditor.ads.InterstitialAdManager;
import com.dallezo.hdvideoeditor.ads.ConnectivityChecker;

public class SplashActivity1 extends Activity {
	/**
	 * Kept as a field so the listener's onAdLoaded can call show on the same instance that loadAd
	 * was called on.
	 */
	InterstitialAd interstitialAd;
	ConnectivityChecker connectivityChecker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		StartAppSDK.init(this, AdConfig.startAppId, true);
		FacebookSdk.setApplicationId(AdConfig.facebookAppId);
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		AdSettings.addTestDevice(AdConfig.analyticsId);

		connectivityChecker = new ConnectivityChecker(this);
		if (connectivityChecker.isConnected()) {
				InterstitialAdManager.request(this, this,
						DefaultActivity.class,"Fail");
		}

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.Progress_status_text);
		progressBar.setVisibility(View.VISIBLE);

		try {
			connectivityChecker = new ConnectivityChecker(this);
			if (connectivityChecker.isConnected()) {
				showInterstitialAd();

			} else {
				openDefaultActivity();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	public void openDefaultActivity() {
		// The Handler uses the calling thread's looper; after 100 ms it starts DefaultActivity and
		// finishes the splash so Back does not return to it, with the slide animation set right
		// after startActivity and finish.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent i = new Intent(SplashActivity1.this, DefaultActivity.class);
				startActivity(i);
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		}, 100);
	}

	public  void showInterstitialAd(){
		interstitialAd = new InterstitialAd(this,
				AdConfig.interstitialPlacementId);

		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {

			}

			@Override
			public void onInterstitialDismissed(Ad ad) {

				openDefaultActivity();

			}

			@Override
			public void onError(Ad ad, AdError adError) {
				Log.e("FB","Add Error");
				Log.e("FB", ""+adError.getErrorMessage());

				openDefaultActivity();
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// loadAd is asynchronous, so show is called only here, once the ad is ready.
				interstitialAd.show();

				Log.e("FB","Add Loaded");

			}

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}
		});
		// Loading starts after the listener is attached, so no callback is missed.
		interstitialAd.loadAd();
	}

}

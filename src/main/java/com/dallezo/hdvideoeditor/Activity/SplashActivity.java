/*
 * Initializes the Facebook SDK and app-event logging, then schedules the hand-off to the next
 * screen. An exception during this setup is printed, and the hand-off is then never scheduled, so
 * the splash stays open.
 */
package com.dallezo.hdvideoeditor.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.facebook.FacebookSdk;
import com.facebook.ads.AdSettings;
import com.facebook.appevents.AppEventsLogger;
import com.dallezo.hdvideoeditor.R;
import com.dallezo.hdvideoeditor.ads.AdConfig;
import com.dallezo.hdvideoeditor.ads.InterstitialAdManager;
import com.dallezo.hdvideoeditor.ads.ConnectivityChecker;

/**
 * Shows a progress indicator and requests an interstitial when online. After five seconds it
 * opens SplashActivity1.
 */
public class SplashActivity extends Activity {
    public static String status = "";
    ConnectivityChecker connectivityChecker;

    /**
     * The progress bar is made visible before the SDK setup, so it shows while the setup runs.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ((ProgressBar) findViewById(R.id.Progress_status_text)).setVisibility(View.VISIBLE);
        try {
            FacebookSdk.setApplicationId(AdConfig.facebookAppId);
            FacebookSdk.sdkInitialize(this.getApplicationContext());
            AppEventsLogger.activateApp(this);
            AdSettings.addTestDevice(AdConfig.analyticsId);
            connectivityChecker = new ConnectivityChecker(SplashActivity.this);
            if (connectivityChecker.isConnected()) {
                InterstitialAdManager.request(SplashActivity.this, SplashActivity.this, SplashActivity1.class, "Fail");
            }
            openNextAfterDelay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openNextAfterDelay() {
        // The Handler is created on the UI thread in onCreate, so run executes there after 5000
        // ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent i = new Intent(SplashActivity.this, SplashActivity1.class);
                startActivity(i);
                // Finishing removes the splash from the back stack, so Back on the next screen
                // does not return here.
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }, 5000);
    }
}

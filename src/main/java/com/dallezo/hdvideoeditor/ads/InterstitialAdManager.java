/*
 * Loads and shows full-screen interstitial ads, trying a Facebook Audience Network ad first and a
 * StartApp ad when the Facebook load fails, then opens a target activity once the ad closes. All
 * state is static and shared by every caller: request and show record the activity, target class
 * and finishOnClose mode that the ad callbacks later read to navigate. A load cycle starts from
 * request, or from show when none is active, and a later show displays whichever ad became ready.
 * After an ad is dismissed the next Facebook ad is loaded right away, so the manager stays primed
 * for the next show.
 */
package com.dallezo.hdvideoeditor.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.dallezo.hdvideoeditor.R;

public class InterstitialAdManager {
    /**
     * True from the start of a load until either network reports a result. Callers can read it
     * along with adState, which moves through "Req", "Loaded", "Close" and "Fail".
     */
    public static boolean pending = false;
    public static String adState = "";
    /**
     * Whether a load cycle is running or a loaded ad is waiting to be shown. It keeps request and
     * show from starting a second load over the first.
     */
    private static boolean active = false;
    private static Activity activity;
    private static Context context;
    private static Class targetClass;
    /**
     * Navigation mode read by the close and failure callbacks. "True" opens the target and
     * finishes the current activity, "Fail" opens nothing, and any other value opens the target
     * and keeps the current activity.
     */
    private static String finishOnClose = "";
    private static InterstitialAd interstitialAd;
    private static StartAppAd startAppAd;

    public static void request(Context context, Activity activity, Class targetClass, String finishOnClose) {
        // The context is replaced on every call, even while a load is running, so the pending ad's
        // callbacks start the target from the latest caller's context.
        InterstitialAdManager.context = context;
        // While a cycle is active this call changes nothing else, so the activity, target and mode
        // from the first request stay in force.
        if (!active) {
            InterstitialAdManager.activity = activity;
            InterstitialAdManager.targetClass = targetClass;
            InterstitialAdManager.finishOnClose = finishOnClose;
            active = true;
            pending = true;
            adState = "Req";
            loadFacebookAd();
        }
    }

    public static void show(Context context, Activity activity, Class targetClass, String finishOnClose) {
        InterstitialAdManager.context = context;
        if (active) {
            try {
                // Tries the Facebook ad first, then a ready StartApp ad. Each branch stores the
                // new activity, target and mode before showing, so the dismiss callback navigates
                // for this caller.
                if (interstitialAd.isAdLoaded()) {
                    InterstitialAdManager.activity = activity;
                    InterstitialAdManager.targetClass = targetClass;
                    InterstitialAdManager.finishOnClose = finishOnClose;
                    interstitialAd.show();
                    active = false;
                } else if (startAppAd != null && startAppAd.isReady()) {
                    InterstitialAdManager.activity = activity;
                    InterstitialAdManager.targetClass = targetClass;
                    InterstitialAdManager.finishOnClose = finishOnClose;
                    active = false;
                    showStartAppAd();
                } else {
                    // Nothing is ready yet. Only the navigation details are updated for a later
                    // dismiss or failure; no ad is shown and no navigation happens in this call.
                    InterstitialAdManager.activity = activity;
                    InterstitialAdManager.targetClass = targetClass;
                    InterstitialAdManager.finishOnClose = finishOnClose;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No cycle is running, so this call only starts loading. The ad is not displayed until
            // a later show finds it ready, though a failure on both networks navigates straight
            // away.
            InterstitialAdManager.activity = activity;
            InterstitialAdManager.targetClass = targetClass;
            InterstitialAdManager.finishOnClose = finishOnClose;
            active = true;
            pending = true;
            adState = "Req";
            loadFacebookAd();
        }
    }

    private static void loadFacebookAd() {
        // Creates a fresh Facebook ad each time, replacing the previous instance; the listener
        // below drives the fallback and the navigation.
        interstitialAd = new InterstitialAd(context, AdConfig.interstitialPlacementId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                if (!finishOnClose.equals("Fail")) {

                    // Marks a new cycle and reloads before navigating, so the next show call finds
                    // an ad already loading or loaded.
                    active = true;
                    pending = true;
                    adState = "Close";
                    loadFacebookAd();
                    Intent i = new Intent(activity, targetClass);
                    context.startActivity(i);
                    if (finishOnClose.equals("True")) {
                        activity.finish();
                    }

                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Any Facebook load error hands the cycle to StartApp, and pending stays true
                // until StartApp answers.
                Log.e("FB", "Add Error");
                loadStartAppAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("FB", "Add Loaded");
                pending = false;
                adState = "Loaded";
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    private static void loadStartAppAd() {
        startAppAd = new StartAppAd(context);
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                pending = false;
                adState = "Loaded";
                Log.e("Start", "onReceiveAd");
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                Log.e("Start", "onFailedToReceiveAd");
                // Both networks failed. The cycle ends with active false, so the next request or
                // show starts over with Facebook, and the user is sent on to the target unless the
                // mode is "Fail".
                active = false;
                pending = false;
                adState = "Fail";
                if (finishOnClose.equals("Fail")) {
                    Log.e("Start", "onFailedToReceiveAd" + finishOnClose);
                } else {
                    Log.e("Start", "onFailedToReceiveAd" + finishOnClose);
                    Intent i = new Intent(activity, targetClass);
                    context.startActivity(i);
                    if (finishOnClose.equals("True")) {
                        activity.finish();
                    }
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });
    }

    private static void showStartAppAd() {
        startAppAd.showAd(new AdDisplayListener() {
            @Override
            public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                Log.e("Start", "adHidden");

                // Same close handling as the Facebook dismiss: start a new Facebook load, then
                // navigate according to finishOnClose.
                if (!finishOnClose.equals("Fail")) {

                    active = true;
                    pending = true;
                    adState = "Close";
                    loadFacebookAd();
                    Intent i = new Intent(activity, targetClass);
                    context.startActivity(i);
                    if (finishOnClose.equals("True")) {
                        activity.finish();
                    }

                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }

            @Override
            public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                Log.e("Start", "adDisplayed");
            }

            @Override
            public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {
                Log.e("Start", "adClicked");
            }

            @Override
            public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                Log.e("Start", "adNotDisplayed");
            }
        });
    }

}

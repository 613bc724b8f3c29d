/*
 * Holds app-wide static settings: the ad network and analytics identifiers read by the ad code,
 * and the chosen video path and tool index that screens share. It also opens this app's store
 * listing.
 */
package com.dallezo.hdvideoeditor.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class AdConfig {

    public static String startAppId = "YOUR_STARTAPP_APP_ID";
    public static String bannerPlacementId = "YOUR_FB_BANNER_PLACEMENT_ID";
    public static String interstitialPlacementId = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    public static String nativePlacementId = "YOUR_FB_NATIVE_PLACEMENT_ID";
    public static String extraPlacementId = "YOUR_FB_EXTRA_PLACEMENT_ID";
    public static String facebookAppId = "YOUR_FB_APP_ID";
    public static String analyticsId = "YOUR_ANALYTICS_ID";
    // The video being edited and the editor tool picked for it, handed from screen to screen
    public static String selectedVideoPath = "";
    public static String selectedToolIndex = "";


    
    /**
     * Builds the store address from this app's package name and tries the market: scheme first. If
     * no activity can handle that intent, the catch falls back to the web listing.
     */
    public static void rateApp(Activity activity)
    {
        String appPackageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            // No store app: the store's web page
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }



}

/*
 * Answers whether the device is online by asking the system connectivity service on every call to
 * isConnected. Nothing is cached, so each answer reflects the network as it is at that moment.
 */
package com.dallezo.hdvideoeditor.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Gates each screen's interstitial request: an ad is only requested while the device is online.
 */
public class ConnectivityChecker {

    private Context context;

    public ConnectivityChecker(Context context) {
        this.context = context;
    }

    // True when the active network is connected
    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, and that counts as offline.
        return info != null && info.isConnected();
    }
}

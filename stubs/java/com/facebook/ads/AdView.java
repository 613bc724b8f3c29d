// Stand-in for the Facebook Audience Network SDK: a plain view; it never fills an ad (loads fail, no fill).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {
    private AdListener listener;

    /**
     * placementId and adSize are ignored. The SDK uses them to request the banner.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(this, new AdError("No fill")));
    }
}

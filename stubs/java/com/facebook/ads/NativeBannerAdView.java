// Stand-in for the Facebook Audience Network SDK: renders a plain view; it never fills an ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeBannerAdView {
    public enum Type {
        HEIGHT_120
    }

    /**
     * Returns an empty View and ignores the ad, unlike the SDK, which lays the ad out.
     */
    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type) {
        return new View(context);
    }
}

// Stand-in for the Facebook Audience Network SDK: a plain view; it never fills an ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        // Ignores nativeAd and expandable and draws nothing, unlike the SDK view, which shows the
        // ad's AdChoices icon.
        super(context);
    }
}

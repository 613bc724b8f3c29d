// Stand-in for the StartApp SDK; it never fills an ad, so no instance is ever handed out.
package com.startapp.android.publish.ads.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public interface NativeAdDetails {
    Bitmap getImageBitmap();

    String getTitle();

    String getDescription();

    float getRating();

    void registerViewForInteraction(View view);

    void sendImpression(Context context);
}

// Stand-in for the StartApp SDK: a plain, empty view; it never fills an ad.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.view.View;

public class Banner extends View {
    public Banner(Context context) {
        super(context);
    }
}

// Stand-in for the Facebook SDK: set-up does nothing; no ad is ever filled.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void setApplicationId(String applicationId) {
    }

    public static void sdkInitialize(Context context) {
    }
}

// Stand-in for the Facebook SDK: analytics calls do nothing; no ad is ever filled.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }
}

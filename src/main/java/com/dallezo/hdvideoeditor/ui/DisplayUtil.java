/*
 * Converts dp to pixels and reads the screen size, both from the resources' display metrics.
 */
package com.dallezo.hdvideoeditor.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtil {

    // Rounded to the nearest pixel
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values, e.g. 3 dp at density 1.5 is 4.5,
        // plus 0.5 is 5.0, which gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // The screen's width (x) and height (y) in pixels
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}

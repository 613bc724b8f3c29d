/*
 * Builds a fresh scale-and-fade set for each show or hide, so no set is shared between runs.
 * Passing true to AnimationSet gives both parts a single shared interpolator.
 */
package com.dallezo.hdvideoeditor.ui;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * ExitDialog's animations: it grows and fades in when shown, shrinks and fades out when hidden.
 */
public class AnimationUtil {

    public static AnimationSet createShowAnimation(Context context) {
        AnimationSet set = new AnimationSet(true);
        // Scales from 60% to full size around the view's center, with the pivot at 0.5, 0.5
        // relative to the view itself.
        set.addAnimation(new ScaleAnimation(0.6f, 1f, 0.6f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.setDuration(200);
        return set;
    }

    // Stays at its end state, so the view is not seen again before the dialog is dismissed
    public static AnimationSet createHideAnimation(Context context) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(1f, 0.6f, 1f, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        // Hiding takes 150 ms, against 200 ms for showing.
        set.setDuration(150);
        set.setFillAfter(true);
        return set;
    }
}

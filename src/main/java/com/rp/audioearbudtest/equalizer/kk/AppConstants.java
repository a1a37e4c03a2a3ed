package com.rp.audioearbudtest.equalizer.kk;

import android.app.Activity;

/**
 * Screen transitions: a new screen slides in from the right, a closing one slides out to the
 * right.
 */
public class AppConstants {

    /**
     * Call right after startActivity so the slide applies to the screen being opened.
     */
    public static void overridePendingTransitionEnter(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Call right after finish so the closing screen slides out to the right.
     */
    public static void overridePendingTransitionExit(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}

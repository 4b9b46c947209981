package com.welmelin.fci;

import android.os.Build;

/**
 * In multi-window mode a paused activity is still visible, so Unity is kept playing until the
 * activity stops.
 */
public class MultiWindowCompat {

    private MainActivity activity;
    private boolean forcedResume = false;

    public void onCreate(MainActivity activity) {
        this.activity = activity;
    }

    public void onStart() {}

    public void onResume() {
        forcedResume = false;
    }

    public void onPause() {
        // Multi-window mode exists from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
            activity.forceResumeUnity();
            forcedResume = true;
        }
    }

    public void onStop() {
        if (forcedResume) {
            forcedResume = false;
            activity.forcePauseUnity();
        }
    }

    public void onDestroy() {
        activity = null;
    }
}

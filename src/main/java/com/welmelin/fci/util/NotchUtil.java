package com.welmelin.fci.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

import com.unity3d.player.UnityPlayer;

public class NotchUtil {

    /**
     * 1 when the current activity's window has a display cutout, else 0 (also with no activity,
     * before API 28, or before the window is attached).
     */
    public static int hasDeviceNotch() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null ? 1 : 0;
    }
}

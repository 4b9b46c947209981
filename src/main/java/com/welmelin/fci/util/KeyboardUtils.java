package com.welmelin.fci.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard shows or hides: the keyboard counts as shown when it covers more
 * than KEYBOARD_MIN_DP of the activity's root view, measured against the visible window frame.
 */
public class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final float KEYBOARD_MIN_DP = 200;

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean visible);
    }

    private final View rootView;
    private final SoftKeyboardToggleListener listener;
    private Boolean lastVisible = null;

    private KeyboardUtils(Activity activity, SoftKeyboardToggleListener listener) {
        this.rootView = activity.getWindow().getDecorView();
        this.listener = listener;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public static void addKeyboardToggleListener(Activity activity, SoftKeyboardToggleListener listener) {
        new KeyboardUtils(activity, listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect visibleFrame = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int coveredPx = rootView.getHeight() - visibleFrame.height();
        boolean visible = coveredPx / rootView.getResources().getDisplayMetrics().density > KEYBOARD_MIN_DP;
        // Called back only when the state changes, the first layout included.
        if (lastVisible == null || visible != lastVisible) {
            lastVisible = visible;
            listener.onToggleSoftKeyboard(visible);
        }
    }
}

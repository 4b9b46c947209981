package com.welmelin.fci;

import android.content.Context;
import android.content.Intent;

/**
 * Per-flavor delegate that MainActivity loads by reflection and forwards its lifecycle to. Each
 * method does nothing here, so a delegate overrides only what it needs.
 */
public abstract class IAppDelegater {

    public void onCreate(Context context) {}

    public void onRestart() {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {}

    public void onNewIntent(Intent intent) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    /**
     * Returns true when the delegate consumed the back key.
     */
    public boolean onBackPressed() {
        return false;
    }
}

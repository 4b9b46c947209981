/*
 * Hosts the Unity player and adds crash reporting, purchase wiring, a delegate loaded by
 * reflection, multi-window handling and a notification channel. onCreate points the purchase base
 * at this activity and then looks up a class named AppDelegater in this package. If that class is
 * found, every later lifecycle event, new intent, activity result and back press is passed to it.
 * The multi-window helper gets the same lifecycle events. A keyboard listener moves text cursors
 * to the end, and portrait configuration changes reach Unity as landscape.
 */
package com.welmelin.fci;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.welmelin.fci.notification.NotificationHelper;
import com.welmelin.fci.util.KeyboardUtils;
import com.welmelin.fci.util.SimulatorUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayerActivity;

import iap.iapbase.IAPBase;

import java.lang.reflect.Field;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Stays null when the delegate class is missing or fails to construct or start, and then every
     * forwarding call below is skipped.
     */
    private IAppDelegater m_delegater;
    private MultiWindowCompat multiWindowCompat = new MultiWindowCompat();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d("SPLASH", "MainActivity.onCreate");

        disableShowWhenLocked();

        CrashReport.setAppVersion(getApplicationContext(), NativeInterface.External_GetAppVersion());
        CrashReport.initCrashReport(getApplicationContext());
        if ("tx".equals("gl")) {
            if (SimulatorUtils.isSimulator(getApplicationContext())) {
                CrashReport.closeNativeReport();
                CrashReport.closeCrashReport();
                Log.d("CrashReport", "Bugly has been disabled in this device");
            }
        }

        // The purchase base gets this activity and an IAPHelper listener before the delegate is
        // created, so both are in place when the delegate's onCreate runs.
        IAPBase.Instance().SetCurrentActivity(this);
        IAPBase.Instance().SetListener(new IAPHelper());


        if (m_delegater == null) {
            try {

                // The name is built from this class's package, here com.welmelin.fci.AppDelegater,
                // and newInstance needs a public no-argument constructor.
                Class<?> cls = Class.forName(getClass().getPackage().getName() + ".AppDelegater");
                if (cls != null) {
                    m_delegater = (IAppDelegater) cls.newInstance();
                    if (m_delegater != null) {
                        m_delegater.onCreate(this);
                    }
                }

            } catch (Exception e) {
                // Any failure, including an exception thrown inside the delegate's own onCreate,
                // leaves the activity running without a delegate.
                m_delegater = null;
            }
        }

        this.fixEditTextCursor();

        // Multi Window
        multiWindowCompat.onCreate(this);

        // notification 設定
        initNotificationChannel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (m_delegater != null) {
            m_delegater.onRestart();
        }
    }

    @Override
    protected void onResume() {

        Log.d("probe", "MainActivity.onResume begin :" + this);

        super.onResume();

        if (m_delegater != null) {
            m_delegater.onResume();
        }

        // Multi Window
        multiWindowCompat.onResume();

        // 清除狀態列的 Notification Item
        NotificationHelper.clearCurrentNotification(this);

        Log.d("probe", "MainActivity.onResume end");
    }

    @Override
    protected void onPause() {
        Log.d("probe", "MainActivity.onPause begin:" + this);

        try {
            // An exception from the base pause is logged and swallowed, so the delegate and the
            // multi-window helper are still paused.
            super.onPause();
        } catch (Exception e) {
            Log.e("Exception", "MainActivity.onPause", e);
        }

        if (m_delegater != null) {
            m_delegater.onPause();
        }

        // Multi Window
        multiWindowCompat.onPause();

        Log.d("probe", "MainActivity.onPause end");
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (m_delegater != null) {
            m_delegater.onStart();
        }

        // Multi Window
        multiWindowCompat.onStart();
    }

    @Override
    protected  void onStop() {

        // Multi Window
        multiWindowCompat.onStop();

        super.onStop();

        if (m_delegater != null) {
            m_delegater.onStop();
        }
    }

    @Override
    protected void onDestroy() {

        // Multi Window
        multiWindowCompat.onDestroy();

        super.onDestroy();

        if (m_delegater != null) {
            m_delegater.onDestroy();
        }
    }

    @Override
    protected  void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (m_delegater != null) {
            m_delegater.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (m_delegater != null) {
            m_delegater.onActivityResult(requestCode, resultCode, data);
        }

        // The purchase base sees every result after the delegate, whatever the request code.
        IAPBase.Instance().OnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // A delegate that returns true consumes the back press, and the default handling is
        // skipped.
        if (m_delegater != null && m_delegater.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    /**
     * 修正EditText光標(Cursor)問題
     */
    private void fixEditTextCursor() {
        KeyboardUtils.addKeyboardToggleListener(this, new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean visible) {
                // Runs only when the keyboard opens; closing it does nothing.
                if (!visible)   return;
                try {
                    // Reads a private field of the player by reflection and casts its value to a
                    // Dialog. If the field is absent, has another type or is null, the exception
                    // is swallowed and the cursors stay where they are.
                    Class clazz = Class.forName("com.unity3d.player.UnityPlayer");
                    Field dialogField = clazz.getDeclaredField("b");
                    dialogField.setAccessible(true);
                    Dialog dialog = (Dialog) dialogField.get(MainActivity.this.mUnityPlayer);
                    travelFixEditText(dialog.getWindow().getDecorView());
                } catch (Exception e) {}
            }
        });
    }

    private void travelFixEditText(View roots) {
        // Walks the view tree depth first. Every EditText found gets its selection set to the end
        // of its text, so the text "abc" puts the cursor at index 3.
        if (roots instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)roots).getChildCount(); i++) {
                travelFixEditText(((ViewGroup)roots).getChildAt(i));
            }
        } else if (roots instanceof EditText) {
            final EditText editText = (EditText) roots;
            editText.setSelection(editText.getText().length()); //设置光标始终在最后一位
        }
    }

   public void forceResumeUnity() {
       // Simulates regained window focus and then resumes the player directly, without the
       // delegate or multi-window hooks that onResume runs.
       this.onWindowFocusChanged(true);
       this.mUnityPlayer.resume();
   }

   public void forcePauseUnity() {
        // Only the base class pause runs; unlike onPause, the delegate and the multi-window helper
        // are not paused.
        super.onPause();
   }

    private void disableShowWhenLocked() {
        // Up to API 26 the window flag is cleared; from API 27 setShowWhenLocked(false) is used.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            setShowWhenLocked(false);
        }
    }

    /**
     * 直向設定一律改為橫向
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Portrait becomes landscape. The passed Configuration is changed in place
        // before Unity sees it.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * 設定 Notification Channel 供Android 8以上使用
     */
    private void initNotificationChannel() {
        // Channels exist only from API 26, so older devices skip this. Each onCreate registers the
        // same id "Game" again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "Game";
            CharSequence name = "fci";
            String description = "Game Notification";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
            notificationChannel.setDescription(description);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(notificationChannel);
        }
    }
}

/*
 * Checks for the external-storage write permission before starting the app, then opens
 * MainActivity. On API 23 and later, onCreate picks one of three paths. It uses the current grant,
 * the rationale flag, and a "launched" flag kept in this activity's preferences. The paths are an
 * exit-only dialog, an explanation dialog that leads to the system request, or a direct start.
 * onRequestPermissionsResult carries the request on and gives one more explanation; after that, a
 * denial ends in the exit dialog. hasHandledPermission records that this second round has been
 * shown. Below API 23 there is no runtime check, so it goes straight on.
 */
package com.welmelin.fci;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.util.Arrays;

public class SplashActivity extends Activity {

    /**
     * Request code that both request calls pass and that onRequestPermissionsResult matches;
     * results with any other code are ignored.
     */
    static final int REQUEST_PERMISSION_ID = 10000;
    /**
     * Key in this activity's private preferences; a stored value of 1 means the splash ran before.
     */
    static final String PREF_LAUNCHED = "PREF_LAUNCHED";
    /**
     * A plain field that is not saved in instance state, so it starts false again if the activity
     * is recreated.
     */
    boolean hasHandledPermission = false;

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Black backdrop while a dialog is up or MainActivity is starting.
        getWindow().getDecorView().setBackgroundResource(android.R.color.black);

        // checkSelfPermission and the runtime grant model exist only from API 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Read before either path calls markLaunched, so it reflects earlier runs only.
            boolean launched = hasLaunched();

            Log.d("UJOY", "shouldShow = " + shouldShow + "，hasPermission=" + hasPermission + ", launched=" + launched);

            // Still not granted although an earlier run already asked: this is treated as a final
            // denial, and only exit is offered, with no new request.
            if(hasPermission!=PackageManager.PERMISSION_GRANTED&&launched){
                new AlertDialog.Builder(this)
                        .setTitle(R.string.permission_deny_dialog_title)
                        .setMessage(R.string.permission_denyforever_dialog_message)
                        .setPositiveButton(R.string.permission_exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("UJOY", "Splash.shouldShowRequestPermissionRationale.setPositiveButton exit");
                                finish();
                                // finish closes the splash, and moveTaskToBack(true) then sends
                                // the whole task to the background.
                                moveTaskToBack(true);
                            }
                        }).setCancelable(false).show();
                return;
            }else if(hasPermission!=PackageManager.PERMISSION_GRANTED&&!launched||shouldShow) {
                // Posting to the decor view queues the dialog on the UI thread, to run after
                // onCreate returns.
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(SplashActivity.this)
                                .setTitle(R.string.permissiondialog_title)
                                .setMessage(R.string.permissiondialog_message)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("UJOY", "Splash.setPositiveButton onClick");
                                    }
                                }).setCancelable(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Log.d("UJOY", "Splash.setPositiveButton onClick");
                                ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_ID);
                            }
                        }).show();
                        Log.d("UJOY", "Splash.onCreate show dialog");
                    }
                });
                Log.d("UJOY", "Splash.onCreate post dialog");
                // Written now, so a restart before the grant lands in the exit-only branch above.
                markLaunched();
                return;
            }
        }
        // Reached below API 23, or when the permission is granted and no rationale is pending.
        markLaunched();
        startMainActivity();
        Log.d("UJOY", "Splash.onCreate end");
    }

    /**
     * finish drops the splash from the back stack, so Back in MainActivity does not return here.
     */
    private void startMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
        Log.d("UJOY", "Splash.startMainActivity end");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("UJOY", "SplashActivity.onRequestPermissionsResult:" + requestCode + " grantResults=" + Arrays.toString(grantResults));
        switch (requestCode) {
            case REQUEST_PERMISSION_ID: {
                // An empty result array, as for an interrupted request, counts as a denial.
                boolean granted = grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED;
                // True only after the second explanation has been shown and the request repeated.
                if (hasHandledPermission) {
                    // 因为已经给用户解释过一次了，所以这里只处理授权成功的情况，不成功就退出
                    Log.d("UJOY", "onRequestPermissionsResult hasHandledPermission quick return: isGranted?" + granted);
                    if (granted) {
                        startMainActivity();
                    } else {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.permission_deny_dialog_title)
                                .setMessage(R.string.permission_denyforever_dialog_message)
                                .setPositiveButton(R.string.permission_exit, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("UJOY", "Splash.shouldShowRequestPermissionRationale.setPositiveButton exit");
                                        finish();
                                        moveTaskToBack(true);
                                    }
                                }).setCancelable(false).show();
                    }
                    return;
                }
                if (granted) {
                    startMainActivity();
                } else {
                    // After a denial this is true while the system can still prompt, and false
                    // once it will not.
                    boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (shouldShow) { //下次deny为禁止，这里再给用户解释一次
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.permission_deny_dialog_title)
                                .setMessage(R.string.permission_deny_dialog_message)
                                .setPositiveButton(R.string.permission_ask_again, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_ID);
                                        Log.d("UJOY", "Splash.shouldShowRequestPermissionRationale.setPositiveButton onClick");
                                    }
                                }).setCancelable(false).show();
                        // Set after the dialog is shown, so the result of the repeated request
                        // takes the early-return branch above.
                        hasHandledPermission = true;
                    } else {
                        // Denied and no longer promptable: the app still goes on to MainActivity
                        // without the permission.
                        startMainActivity();
                    }
                }
            }
            break;
            default: {
            }
            break;
        }
    }

    /**
     * getPreferences uses a file private to this activity; apply writes to disk asynchronously,
     * but the in-memory value is visible at once.
     */
    private void markLaunched() {
        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_LAUNCHED, 1);
        editor.apply();
    }

    private boolean hasLaunched() {
        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        // A missing key defaults to 0, which reads as never launched.
        int pref = preferences.getInt(PREF_LAUNCHED, 0);
        return pref==1;
    }
}

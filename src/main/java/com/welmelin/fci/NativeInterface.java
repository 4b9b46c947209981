/*
 * Static entry points for the Unity side, each either returning a value or starting work on the
 * Android side. Most of them read UnityPlayer.currentActivity and fall back to null, false, 0,
 * "error-java" or an empty string when it is not set. Results that arrive later go back to Unity
 * through UnitySendMessage to the object named by unityNativeInterface. They arrive either as a
 * BroadcastEvent name or, through callback, as a JSON payload to OnSinglePayload.
 */
package com.welmelin.fci;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.welmelin.fci.notification.NotificationHelper;
import com.welmelin.fci.notification.NotificationMessage;
import com.welmelin.fci.util.ImageHelper;
import com.welmelin.fci.util.NotchUtil;
import com.welmelin.fci.util.PerformanceUtil;
import com.welmelin.fci.util.SimulatorUtils;
import com.unity3d.player.UnityPlayer;

import iap.iapbase.IAPBase;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeInterface {

    /**
     * Names the Unity object that every UnitySendMessage here targets, so the name must match on
     * both sides for messages to arrive.
     */
    private static final String unityNativeInterface = "(Singleton)_NativeInterface";

    public static String External_SecureDataPath() {

        Activity activity = UnityPlayer.currentActivity;

        if (activity != null) {
            // Returns the app's private files directory, or null while no activity is set.
            return activity.getFilesDir().getPath();
        }

        return null;
    }

    public static boolean External_DoesAssetExist(String filename) {

        // Paths inside the APK are split at "!/assets/" and opened through the asset manager, so
        // "x.apk!/assets/ui/a.bundle" opens "ui/a.bundle". pos must be above 0, so a string that
        // starts with the marker is treated as a plain file path.
        int pos = filename.indexOf("!/assets/");
        if (pos > 0) {
            InputStream inputStream = null;
            try {
                String assetFilename = filename.substring(pos + "!/assets/".length());
                // A null currentActivity throws here and, like a missing asset, yields false.
                inputStream = UnityPlayer.currentActivity.getAssets().open(assetFilename);
                if (inputStream == null) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
            // The stream was opened only to prove that the asset exists, so a failure to close it
            // does not change the result.
            try {
                inputStream.close();
            } catch(Exception e) {
            }
            return true;
        }

        try {
            File file = new File(filename);
            // A plain path counts only when it names an existing file, not a directory.
            if (file.exists() && !file.isDirectory()) {
                return true;
            }
        } catch(Exception e) {
        }
        return false;
    }

    public static String External_GetAppVersion() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return null;
        }

        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // Joins the version name and code with a dot, so name "1.0.9" and code 97886 give
            // "1.0.9.97886". The English locale keeps the digits ASCII.
            return String.format(Locale.ENGLISH, "%s.%d", pInfo.versionName, pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String External_GetPackageMeta() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return "error-java";
        }

        return activity.getString(R.string.package_meta);
    }

    public static double External_GetPerformanceScore() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            return PerformanceUtil.calculatePerformanceScore(activity);
        }
        return 0.0;
    }

    /* 取得設備記憶體數量 */
    public static long External_GetDeviceMemory() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            return PerformanceUtil.getTotalMemory(activity);
        }
        return 0;
    }

    public static String External_GetModel() {
        return Build.MODEL;
    }

    /* 是否是瀏海螢幕 */
    public static int External_GetNotch() {
        return NotchUtil.hasDeviceNotch();
    }

    public static void External_SaveToAlbum(String imagePath, final String successEvent, final String failureEvent) {

        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }

        // ImageHelper holds this callback, which is set before the save starts, and a later call
        // replaces it with its own event names. Each outcome is sent to Unity as a BroadcastEvent
        // carrying the matching event name.
        ImageHelper.setCallback(new ImageHelper.Callback() {
            @Override
            public void onSuccess() {
                UnityPlayer.UnitySendMessage(unityNativeInterface, "BroadcastEvent", successEvent);
            }

            @Override
            public void onFailure(String message) {
                UnityPlayer.UnitySendMessage(unityNativeInterface, "BroadcastEvent", failureEvent);
            }
        });

        ImageHelper.shareToSystemAlbum(activity, imagePath);
    }

    public static void External_ReportWorldId(String worldId) { IAPBase.Instance().setWorldId(worldId); }

    public static void External_ReportResetGame() {}

    /* Detect current device is run on simulator */
    public static boolean External_IsInSimulator() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return false;
        }
        return SimulatorUtils.isSimulator(activity);
    }

    /* Add local notification */
    public static void External_AddLocalNotification(String encodeMsg) {
        try {
            Activity currentActivity = UnityPlayer.currentActivity;
            if (currentActivity == null) {
                return;
            }
            // Building the message from the string and adding it share one try, so any exception
            // is printed and the notification is not added.
            NotificationMessage notificationMessage = new NotificationMessage(encodeMsg);
            NotificationHelper.addLocalNotification(currentActivity, notificationMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Clear current shown local notification manually */
    public static void External_ClearCurrentShownNotification() {
        try {
            Activity currentActivity = UnityPlayer.currentActivity;
            if (currentActivity == null) {
                return;
            }
            NotificationHelper.clearCurrentNotification(currentActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Clear local notification for specific id item. */
    public static void External_ClearNotification(int notificationId) {
        try {
            Activity currentActivity = UnityPlayer.currentActivity;
            if (currentActivity == null) {
                return;
            }
            NotificationHelper.clearLocalNotification(currentActivity, notificationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /* Clear all notifications */
    public static void External_ClearLocalNotifications() {
        try {
            Activity currentActivity = UnityPlayer.currentActivity;
            if (currentActivity == null) {
                return;
            }
            NotificationHelper.clearLocalNotifications(currentActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 取得 User 手機地區 */
    public static String External_GetLocaleCountryCode() {
        // Stays empty when no activity is set or the lookup throws. From API 24 the first locale
        // of the list is used, so a zh-TW device gives "TW".
        String localeCountryCode = "";
        Activity currentActivity = UnityPlayer.currentActivity;
        if (currentActivity != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    localeCountryCode = currentActivity.getResources().getConfiguration().getLocales().get(0).getCountry();
                } else {
                    localeCountryCode = currentActivity.getResources().getConfiguration().locale.getCountry();
                }
            } catch (Exception e) { }
        }

        return localeCountryCode;
    }

    /* 取得 手機 剩餘的儲存空間 */
    public static long External_GetAvailableStorageSize() {

        // Free space on the data partition is block size times available blocks, for example 4096
        // × 1,000,000 = 4,096,000,000 bytes. Both values are long, so large disks do not overflow
        // an int.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSizeLong();
        long availableBlock = statFs.getAvailableBlocksLong();
        long availableStorage = blockSize * availableBlock;

        return availableStorage;
    }

    /**
     * 主動呼叫Unity，用來與unity互動使用。
     *
     * @param broadcastName
     *            broadcastName
     * @param api
     *            api
     * @param error
     *            error code
     * @param result
     *            result string
     */
    public static void callback(String broadcastName, String api, int error, String result) {
        callback(broadcastName, api, error, result, null);
    }

    public static void callback(String broadcastName, String api, int error, String result, Map<String,String> extWith) {
        JSONObject obj;
        if (extWith != null ) {
            // Extra entries form the base of the inner object, and an extra named error, result or
            // __api is overwritten by the fixed fields below.
            obj = new JSONObject(extWith);
        } else {
            obj = new JSONObject();
        }
        Log.d("probe", "callback:" + broadcastName + ",api=" + api);

        try {
            // error is sent as a string, not a number. For example, callback("Pay", "buy", 0,
            // "ok") yields an inner object with error "0", result "ok" and __api "buy".
            obj.put("error", Integer.toString(error));
            obj.put("result", result);
            obj.put("__api", api);

            JSONObject result_obj = new JSONObject();
            result_obj.put("__boardcastName", broadcastName);
            // The inner object is nested under jsonString as a serialized string, not as an
            // object, next to the broadcast name.
            result_obj.put("jsonString", obj.toString());
            UnityPlayer.UnitySendMessage(unityNativeInterface, "OnSinglePayload", result_obj.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

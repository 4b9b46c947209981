package com.welmelin.fci.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Schedules local notifications through AlarmManager and keeps the ids of scheduled alarms as a
 * JSON array string in the default SharedPreferences under KEY_NOTIFICATION_IDS, so they can be
 * cancelled later by id or all at once.
 */
public class NotificationHelper {
    /**
     * Set on both the scheduling intent and the cancelling intent; the action is part of the
     * intent identity that PendingIntent matching compares.
     */
    public static final String NotificationHelperAction = "com.welmelin.fcigl.Notification.Now";
    public static final String KEY_NOTIFICATION_IDS = "KEY_NOTIFICATION_IDS";

    /**
     * Saves newly created notification id to the persisted saved list of current notification ids.
     *
     * @param context a non-null context reference.
     * @param notificationId id of the notification to store.
     * @throws JSONException if the persisted list cannot be parsed.
     */
    private static void saveNewNotificationId(Context context, int notificationId) throws JSONException {
        JSONArray saved = loadNotificationIds(context);

        int i = 0;
        // loop through each id and check if already saved
        for (; i < saved.length(); i++) {
            if (saved.getInt(i) == notificationId) {
                break;
            }
        }

        // if id not found, add to the list
        if (i == saved.length()) {
            // i equals the length only when the loop ended without a match, so each id is stored
            // once: [3,7] plus 7 stays [3,7], plus 9 becomes [3,9] with 9 appended as [3,7,9].
            saved.put(notificationId);
            saveNotificationIds(context, saved);
        }
    }

    /**
     * Removes the notification with provided notification id from the persisted saved list of current
     * notification ids.
     *
     * @param context a non-null context reference.
     * @param notificationId id of the notification to be removed.
     * @throws JSONException if the persisted list cannot be parsed.
     */
    static void removeNotificationId(Context context, int notificationId) throws JSONException {
        // Stops at the first match; saveNewNotificationId keeps ids unique, so there is at most
        // one.
        JSONArray saved = loadNotificationIds(context);

        // loop through each id and look for a match
        for (int i = 0; i < saved.length(); i++) {
            if (saved.getInt(i) == notificationId) {

                // remove notification from array
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // JSONArray.remove exists only from API 19 (KitKat).
                    saved.remove(i);
                }

                // save array in persisted settings
                saveNotificationIds(context, saved);
                break;
            }
        }
    }

    /**
     * Saves the list of current notification ids to persisted settings.
     *
     * @param context a non-null context reference.
     * @param arr array of notification ids
     */
    private static void saveNotificationIds(Context context, JSONArray arr) {
        SharedPreferences defSettings = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = defSettings.edit();
        // The whole list is stored as one JSON text; apply updates memory at once and writes to
        // disk in the background.
        editor.putString(KEY_NOTIFICATION_IDS, arr.toString());
        editor.apply();
    }

    /**
     * Returns persisted saved list of current notification ids.
     *
     * @param context a non-null context reference.
     * @return the saved notification ids, empty if none were saved.
     * @throws JSONException if the persisted list cannot be parsed.
     */
    private static JSONArray loadNotificationIds(Context context) throws JSONException {
        SharedPreferences defSettings = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

        // The "[]" default gives an empty array on first run; a JSONException means the stored
        // text itself is not a JSON array.
        String json = defSettings.getString(KEY_NOTIFICATION_IDS, "[]");
        return new JSONArray(json);
    }

    /**
     * Adds a local notification.
     *
     * @param context a non-null context reference.
     * @param msg notification message object.
     */
    public static void addLocalNotification(Context context, NotificationMessage msg) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, NotificationReceiver.class);
        // The receiver reads these extra keys back, so names must stay in step with
        // NotificationReceiver.
        intent.putExtra("title", msg.title);
        intent.putExtra("id", msg.id);
        intent.putExtra("msg", msg.message);
        intent.putExtra("number", msg.number);

        //full json, read by the receiver when the title extra is empty
        intent.setClipData(ClipData.newPlainText("title", msg.original));
        // Unlike extras, the data URI takes part in intent identity when PendingIntents are
        // matched.
        intent.setData(Uri.parse("file://Patch"));

        intent.setAction(NotificationHelperAction);
        // The request code msg.id keeps alarms with different ids apart; with flags 0 an existing
        // matching PendingIntent is returned with its original extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, msg.id, intent, 0);
        // RTC takes wall-clock milliseconds since the epoch and does not wake the device; a
        // fireDate already past, such as 0, fires at once. A new set with the same PendingIntent
        // replaces the earlier alarm.
        am.set(AlarmManager.RTC, msg.fireDate, pendingIntent);

        //keep the notification id to local
        try {
            // The alarm is already scheduled here, so a parse failure only loses the saved id.
            saveNewNotificationId(context, msg.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void clearCurrentNotification(Context context) {
        NotificationManager mNotifMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes notifications already shown by this app; scheduled alarms are not touched.
        mNotifMgr.cancelAll();
    }

    public static void clearLocalNotification(Context context, int id) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setData(Uri.parse("file://Patch"));
        intent.setAction(NotificationHelperAction);
        // The request code, data URI and action must equal those used when scheduling for this to
        // match that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            am.cancel(pendingIntent);

            //remove the id from local
            removeNotificationId(context, id);
        } catch (Exception ex) {
            Log.e("Notification", "AlarmManager update was not canceled. ", ex);
        }
    }

    public static void clearLocalNotifications(Context context) throws JSONException {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        //clear local scheduled notifications
        int id = 0;
        JSONArray saved = loadNotificationIds(context);
        // Walks backwards so removing index i never shifts entries not yet visited: [3,7,9] is
        // cleared as 9, 7, then 3.
        for (int i = saved.length() - 1; i >= 0; i--) {
            try {
                // A non-Integer entry throws here and is skipped, but it is still removed below.
                id = (int) (saved.get(i));
                clearLocalNotification(context, id);
            } catch (Exception ex) {
                // skip ids that cannot be cleared
            }

            // remove notification from array
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                saved.remove(i);
            }
        }
        // Written last, so it overrides the per-id writes made inside clearLocalNotification.
        saveNotificationIds(context, saved);
    }
}

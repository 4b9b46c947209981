/*
 * Turns a fired alarm broadcast into a visible system notification that reopens MainActivity when
 * tapped, then drops the id from the helper's persisted list of pending ids. Title and text come
 * from the intent extras, or from the JSON carried in the intent's clip data when the title extra
 * is empty. Any failure while building or posting is caught and printed, so onReceive never
 * throws.
 */
package com.welmelin.fci.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.welmelin.fci.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("probe", "NotificationReceiver onReceive");
        if (intent == null) return;
        try {
            final NotificationManager mNotifMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final Intent gameIntent = new Intent(context.getApplicationContext(), MainActivity.class);
            // Looks up the app_icon drawable by name; getIdentifier returns 0 if no such resource
            // exists.
            final int iconResId = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());
            Notification.Builder builder = new Notification.Builder(context);
            if(!TextUtils.isEmpty(intent.getStringExtra("title"))) {
                builder.setContentTitle(intent.getStringExtra("title"));
                builder.setContentText(intent.getStringExtra("msg"));
            }else{
                String jsonMessage = intent.getClipData().getItemAt(0).getText().toString();

                JSONObject jsonObject = new JSONObject(jsonMessage);
                builder.setContentTitle(jsonObject.optString("title", ""));
                builder.setContentText(jsonObject.optString("message", ""));
            }

            builder.setAutoCancel(true);
            builder.setSmallIcon(iconResId);

            // Channel ids apply only from Android O onward, so older versions skip this call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("Game");
            }
            builder.setNumber(intent.getIntExtra("number", 1));

            gameIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every posted notification share one
            // content PendingIntent, and each call refreshes it.
            PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, gameIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            // This id is the same one the alarm used as its request code, so a later notification
            // with an equal id replaces this one rather than adding another.
            mNotifMgr.notify(intent.getIntExtra("id", 0), builder.build());

            Log.d("probe", "NotificationReceiver onReceive done");

            try {
                //remove notification id from local
                NotificationHelper.removeNotificationId(context, intent.getIntExtra("id", 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

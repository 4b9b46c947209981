/*
 * Drives local notifications through the static NativeInterface entry points and checks the
 * results through Robolectric shadows of AlarmManager and NotificationManager, and through the id
 * list kept in the default shared preferences. Each test first sets up MainActivity into main,
 * which the helpers use as their Context, so setup must come before any add or helper call. A
 * firing is simulated by taking the saved Intent from the next scheduled alarm's PendingIntent and
 * passing it straight to NotificationReceiver.onReceive.
 */
package com.welmelin.fci.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.welmelin.fci.MainActivity;
import com.welmelin.fci.NativeInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local notifications: scheduled, fired, cleared, with their kept ids. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    private MainActivity main;

    private ShadowAlarmManager alarms() {
        return shadowOf(main.getSystemService(AlarmManager.class));
    }

    private ShadowNotificationManager shown() {
        return shadowOf(main.getSystemService(NotificationManager.class));
    }

    /**
     * The kept ids are stored as a JSON array string, and "[]" stands for an empty or
     * never-written list.
     */
    private String keptIds() {
        return PreferenceManager.getDefaultSharedPreferences(main).getString(NotificationHelper.KEY_NOTIFICATION_IDS, "[]");
    }

    private static void add(int id, String title) {
        // One hour ahead (3,600,000 ms), so every fire date lies in the future when it is
        // scheduled.
        long fireDate = System.currentTimeMillis() + 3_600_000;
        // The title is pasted into the JSON unescaped, so test titles must hold no quote or
        // backslash.
        NativeInterface.External_AddLocalNotification("{\"id\":" + id + ",\"title\":\"" + title
                + "\",\"message\":\"Your crops are ready\",\"number\":2,\"fireDate\":" + fireDate + "}");
    }

    @Test
    public void addedNotificationFiresOnceAndDropsItsId() {
        main = Robolectric.setupActivity(MainActivity.class);
        add(7, "Harvest");
        // A second add with the same id replaces the first rather than stacking, so there is still
        // one alarm and 7 is kept once.
        add(7, "Harvest");
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals("[7]", keptIds());

        // The shadow returns the Intent wrapped in the alarm's PendingIntent, which is what the
        // receiver would get when the alarm fires.
        Intent fired = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        new NotificationReceiver().onReceive(main, fired);

        Notification notification = shown().getNotification(7);
        assertEquals("Harvest", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your crops are ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Game", notification.getChannelId());
        // Showing the notification drops its id from the kept list.
        assertEquals("[]", keptIds());
    }

    @Test
    public void clearedNotificationsAreNoLongerScheduledOrShown() {
        main = Robolectric.setupActivity(MainActivity.class);
        add(3, "A");
        add(7, "B");
        add(9, "C");

        // Only id 7 goes, and the remaining ids keep the order in which they were added: [3,9].
        NativeInterface.External_ClearNotification(7);
        assertEquals(2, alarms().getScheduledAlarms().size());
        assertEquals("[3,9]", keptIds());

        new NotificationReceiver().onReceive(main, shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent());
        NativeInterface.External_ClearCurrentShownNotification();
        // Clears the notification that the receiver just posted.
        assertEquals(0, shown().size());
        assertEquals(1, alarms().getScheduledAlarms().size());

        add(11, "D");
        // Cancels every remaining alarm, including id 11 added after the earlier clears, and
        // empties the list.
        NativeInterface.External_ClearLocalNotifications();
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertEquals("[]", keptIds());
    }

    /**
     * Builds a receiver Intent with no title extra, whose payload travels only as ClipData text
     * labelled "title".
     */
    private static Intent withClip(int id, String json) {
        Intent intent = new Intent().putExtra("id", id);
        intent.setClipData(ClipData.newPlainText("title", json));
        return intent;
    }

    @Test
    public void receiverReadsTheClipJsonWhenTheTitleIsEmpty() {
        main = Robolectric.setupActivity(MainActivity.class);
        // With no title extra, the receiver parses the clip JSON to get the title and message.
        new NotificationReceiver().onReceive(main, withClip(4, "{\"id\":4,\"title\":\"From clip\",\"message\":\"Body\"}"));
        assertEquals("From clip", shown().getNotification(4).extras.getString(Notification.EXTRA_TITLE));

        // Clip text that is not JSON posts nothing, and no exception escapes onReceive.
        new NotificationReceiver().onReceive(main, withClip(5, "not json"));
        assertNull(shown().getNotification(5));
    }
}

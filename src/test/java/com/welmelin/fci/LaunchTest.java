/*
 * Runs the launch once with storage permission already granted and follows it across both
 * activities. SplashActivity must start MainActivity and finish itself. The MainActivity built
 * from that same intent must become UnityPlayer.currentActivity, create the "Game" notification
 * channel and log a successful UCloud registration.
 */
package com.welmelin.fci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The app's start: ActApplication, the launcher SplashActivity, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void grantedPermissionStartsMainActivityThroughAppDelegater() {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission granted before setup, the splash is expected to show no dialog, so
        // its first started activity is MainActivity.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building MainActivity from the splash's own intent starts it with exactly what the
        // launch passed on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertSame(main, UnityPlayer.currentActivity);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("Game"));
        // Registration is the first UCloud log line, so index 0 holds its result.
        assertEquals("onRegister:REGISTER_SUCCESS", ShadowLog.getLogsForTag("UCloud").get(0).msg);
    }
}

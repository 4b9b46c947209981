/*
 * Drives SplashActivity's storage-permission flow with the permission never granted. It calls
 * onRequestPermissionsResult directly and reads each dialog from ShadowAlertDialog. The first run
 * explains, then requests on a click. A denial with rationale asks again and a second denial ends
 * at the exit dialog, while a denial without rationale goes on to MainActivity. A later launch
 * offers only exit. The helpers idle the main looper before reading a dialog and after each click,
 * so work posted by the activity has run.
 */
package com.welmelin.fci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each branch of the storage-permission flow when the permission is not granted. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Sets, through the package manager's shadow, what shouldShowRequestPermissionRationale
     * answers for the storage permission.
     */
    private static void rationale(boolean show) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(STORAGE, show);
    }

    /** The latest dialog, checked to show the message with that id. */
    private static AlertDialog shows(int messageId) {
        // Idles first so a dialog shown from posted work exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(messageId), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /** The exit-only dialog is shown, and its button finishes the activity. */
    private static void exits(SplashActivity splash) {
        AlertDialog exit = shows(R.string.permission_denyforever_dialog_message);
        // Showing the exit dialog must not finish the activity; only its button does.
        assertFalse(splash.isFinishing());
        click(exit);
        assertTrue(splash.isFinishing());
    }

    private static void click(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void deny(SplashActivity splash) {
        // Feeds the result callback one denied storage grant, as the system would after a refusal.
        splash.onRequestPermissionsResult(SplashActivity.REQUEST_PERMISSION_ID, new String[]{STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
    }

    /** Whether the activity started MainActivity (a permission request starts an activity too). */
    private static boolean startedMain(SplashActivity splash) {
        // Drains the started-activity queue one intent at a time and skips intents with no
        // component, such as a permission request. Because the queue is consumed, a second call
        // sees only starts made after the first.
        for (android.content.Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstRunExplainsThenRequestsEvenAfterRotation() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog dialog = shows(R.string.permissiondialog_message);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // After the configuration change, the latest dialog must still be the very same object,
        // and no permission may have been requested yet.
        assertSame(dialog, ShadowAlertDialog.getLatestDialog());
        SplashActivity splash = controller.get();
        assertNull(shadowOf(splash).getLastRequestedPermission());

        // Only the dialog's button requests the storage permission, and MainActivity must not
        // start while that request is open.
        click(dialog);
        assertEquals(STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(startedMain(splash));
    }

    @Test
    public void denialWithRationaleAsksAgainAndSecondDenialExits() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // With rationale shown, a denial opens the deny dialog, whose button repeats the request
        // with REQUEST_PERMISSION_ID.
        rationale(true);
        deny(splash);
        click(shows(R.string.permission_deny_dialog_message));
        assertEquals(SplashActivity.REQUEST_PERMISSION_ID, shadowOf(splash).getLastRequestedPermission().requestCode);

        // Still with rationale, a second denial leads to the exit dialog instead of a third
        // request.
        deny(splash);
        exits(splash);
        assertFalse(startedMain(splash));
    }

    @Test
    public void denialWithoutRationaleStartsMainActivity() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Without rationale, a denial goes straight on to MainActivity.
        rationale(false);
        deny(splash);
        assertTrue(startedMain(splash));

        // An interrupted request delivers empty arrays.
        splash.onRequestPermissionsResult(SplashActivity.REQUEST_PERMISSION_ID, new String[0], new int[0]);
        // startedMain already consumed the earlier start, so this true comes from the empty-array
        // call alone.
        assertTrue(startedMain(splash));
    }

    @Test
    public void laterRunWithoutPermissionOnlyOffersExit() {
        // A first launch runs before the one under test, so the second launch counts as a later
        // run without the permission.
        Robolectric.setupActivity(SplashActivity.class);
        SplashActivity second = Robolectric.setupActivity(SplashActivity.class);
        exits(second);
        assertNull(shadowOf(second).getLastRequestedPermission());
    }
}

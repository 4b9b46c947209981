/*
 * Starts MainActivity through Robolectric's ActivityController and judges it by its effects. These
 * are Unity messages read back with UnityMessages, UCloud log lines, notification state, the
 * finishing flag and the input cursor. Each test starts from a fully set-up activity, then steps
 * through lifecycle calls in order. Order matters, because several checks read only the newest log
 * line and earlier steps have already logged.
 */
package com.welmelin.fci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ucloud.library.netanalysis.UmqaClient;
import com.ucloud.library.netanalysis.utils.UCConfig;
import com.unity3d.player.UnityPlayer;

import iap.iapbase.IAPBase;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The Unity host: start, lifecycle forwarding, configuration, multi-window and keyboard. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup runs create, start, postCreate, resume and visible, so the activity comes back resumed
     * with its views attached and laid out.
     */
    private static ActivityController<MainActivity> start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void startSetsUpReportingIapDeeplinkAndUCloud() throws Exception {
        // A VIEW intent with a data URI at launch must reach Unity as a Deeplink/OnReported
        // payload whose result is the URI and whose from is onCreate.
        MainActivity main = start(new Intent(Intent.ACTION_VIEW, Uri.parse("fci://open?gift=1"))).get();

        JSONObject deeplink = UnityMessages.lastPayload("Deeplink/OnReported");
        assertEquals("fci://open?gift=1", deeplink.getString("result"));
        assertEquals("onCreate", deeplink.getString("from"));

        // The UCloud callbacks log under the UCloud tag in call order: registration first, then a
        // network status change.
        List<ShadowLog.LogItem> ucloud = ShadowLog.getLogsForTag("UCloud");
        assertEquals("onRegister:REGISTER_SUCCESS", ucloud.get(0).msg);
        assertTrue(ucloud.get(1).msg.startsWith("onNetworkStatusChanged:UCNetworkInfo{"));

        // The IAP listener and the "gl" channel hand a purchase result on to Unity.
        NativeInterface.External_ReportWorldId("world-7");
        // A purchase result with no data intent is expected to come back as ERROR_NOT_PAID,
        // carrying the world id reported just before.
        main.onActivityResult(IAPBase.PURCHASE_REQUEST_CODE, Activity.RESULT_OK, null);
        JSONObject purchase = UnityMessages.lastPayload("IAP/OnPurchase");
        // The payload holds every value as a string, so the numeric error code is compared through
        // Integer.toString.
        assertEquals(Integer.toString(IAPBase.ERROR_NOT_PAID), purchase.getString("error"));
        assertEquals("purchase", purchase.getString("__api"));
        assertEquals("gl", purchase.getString("channel"));
        assertEquals("world-7", purchase.getString("worldId"));
    }

    @Test
    public void lifecycleIsForwardedToTheDelegate() throws Exception {
        ActivityController<MainActivity> controller = start(new Intent());
        MainActivity main = controller.get();
        // An intent without data must produce no deep-link message at all, from either entry
        // point.
        assertFalse(UnityMessages.all().stream().anyMatch(message -> message.contains("Deeplink")));

        // newIntent delivers a second intent to the running activity, and its URI must be reported
        // with from set to onNewIntent.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fci://news")));
        assertEquals("onNewIntent", UnityMessages.lastPayload("Deeplink/OnReported").getString("from"));

        NotificationManager manager = main.getSystemService(NotificationManager.class);
        // A notification is posted on the Game channel, then the activity is paused and resumed;
        // that resume is expected to clear it, leaving zero active notifications.
        manager.notify(5, new Notification.Builder(main, "Game").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        controller.pause().resume();
        assertEquals(0, manager.getActiveNotifications().length);

        // The test expects the back key to finish the activity when nothing else takes it.
        main.onBackPressed();
        assertTrue(main.isFinishing());

        controller.pause().stop().destroy();
        // UCloud was released: registering again finds it not set up.
        UmqaClient.register(new AppDelegater(), new UCConfig(UCConfig.LogLevel.RELEASE, true));
        List<ShadowLog.LogItem> ucloud = ShadowLog.getLogsForTag("UCloud");
        // Only the newest UCloud line counts, since the launch already logged a successful
        // registration at index 0.
        assertEquals("onRegister:SDK_NOT_INIT", ucloud.get(ucloud.size() - 1).msg);
    }

    @Test
    public void portraitConfigurationTurnsLandscape() {
        // The copied configuration is set to portrait and passed in. The activity is expected to
        // rewrite that same object to landscape, so the assertion reads config itself rather than
        // the resources.
        MainActivity main = start(new Intent()).get();
        Configuration config = new Configuration(main.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        main.onConfigurationChanged(config);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, config.orientation);
    }

    @Test
    public void multiWindowKeepsUnityPlayingUntilStop() {
        ActivityController<MainActivity> controller = start(new Intent());
        // Outside multi-window mode a pause reaches Unity as a plain pause.
        controller.pause();
        assertEquals("pause", UnityMessages.last());
        controller.resume();

        // In multi-window mode MultiWindowCompat.onPause calls forceResumeUnity and sets
        // forcedResume, so the last Unity message after the pause is expected to be resume.
        shadowOf(controller.get()).setInMultiWindowMode(true);
        controller.pause();
        assertEquals("resume", UnityMessages.last());
        // Because forcedResume was set, onStop calls forcePauseUnity and clears the flag, so Unity
        // pauses only once the activity stops.
        controller.stop();
        assertEquals("pause", UnityMessages.last());
    }

    @Test
    public void shownKeyboardMovesTheInputCursorToTheEnd() {
        MainActivity main = start(new Intent()).get();
        // Reads the activity's mUnityPlayer field reflectively, so the test can open the player's
        // soft input directly.
        UnityPlayer player = ReflectionHelpers.getField(main, "mUnityPlayer");
        // Opens the input with the five-character text hello, which sets where the cursor should
        // end up.
        player.showSoftInput("hello");
        Dialog input = ReflectionHelpers.getField(player, "b");
        EditText editText = (EditText) ((ViewGroup) input.findViewById(android.R.id.content)).getChildAt(0);
        // Putting the cursor at 0 first makes a later move to the end observable.
        editText.setSelection(0);

        // The keyboard leaves 170 of the window's 470 dp visible.
        View decor = main.getWindow().getDecorView();
        // Lowering the display height by 300 dp in pixels is what shrinks the visible frame.
        // KeyboardUtils.onGlobalLayout then divides the covered pixels by density, gets about 300
        // dp, and since that exceeds 200 it reports the keyboard shown.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.getHeight() - (int) (300 * main.getResources().getDisplayMetrics().density));
        // Runs the global-layout listeners now, so KeyboardUtils measures the new frame within the
        // test.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();

        // Index 5 is the length of hello, so the cursor must sit at the end once the keyboard is
        // reported visible.
        assertEquals(5, editText.getSelectionStart());
    }
}

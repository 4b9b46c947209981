/*
 * Calls NativeInterface's static External_ methods the way the game's scripts would. They run
 * first with a set-up MainActivity as UnityPlayer.currentActivity, then with it cleared, and each
 * answer and fallback is checked. The tests also cover asset lookups inside the package and on
 * disk, and copying an image into the media store. That copy sends Unity a named success or
 * failure event. The last test covers how callback merges its arguments with extra keys into the
 * payload JSON.
 */
package com.welmelin.fci;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** The calls that the game's scripts make, with an activity and without one. */
@RunWith(RobolectricTestRunner.class)
public class NativeInterfaceTest {

    /**
     * Log prefix of a broadcast event sent to Unity; the event name passed to External_SaveToAlbum
     * follows it.
     */
    private static final String UNITY_EVENT = "(Singleton)_NativeInterface.BroadcastEvent: ";

    @Test
    public void queriesAnswerFromTheCurrentActivity() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Each query answers from the activity just set up: its files directory, version name,
        // package_meta string and the device model.
        assertEquals(main.getFilesDir().getPath(), NativeInterface.External_SecureDataPath());
        assertEquals("1.0.9.97886", NativeInterface.External_GetAppVersion());
        assertEquals(main.getString(R.string.package_meta), NativeInterface.External_GetPackageMeta());
        assertEquals(Build.MODEL, NativeInterface.External_GetModel());
        // US comes from Robolectric's default en-US locale.
        assertEquals("US", NativeInterface.External_GetLocaleCountryCode());
        // Robolectric's device has no light sensor.
        assertTrue(NativeInterface.External_IsInSimulator());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB, which External_GetDeviceMemory returns unchanged from
        // MemoryInfo.totalMem.
        memory.totalMem = 4L << 30;
        shadowOf(main.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertEquals(4L << 30, NativeInterface.External_GetDeviceMemory());
        // The score follows PerformanceUtil, (GB + processors) / 2; with 4 GiB and 4 processors
        // that is (4 + 4) / 2 = 4.0.
        assertEquals((4 + Runtime.getRuntime().availableProcessors()) / 2.0, NativeInterface.External_GetPerformanceScore(), 1e-9);

        // registerStats takes block count, free blocks and available blocks. The expected size
        // uses the 250 available blocks rather than the 300 free ones, so the method must read
        // available blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
        assertEquals(250L * ShadowStatFs.BLOCK_SIZE, NativeInterface.External_GetAvailableStorageSize());

        // Before any cutout the decor view's root insets have no display cutout, so the answer is
        // 0.
        assertEquals(0, NativeInterface.External_GetNotch());
        // Replaces the view root's insets state with one carrying a cutout 30 px deep across x 100
        // to 200. It then idles the main looper so the new insets reach the decor view before
        // hasDeviceNotch reads them again.
        InsetsController insets = ReflectionHelpers.getField(main.getWindow().getDecorView().getViewRootImpl(), "mInsetsController");
        InsetsState withCutout = new InsetsState(insets.getState(), true);
        withCutout.setDisplayCutout(new DisplayCutout(Insets.of(0, 30, 0, 0), null, null, new Rect(100, 0, 200, 30), null));
        insets.onStateChanged(withCutout);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, NativeInterface.External_GetNotch());
    }

    @Test
    public void queriesFallBackWithoutAnActivity() {
        // Clearing currentActivity sends every query down its no-activity branch: null paths, the
        // error-java meta, zeros, false, an empty country code and no Unity message.
        UnityPlayer.currentActivity = null;
        assertNull(NativeInterface.External_SecureDataPath());
        assertNull(NativeInterface.External_GetAppVersion());
        assertEquals("error-java", NativeInterface.External_GetPackageMeta());
        assertEquals(0.0, NativeInterface.External_GetPerformanceScore(), 0);
        assertEquals(0, NativeInterface.External_GetDeviceMemory());
        assertEquals(0, NativeInterface.External_GetNotch());
        assertFalse(NativeInterface.External_IsInSimulator());
        assertEquals("", NativeInterface.External_GetLocaleCountryCode());
        // Even a path whose asset exists with an activity answers false here, since the package
        // cannot be read without one.
        assertFalse(NativeInterface.External_DoesAssetExist("base.apk!/assets/images/android-logo-mask.png"));
        NativeInterface.External_SaveToAlbum("", "saved", "failed");
        assertTrue(UnityMessages.all().isEmpty());
    }

    @Test
    public void assetsInsideTheApkAndPlainFilesExist() throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        // Text after the !/ marker names an entry under the package's assets; the first exists and
        // the second does not.
        assertTrue(NativeInterface.External_DoesAssetExist("base.apk!/assets/images/android-logo-mask.png"));
        assertFalse(NativeInterface.External_DoesAssetExist("base.apk!/assets/images/missing.png"));

        File file = File.createTempFile("bundle", ".ab");
        file.deleteOnExit();
        // Without the marker the path is checked on disk, where a regular file counts but a
        // directory or a missing file does not.
        assertTrue(NativeInterface.External_DoesAssetExist(file.getPath()));
        assertFalse(NativeInterface.External_DoesAssetExist(file.getParent()));
        assertFalse(NativeInterface.External_DoesAssetExist(file.getPath() + ".missing"));
        // The marker at position 0 makes it a plain path, which does not exist.
        assertFalse(NativeInterface.External_DoesAssetExist("!/assets/images/android-logo-mask.png"));
    }

    @Test
    public void imageIsSavedToTheAlbumAndAnEmptyPathFails() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Three known bytes let the copy into the album be compared byte for byte.
        File image = new File(main.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The override records close, so the test can prove the album stream was closed after
        // copying.
        boolean[] closed = {false};
        ByteArrayOutputStream album = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        // The test relies on the first media-store insert returning id 1, so the image is written
        // into album.
        shadowOf(main.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), album);

        NativeInterface.External_SaveToAlbum(image.getPath(), "saved", "failed");
        assertEquals(UNITY_EVENT + "saved", UnityMessages.last());
        assertArrayEquals(new byte[]{1, 2, 3}, album.toByteArray());
        assertTrue(closed[0]);
        // The inserted row's display name must end with the source file's name.
        ContentValues values = shadowOf(main.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertTrue(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME).endsWith("shot.png"));

        // An empty path cannot be copied, so the failed event is sent instead of saved.
        NativeInterface.External_SaveToAlbum("", "saved", "failed");
        assertEquals(UNITY_EVENT + "failed", UnityMessages.last());
    }

    @Test
    public void callbackJsonLetsErrorResultAndApiOverwriteExtraKeys() throws Exception {
        // The extras also set error, result and __api. callback is expected to write its own
        // arguments over them, so 3, done and buy win while other keys such as sku pass through.
        Map<String, String> extWith = new HashMap<>();
        extWith.put("error", "extra error");
        extWith.put("result", "extra result");
        extWith.put("__api", "extra api");
        extWith.put("sku", "gems_100");
        NativeInterface.callback("Shop/OnResult", "buy", 3, "done", extWith);

        JSONObject json = UnityMessages.lastPayload("Shop/OnResult");
        assertEquals("3", json.getString("error"));
        assertEquals("done", json.getString("result"));
        assertEquals("buy", json.getString("__api"));
        assertEquals("gems_100", json.getString("sku"));

        // The four-argument callback with a null result must leave the result key out of the JSON
        // entirely.
        NativeInterface.callback("Shop/OnResult", "buy", 0, null);
        assertFalse(UnityMessages.lastPayload("Shop/OnResult").has("result"));
    }
}

package com.welmelin.fci.gl;

import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls to Unity that only this flavor makes.
 */
public class NativeInterface {

    /**
     * Reports the intent's data URI, when it has one, with where it came from ("onCreate" or
     * "onNewIntent").
     */
    public static void External_DeeplinkReported(Intent intent, String from) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) {
            return;
        }
        Map<String, String> extWith = new HashMap<>();
        extWith.put("from", from);
        com.welmelin.fci.NativeInterface.callback("Deeplink/OnReported", "External_DeeplinkReported", 0, uri.toString(), extWith);
    }
}

/*
 * Reads the Unity log tag from ShadowLog and turns its lines into what the tests check: all
 * messages in order, the last one, or the payloads under one broadcast name. A payload line holds
 * an outer JSON after PAYLOAD. Its __boardcastName field selects the line, and its jsonString
 * field holds the inner JSON as text, which is parsed a second time.
 */
package com.welmelin.fci;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Assert;
import org.robolectric.shadows.ShadowLog;

/** What the Unity stand-in logged: messages to the game's scripts, pause and resume. */
public final class UnityMessages {

    private static final String PAYLOAD = "(Singleton)_NativeInterface.OnSinglePayload: ";

    static List<String> all() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    static String last() {
        List<String> messages = all();
        // Gives null when nothing was logged, so assertEquals fails with a message instead of an
        // index error.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** The inner JSON of each payload sent under broadcastName, in order. */
    public static List<JSONObject> payloads(String broadcastName) throws JSONException {
        List<JSONObject> payloads = new ArrayList<>();
        for (String message : all()) {
            if (message.startsWith(PAYLOAD)) {
                JSONObject outer = new JSONObject(message.substring(PAYLOAD.length()));
                if (broadcastName.equals(outer.getString("__boardcastName"))) {
                    payloads.add(new JSONObject(outer.getString("jsonString")));
                }
            }
        }
        return payloads;
    }

    static JSONObject lastPayload(String broadcastName) throws JSONException {
        List<JSONObject> payloads = payloads(broadcastName);
        // Fails with the broadcast name in the message, rather than an index error, when nothing
        // was sent under it.
        Assert.assertFalse("no payload sent to " + broadcastName, payloads.isEmpty());
        return payloads.get(payloads.size() - 1);
    }
}

package com.welmelin.fci;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** What the Unity stand-in logged: messages to the game's scripts, pause and resume. */
final class UnityMessages {

    static List<String> all() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    static String last() {
        List<String> messages = all();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** The inner JSON of the last payload message, checking its broadcast name. */
    static org.json.JSONObject lastPayload(String broadcastName) throws org.json.JSONException {
        String prefix = "(Singleton)_NativeInterface.OnSinglePayload: ";
        String message = null;
        for (String each : all()) {
            if (each.startsWith(prefix)) {
                message = each;
            }
        }
        org.junit.Assert.assertNotNull("no payload sent", message);
        org.json.JSONObject outer = new org.json.JSONObject(message.substring(prefix.length()));
        org.junit.Assert.assertEquals(broadcastName, outer.getString("__boardcastName"));
        return new org.json.JSONObject(outer.getString("jsonString"));
    }
}

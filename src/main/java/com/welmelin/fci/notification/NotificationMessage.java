/*
 * Parses a client JSON string into the fields a scheduled local notification needs, and keeps the
 * raw string so the receiver can read it again.
 */
package com.welmelin.fci.notification;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMessage {

    int id = 0;
    String title = "";
    String message = "";
    int number = 1;
    long fireDate = 0;

    String original = ""; //original client json string

    public NotificationMessage(String json) throws JSONException {
        parseFromJson(json);
    }

    public void parseFromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);

        original = json;

        // Missing keys fall back to these defaults instead of failing; only malformed JSON throws.
        id = obj.optInt("id", 0);
        title = obj.optString("title", "");
        message = obj.optString("message", "");
        number = obj.optInt("number", 1);
        fireDate = obj.optLong("fireDate", 0);
    }
}

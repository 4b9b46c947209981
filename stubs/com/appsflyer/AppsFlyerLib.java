// Stand-in for the AppsFlyer SDK (an ad-attribution service that reports to its own servers, which
// no run here may reach). It contacts no server, so conversion data reaches the app's listener
// only from a caller that plays the server's part.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        return this;
    }

    public void startTracking(Application application) {
        Log.d("AppsFlyer", "tracking started for " + application.getPackageName());
    }

    /** An id made once for this installation and kept. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = preferences.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            preferences.edit().putString("uid", uid).commit();
        }
        return uid;
    }
}

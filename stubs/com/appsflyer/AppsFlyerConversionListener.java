// Stand-in for the AppsFlyer SDK (an ad-attribution service that reports to its own servers, which
// no run here may reach): what the app is told of its attribution.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> map);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> map);

    void onAttributionFailure(String error);
}

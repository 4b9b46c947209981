/*
 * Receives install-conversion data from AppsFlyer, keeps it, and posts it to receiveUrl together
 * with device identifiers. Sending needs both the cached data and a non-empty receiveUrl, which
 * other code sets through the static fields. The success callback triggers a send. Because the
 * data stays cached, sendConversionData can be called again after receiveUrl is set. Each send
 * runs on its own thread, since the network call and the advertising-ID lookup must not run on the
 * main thread.
 */
package com.welmelin.fci.gl;

import android.text.TextUtils;
import android.util.Log;

import com.welmelin.fci.base.BaseApplication;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActApplication extends BaseApplication implements AppsFlyerConversionListener {

    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * Empty until set from outside; sendConversionData returns early while receiveUrl is empty.
     */
    public static String receiveUrl = "";
    public static String unityDeviceId = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Passing this as the listener routes conversion results to the callbacks below.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, this,this);
        AppsFlyerLib.getInstance().startTracking(this);
    }

    /**
     * Null until the first success callback; each later callback replaces it.
     */
    private Map<String,Object> cachedConversionData = null;

    private void sendImpl() {
        try {
            URL url = new URL(ActApplication.receiveUrl);
            // Wrapped by Firebase Performance so the request is recorded by its network
            // monitoring.
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Starts from the AppsFlyer map entries and adds the identifier keys on top.
            JSONObject conversionObj = new JSONObject(cachedConversionData);
            conversionObj.put("fci_af_id", AppsFlyerLib.getInstance().getAppsFlyerUID(this));
            conversionObj.put("data_type", "af_data");
            // getAdvertisingIdInfo blocks and throws if called on the main thread, hence the
            // worker thread.
            conversionObj.put("fci_ad_id", AdvertisingIdClient.getAdvertisingIdInfo(this).getId());
            conversionObj.put("fci_device_id", ActApplication.unityDeviceId);
            // Seconds since the epoch, not milliseconds.
            conversionObj.put("fci_local_timestamp", System.currentTimeMillis() / 1000);
            // The payload is an array holding one object: headers carries data_type, and body
            // carries the conversion object as a JSON string, not as a nested object.
            JSONArray array = new JSONArray();
            JSONObject headersObj = new JSONObject();
            headersObj.put("data_type", "af_data");
            JSONObject singleObj = new JSONObject();
            singleObj.put("headers", headersObj);
            singleObj.put("body", conversionObj.toString());
            array.put(singleObj);
            DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
            dataOutputStream.writeBytes(array.toString());
            dataOutputStream.flush();
            dataOutputStream.close();
            // The request is sent only when its response is asked for.
            Log.d("AF", "send data: " + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            // Any failure is only logged with no retry; the cached data is kept for a later call.
            Log.e("AF", "send data", e);
        }
    }
    public void sendConversionData() {
        if (cachedConversionData==null) {
            Log.e("AF", "ConversionData is not ready");
            return;
        }
        if (TextUtils.isEmpty(receiveUrl)) {
            Log.e("AF", "receiveUrl is not ready");
            return;
        }
        // A new thread per call, so two calls post the data twice.
        new Thread() {
            @Override
            public void run() {
                super.run();
                sendImpl();
            }
        }.start();
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> map) {
        cachedConversionData = map;
        sendConversionData();
    }

    @Override
    public void onConversionDataFail(String s) {
        Log.d("AF", "onConversionDataFail:" + s);
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> map) {
    }

    @Override
    public void onAttributionFailure(String s) {
        Log.d("AF", "onAttributionFailure:" + s);
    }
}

// Stand-in for UCloud's network analysis SDK (not served by any registry): register reports
// whether the client was set up, then the device's current network.
package com.ucloud.library.netanalysis;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ucloud.library.netanalysis.callback.OnSdkListener;
import com.ucloud.library.netanalysis.module.UCNetworkInfo;
import com.ucloud.library.netanalysis.module.UCSdkStatus;
import com.ucloud.library.netanalysis.utils.UCConfig;

public class UmqaClient {

    private static Context context;

    public static void init(Context appContext, String appKey, String appSecret) {
        context = appContext;
    }

    public static void register(OnSdkListener sdkListener, UCConfig config) {
        if (context == null) {
            sdkListener.onRegister(UCSdkStatus.SDK_NOT_INIT);
            return;
        }
        sdkListener.onRegister(UCSdkStatus.REGISTER_SUCCESS);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        sdkListener.onNetworkStatusChanged(new UCNetworkInfo(manager.getActiveNetworkInfo()));
    }

    public static void unregister() {
        // The stand-in reports only while registering, so there is nothing left to stop.
    }

    public static void destroy() {
        context = null;
    }
}

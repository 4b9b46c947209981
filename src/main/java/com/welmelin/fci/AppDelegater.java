/*
 * Plugs into the host activity's lifecycle as its delegate. onCreate stores the context as the
 * activity, sets up IAPGl, starts the UCloud network analysis client with this object as its
 * listener, reports the launch intent as a deeplink and sets up Google sign-in. Later callbacks
 * pass new intents to the deeplink reporter, pass start and activity results to the Google sign-in
 * handler, and shut the client down on destroy. The activity field is filled only in onCreate, so
 * every other method relies on onCreate having run first.
 */
package com.welmelin.fci;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welmelin.fci.gl.GoogleAuthHandler;
import com.welmelin.fci.gl.IAPGl;
import com.ucloud.library.netanalysis.UmqaClient;
import com.ucloud.library.netanalysis.callback.OnSdkListener;
import com.ucloud.library.netanalysis.module.UCNetworkInfo;
import com.ucloud.library.netanalysis.module.UCSdkStatus;
import com.ucloud.library.netanalysis.utils.UCConfig;

public class AppDelegater extends IAppDelegater implements OnSdkListener {

    private final static String UCloud_AppKey = "YOUR_UCLOUD_APP_KEY";

    private final static String UCloud_AppSecret = "YOUR_UCLOUD_APP_SECRET";

    Activity activity;

    @Override
    public void onCreate(Context context) {
        // The cast throws ClassCastException when the context is not an Activity.
        activity = (Activity) context;
        super.onCreate(context);

        IAPGl.Setup();

        initUCloud();

        com.welmelin.fci.gl.NativeInterface.External_DeeplinkReported(this.activity.getIntent(), "onCreate");

        // Google登入
        GoogleAuthHandler.instance.setup(this.activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        com.welmelin.fci.gl.NativeInterface.External_DeeplinkReported(intent, "onNewIntent");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Google登入
        GoogleAuthHandler.instance.onStart(this.activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Google登入
        GoogleAuthHandler.instance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The listener is unregistered before the client is destroyed, and both happen ahead of
        // the base teardown.
        UmqaClient.unregister();
        UmqaClient.destroy();
        super.onDestroy();
    }

    private void initUCloud() {
        UmqaClient.init(activity.getApplicationContext(), UCloud_AppKey, UCloud_AppSecret);
        UmqaClient.register(this, new UCConfig(UCConfig.LogLevel.RELEASE, true));
    }

    @Override
    public void onRegister(UCSdkStatus status) {
        Log.d("UCloud", "onRegister:"+status.toString());
    }

    @Override
    public void onNetworkStatusChanged(UCNetworkInfo info) {
        Log.d("UCloud", "onNetworkStatusChanged:"+info.toString());
    }
}

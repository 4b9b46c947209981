// Stand-in for UCloud's network analysis SDK (not served): the device's current network.
package com.ucloud.library.netanalysis.module;

import android.net.NetworkInfo;

public class UCNetworkInfo {

    private final NetworkInfo info;

    public UCNetworkInfo(NetworkInfo info) {
        this.info = info;
    }

    @Override
    public String toString() {
        if (info == null) {
            return "UCNetworkInfo{type=NONE, connected=false}";
        }
        return "UCNetworkInfo{type=" + info.getTypeName() + ", connected=" + info.isConnected() + "}";
    }
}

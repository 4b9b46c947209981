// Stand-in for UCloud's network analysis SDK (not served): what a registered listener is told.
package com.ucloud.library.netanalysis.callback;

import com.ucloud.library.netanalysis.module.UCNetworkInfo;
import com.ucloud.library.netanalysis.module.UCSdkStatus;

public interface OnSdkListener {
    void onRegister(UCSdkStatus status);

    void onNetworkStatusChanged(UCNetworkInfo info);
}

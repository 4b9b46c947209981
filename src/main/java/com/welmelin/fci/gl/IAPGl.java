package com.welmelin.fci.gl;

import com.welmelin.fci.BuildConfig;

import iap.iapbase.IAPBase;

/**
 * Prepares IAP for this flavor's channel.
 */
public class IAPGl {

    public static void Setup() {
        IAPBase.Instance().SetChannel(BuildConfig.IAP_CHANNEL);
    }
}

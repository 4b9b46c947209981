/*
 * Implements IAPListener by passing each OnResult call's five arguments unchanged to
 * NativeInterface.callback.
 */
package com.welmelin.fci;

import java.util.Map;

import iap.iapbase.IAPListener;

/**
 * Hands each IAP result to Unity.
 */
public class IAPHelper implements IAPListener {

    @Override
    public void OnResult(String broadcastName, String api, int error, String result, Map<String, String> extWith) {
        NativeInterface.callback(broadcastName, api, error, result, extWith);
    }
}

// Stand-in for Google Play services' ApiException (needs Google Play services on a device).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}

// Stand-in for UCloud's network analysis SDK (not served): the outcome of register.
package com.ucloud.library.netanalysis.module;

public enum UCSdkStatus {
    REGISTER_SUCCESS,
    SDK_NOT_INIT
}

// Stand-in for UCloud's network analysis SDK (not served): the settings handed to register; the
// stand-in does no analysis, so it keeps none of them.
package com.ucloud.library.netanalysis.utils;

public class UCConfig {

    public enum LogLevel { DEBUG, RELEASE }

    public UCConfig(LogLevel logLevel, boolean autoDetect) {
    }
}

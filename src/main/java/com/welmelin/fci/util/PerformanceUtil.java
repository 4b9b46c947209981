package com.welmelin.fci.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

public class PerformanceUtil {

    private static final double BYTES_PER_GB = 1024.0 * 1024 * 1024;

    /**
     * The device's total memory in bytes.
     */
    public static long getTotalMemory(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    /**
     * Total memory in GB plus the number of processors, each weighed equally: 4 GB and 8
     * processors score 6.0.
     */
    public static double calculatePerformanceScore(Activity activity) {
        double memoryGb = getTotalMemory(activity) / BYTES_PER_GB;
        int processors = Runtime.getRuntime().availableProcessors();
        return (memoryGb + processors) / 2;
    }
}

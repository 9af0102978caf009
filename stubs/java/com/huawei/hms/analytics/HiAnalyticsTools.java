// Stand-in for HMS Analytics' debug switch: turns on logging of each event to logcat.
package com.huawei.hms.analytics;

public class HiAnalyticsTools {

    static volatile boolean logEnabled;

    private HiAnalyticsTools() {
    }

    public static void enableLog() {
        logEnabled = true;
    }
}

// Stand-in for HMS Analytics' entry class: hands out the one analytics instance.
package com.huawei.hms.analytics;

import android.content.Context;

public class HiAnalytics {

    private HiAnalytics() {
    }

    public static HiAnalyticsInstance getInstance(Context context) {
        return HiAnalyticsInstance.INSTANCE;
    }
}

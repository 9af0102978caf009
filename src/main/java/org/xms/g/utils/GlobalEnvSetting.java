package org.xms.g.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Decides once which family of mobile services the app uses: Huawei's (HMS) when the device has
 * HMS Core and not Google Play services, Google's (GMS) otherwise.
 */
public class GlobalEnvSetting {

    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String HMS_PACKAGE = "com.huawei.hwid";

    private static boolean hms;

    public static void init(Context context, Object unused) {
        hms = !installed(context, GMS_PACKAGE) && installed(context, HMS_PACKAGE);
    }

    public static boolean isHms() {
        return hms;
    }

    private static boolean installed(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

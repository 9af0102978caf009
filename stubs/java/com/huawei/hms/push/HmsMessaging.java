// Stand-in for HMS Push Kit's entry class; it also plays the platform's part of delivering pushes and new tokens to the app's messaging service.
package com.huawei.hms.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.huawei.hms.aaid.HmsInstanceId;

import java.util.List;
import java.util.Map;

public class HmsMessaging {

    private static final HmsMessaging INSTANCE = new HmsMessaging();

    private HmsMessaging() {
    }

    public static HmsMessaging getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Run hook: delivers a data message from {@code from} to the service that the app's manifest
     * declares for {@link HmsMessageService#ACTION_MESSAGING_EVENT}, on the calling thread.
     */
    public static void deliverMessageForRun(Context context, String from, Map<String, String> data) {
        Bundle dataBundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            dataBundle.putString(entry.getKey(), entry.getValue());
        }
        Intent intent = new Intent(HmsMessageService.ACTION_MESSAGING_EVENT);
        intent.putExtra(RemoteMessage.EXTRA_FROM, from);
        intent.putExtra(RemoteMessage.EXTRA_DATA, dataBundle);
        deliver(context, intent);
    }

    /**
     * Run hook: replaces the install's token with a new one and delivers it to the messaging
     * service's onNewToken, as when the platform rotates a token. Returns the new token.
     */
    public static String rotateTokenForRun(Context context) {
        String token = HmsInstanceId.getInstance(context).rotateToken();
        Intent intent = new Intent(HmsMessageService.ACTION_NEW_TOKEN);
        intent.putExtra(HmsMessageService.EXTRA_TOKEN, token);
        deliver(context, intent);
        return token;
    }

    private static void deliver(Context context, Intent intent) {
        Intent query = new Intent(HmsMessageService.ACTION_MESSAGING_EVENT);
        query.setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (services == null || services.isEmpty()) {
            throw new IllegalStateException("The manifest declares no service for "
                    + HmsMessageService.ACTION_MESSAGING_EVENT);
        }
        String className = services.get(0).serviceInfo.name;
        intent.setClassName(context.getPackageName(), className);
        HmsMessageService.runService(context, className, intent);
    }
}

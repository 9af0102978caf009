// Stand-in for HMS Core's instance id: one push token per install, made here from a random UUID and kept for the process.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {

    private static final HmsInstanceId INSTANCE = new HmsInstanceId();

    private String token = UUID.randomUUID().toString();

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return INSTANCE;
    }

    /** Blocking token request; the app id comes from agconnect-services.json, the scope is "HCM". */
    public String getToken(String appId, String scope) throws ApiException {
        if (appId == null || appId.isEmpty()) {
            throw new ApiException("missing app id");
        }
        if (scope == null || scope.isEmpty()) {
            throw new ApiException("missing scope");
        }
        synchronized (this) {
            return token;
        }
    }

    /** Used by HmsMessaging's run hook that rotates the token. */
    public synchronized String rotateToken() {
        token = UUID.randomUUID().toString();
        return token;
    }
}

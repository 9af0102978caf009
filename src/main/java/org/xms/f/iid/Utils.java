package org.xms.f.iid;

import android.content.Context;

import com.dranonor.taxislibres.tools.LogTaxisLibres;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;

import java.io.IOException;

import org.xms.f.messaging.FirebaseMessaging;
import org.norvevik.g.utils.GlobalEnvSetting;

/**
 * Helpers that pick the HMS or GMS instance id, messaging instance and token.
 */

public class Utils {

    public static String TAG = "HmsAdapter";

    public static FirebaseInstanceId getInstanceIdInstance(Context context) {
        FirebaseInstanceId firebaseInstanceId;
        HmsInstanceId hInstanceId = null;
        com.google.firebase.iid.FirebaseInstanceId gInstanceId = null;
        // Exactly one of the two instances is set, chosen by the environment; the other stays
        // null.
        if(GlobalEnvSetting.isHms()) {
            hInstanceId = HmsInstanceId.getInstance(context);
        } else {
            gInstanceId = com.google.firebase.iid.FirebaseInstanceId.getInstance();
        }
        firebaseInstanceId = new FirebaseInstanceId(gInstanceId,hInstanceId);
        return firebaseInstanceId;
    }

    public static synchronized FirebaseMessaging getMessagingInstance(Context context) {
        FirebaseMessaging firebaseMessaging;
        HmsMessaging hMessaging = null;
        com.google.firebase.messaging.FirebaseMessaging gMessaging = null;
        // Same rule as for the instance id: only the side matching the environment is non-null.
        if (GlobalEnvSetting.isHms()) {
            hMessaging = com.huawei.hms.push.HmsMessaging.getInstance(context);
        } else {
            gMessaging = com.google.firebase.messaging.FirebaseMessaging.getInstance();
        }
        firebaseMessaging = new FirebaseMessaging(gMessaging,hMessaging);
        return firebaseMessaging;
    }

    public static String getInstanceToken(FirebaseInstanceId firebaseInstanceId, String mAppId) {
        try {
            if (GlobalEnvSetting.isHms()) {
                // Assumes the wrapper holds an HMS instance, as getInstanceIdInstance gives when
                // isHms is true.
                HmsInstanceId hInstanceId = (HmsInstanceId)(firebaseInstanceId.getHInstance());
                // The scope string differs per side: "HCM" for HMS, "FCM" for GMS.
                String token = hInstanceId.getToken(mAppId, "HCM");
                return token;
            } else {
                com.google.firebase.iid.FirebaseInstanceId gInstanceId = (com.google.firebase.iid.FirebaseInstanceId)(firebaseInstanceId.getGInstance());
                String token = gInstanceId.getToken(mAppId, "FCM");
                return token;
            }
        } catch(ApiException e) {
            LogTaxisLibres.i(TAG, "get Hms token failed:" + e.getLocalizedMessage());
        } catch(IOException e) {
            LogTaxisLibres.i(TAG, "get Gms token failed:" + e.getLocalizedMessage());
        }
        // Null means token retrieval failed and the cause was only logged; exceptions other than
        // ApiException and IOException still propagate.
        return null;
    }

    public static String getSenderIdOrAppId() {
        // The environment decides which identifier is returned.
        if (GlobalEnvSetting.isHms()) {
            return "YOUR_HMS_APP_ID";
        }else {
            return "YOUR_GMS_SENDER_ID";
        }
    }

}

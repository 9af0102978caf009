package org.xms.f.messaging;

import org.norvevik.g.utils.XObject;

/** Maps FirebaseMessaging: holds the GMS messaging, or HMS's HmsMessaging on Huawei devices. */
public class FirebaseMessaging extends XObject {

    public FirebaseMessaging(com.google.firebase.messaging.FirebaseMessaging gMessaging, com.huawei.hms.push.HmsMessaging hMessaging) {
        super(gMessaging, hMessaging);
    }
}

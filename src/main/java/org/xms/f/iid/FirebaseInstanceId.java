package org.xms.f.iid;

import org.norvevik.g.utils.XObject;

/**
 * Maps FirebaseInstanceId: holds the GMS instance id, or HMS's HmsInstanceId on Huawei devices.
 */
public class FirebaseInstanceId extends XObject {

    public FirebaseInstanceId(com.google.firebase.iid.FirebaseInstanceId gInstanceId, com.huawei.hms.aaid.HmsInstanceId hInstanceId) {
        super(gInstanceId, hInstanceId);
    }
}

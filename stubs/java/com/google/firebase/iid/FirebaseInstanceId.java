// Stand-in for Firebase Instance ID: one id and one push token per install, made here from random UUIDs and kept for the process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String id = UUID.randomUUID().toString();
    private String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String currentId = id;
        final String currentToken = getCurrentToken();
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return currentId;
            }

            @Override
            public String getToken() {
                return currentToken;
            }
        });
    }

    /** Blocking token request for a sender and scope; here every sender gets the install's token. */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty() || scope == null || scope.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        return getCurrentToken();
    }

    private synchronized String getCurrentToken() {
        return token;
    }

    /** Used by FirebaseMessaging's run hook that rotates the token. */
    public synchronized String rotateToken() {
        token = UUID.randomUUID().toString();
        return token;
    }
}

// Stand-in for Firebase Crashlytics: keeps the user id that crash reports would carry.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private volatile String userId;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String identifier) {
        this.userId = identifier;
    }

    /** Run hook: the user id last set, or null. */
    public static String getUserIdForRun() {
        return INSTANCE.userId;
    }
}

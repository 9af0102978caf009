// Stand-in for Firebase In-App Messaging: keeps the trigger events in memory; no campaign is shown.
package com.google.firebase.inappmessaging;

import java.util.ArrayList;
import java.util.List;

public class FirebaseInAppMessaging {

    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();

    private final List<String> triggeredEvents = new ArrayList<>();

    private FirebaseInAppMessaging() {
    }

    public static FirebaseInAppMessaging getInstance() {
        return INSTANCE;
    }

    public void triggerEvent(String eventName) {
        synchronized (triggeredEvents) {
            triggeredEvents.add(eventName);
        }
    }

    /** Run hook: the events triggered so far, oldest first. */
    public static List<String> getTriggeredEventsForRun() {
        synchronized (INSTANCE.triggeredEvents) {
            return new ArrayList<>(INSTANCE.triggeredEvents);
        }
    }

    /** Run hook: forgets the events triggered so far. */
    public static void clearTriggeredEventsForRun() {
        synchronized (INSTANCE.triggeredEvents) {
            INSTANCE.triggeredEvents.clear();
        }
    }
}

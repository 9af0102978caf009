// Stand-in for Firebase Analytics: logged events are kept in memory, in order, for a run to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    /** Event names: a letter, then letters, digits or underscores, 40 characters at most. */
    private static final Pattern EVENT_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,39}");
    private static final String[] RESERVED_PREFIXES = {"firebase_", "google_", "ga_"};

    private static FirebaseAnalytics instance;
    private static final List<LoggedEvent> EVENTS = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Keeps the event; a name the service would not accept is dropped with a warning. */
    public void logEvent(String name, Bundle params) {
        if (!isValidName(name)) {
            Log.w(TAG, "Event dropped, invalid name: " + name);
            return;
        }
        synchronized (EVENTS) {
            EVENTS.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
        }
    }

    private static boolean isValidName(String name) {
        if (name == null || !EVENT_NAME.matcher(name).matches()) {
            return false;
        }
        for (String prefix : RESERVED_PREFIXES) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }

    /** Run hook: the events logged so far, oldest first. */
    public static List<LoggedEvent> getLoggedEventsForRun() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    /** Run hook: forgets the events logged so far. */
    public static void clearLoggedEventsForRun() {
        synchronized (EVENTS) {
            EVENTS.clear();
        }
    }

    public static class LoggedEvent {
        private final String name;
        private final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        public String getName() {
            return name;
        }

        /** The event's parameters, or null when it was logged without any. */
        public Bundle getParams() {
            return params;
        }

        @Override
        public String toString() {
            return params == null ? name : name + " " + params;
        }
    }
}

// Stand-in for HMS Analytics' instance: reported events are kept in memory, in order, for a run to read.
package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HiAnalyticsInstance {

    static final HiAnalyticsInstance INSTANCE = new HiAnalyticsInstance();
    private static final String TAG = "HiAnalytics";

    private final List<LoggedEvent> events = new ArrayList<>();

    private HiAnalyticsInstance() {
    }

    public void onEvent(String eventId, Bundle params) {
        if (eventId == null || eventId.isEmpty()) {
            Log.w(TAG, "Event dropped, empty id");
            return;
        }
        if (HiAnalyticsTools.logEnabled) {
            Log.d(TAG, "onEvent " + eventId + " " + params);
        }
        synchronized (events) {
            events.add(new LoggedEvent(eventId, params == null ? null : new Bundle(params)));
        }
    }

    /** Run hook: the events reported so far, oldest first. */
    public static List<LoggedEvent> getLoggedEventsForRun() {
        synchronized (INSTANCE.events) {
            return new ArrayList<>(INSTANCE.events);
        }
    }

    /** Run hook: forgets the events reported so far. */
    public static void clearLoggedEventsForRun() {
        synchronized (INSTANCE.events) {
            INSTANCE.events.clear();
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

        /** The event's parameters, or null when it was reported without any. */
        public Bundle getParams() {
            return params;
        }

        @Override
        public String toString() {
            return params == null ? name : name + " " + params;
        }
    }
}

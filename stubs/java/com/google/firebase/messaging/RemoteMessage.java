// Stand-in for Firebase Cloud Messaging's RemoteMessage: the sender, data and notification of one push message.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

    static final String EXTRA_FROM = "from";
    static final String EXTRA_DATA = "data";
    static final String EXTRA_TITLE = "notification_title";
    static final String EXTRA_BODY = "notification_body";

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /** Reads a message from the extras that FirebaseMessaging puts on the delivery intent. */
    public RemoteMessage(Bundle extras) {
        this.from = extras.getString(EXTRA_FROM);
        Map<String, String> map = new LinkedHashMap<>();
        // Data is read from a nested "data" bundle here, whereas the SDK's RemoteMessage takes its
        // data from the top-level extras, leaving out its reserved keys.
        Bundle dataBundle = extras.getBundle(EXTRA_DATA);
        if (dataBundle != null) {
            for (String key : dataBundle.keySet()) {
                map.put(key, dataBundle.getString(key));
            }
        }
        this.data = Collections.unmodifiableMap(map);
        String title = extras.getString(EXTRA_TITLE);
        String body = extras.getString(EXTRA_BODY);
        this.notification = (title != null || body != null) ? new Notification(title, body) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        @Override
        public String toString() {
            return "Notification{title=" + title + ", body=" + body + "}";
        }
    }
}

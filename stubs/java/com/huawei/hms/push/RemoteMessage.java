// Stand-in for HMS Push Kit's RemoteMessage: the sender and data of one push message.
package com.huawei.hms.push;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

    static final String EXTRA_FROM = "from";
    static final String EXTRA_DATA = "data";

    private final String from;
    private final Map<String, String> data;

    /** Reads a message from the extras that HmsMessaging puts on the delivery intent. */
    public RemoteMessage(Bundle extras) {
        this.from = extras.getString(EXTRA_FROM);
        Map<String, String> map = new LinkedHashMap<>();
        Bundle dataBundle = extras.getBundle(EXTRA_DATA);
        if (dataBundle != null) {
            for (String key : dataBundle.keySet()) {
                map.put(key, dataBundle.getString(key));
            }
        }
        this.data = Collections.unmodifiableMap(map);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getDataOfMap() {
        return data;
    }
}

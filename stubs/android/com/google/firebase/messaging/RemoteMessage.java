// Stands in for Firebase's push message: a data payload. The messages handed in here carry no
// notification.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public abstract static class Notification {

        public abstract String getBody();
    }

    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return mData;
    }

    /** Always null: the messages handed in here carry no notification. */
    public Notification getNotification() {
        return null;
    }
}

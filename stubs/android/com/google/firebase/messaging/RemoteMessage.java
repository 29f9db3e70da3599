// Stands in for Firebase's push message: a data payload and an optional notification body.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static class Notification {

        private final String mBody;

        Notification(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }
    }

    private final Map<String, String> mData;
    private final Notification mNotification;

    public RemoteMessage(Map<String, String> data) {
        this(data, null);
    }

    /** A null notificationBody gives a message without a notification. */
    public RemoteMessage(Map<String, String> data, String notificationBody) {
        mData = Collections.unmodifiableMap(new HashMap<>(data));
        mNotification = notificationBody != null ? new Notification(notificationBody) : null;
    }

    public Map<String, String> getData() {
        return mData;
    }

    /** Null when the message has no notification. */
    public Notification getNotification() {
        return mNotification;
    }
}

// Stand-in for RemoteMessage of Firebase Cloud Messaging (com.google.firebase:firebase-messaging).
// Written from how firebase/MusicLoverFirebaseMessagingService reads a message: getData() and
// getNotification().getBody(). The public constructor lets a caller or a test build one.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A push message: a data payload and, when it has a body, a notification part. */
public class RemoteMessage {
    private final Map<String, String> mData;
    private final Notification mNotification;

    /**
     * @param data the data payload; null means none
     * @param body the notification text; null means the message has no notification part, and
     *             getNotification() returns null
     */
    public RemoteMessage(Map<String, String> data, String body) {
        mData = data == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
        mNotification = body == null ? null : new Notification(body);
    }

    /** The data payload, never null. */
    public Map<String, String> getData() {
        return mData;
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        return mNotification;
    }

    /** The notification part of a message. */
    public static class Notification {
        private final String mBody;

        private Notification(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }
    }
}

// Stand-in for FirebaseInstanceId of Firebase Instance ID (com.google.firebase:firebase-iid).
// Written from how firebase/MusicLoverFirebaseInstanceIDService calls it: getInstance() and
// getToken().
package com.google.firebase.iid;

import java.util.UUID;

/** The app instance's identity: one instance, with a token made once from a random UUID. */
public class FirebaseInstanceId {
    private static FirebaseInstanceId sInstance;

    private final String mToken = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    /** The same token on every call. */
    public String getToken() {
        return mToken;
    }
}

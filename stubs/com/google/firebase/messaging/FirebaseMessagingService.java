// Stand-in for FirebaseMessagingService of Firebase Cloud Messaging
// (com.google.firebase:firebase-messaging), kept beside the Instance ID stand-in because the
// served versions no longer have FirebaseInstanceIdService. Written from how the app uses it:
// firebase/MusicLoverFirebaseMessagingService extends it and overrides onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that is handed each incoming message. Nothing delivers messages here: a caller or a
 * test builds a RemoteMessage and passes it to onMessageReceived.
 */
public abstract class FirebaseMessagingService extends Service {

    /** Called with each incoming message. Does nothing here. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

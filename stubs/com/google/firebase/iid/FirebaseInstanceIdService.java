// Stand-in for FirebaseInstanceIdService of Firebase Instance ID
// (com.google.firebase:firebase-iid), which the served versions no longer have. Written from how
// the app uses it: firebase/MusicLoverFirebaseInstanceIDService extends it and overrides
// onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A service told when the instance token changes. Nothing calls it here but a caller or a test. */
public abstract class FirebaseInstanceIdService extends Service {

    /** Called when the token is made or changed. Does nothing here. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

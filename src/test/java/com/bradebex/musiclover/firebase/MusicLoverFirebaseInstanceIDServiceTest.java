/*
 * Builds the instance-ID service, triggers a token refresh and expects the first log line under
 * "FirebaseIIDService" to hold the current token after a fixed prefix.
 */
package com.bradebex.musiclover.firebase;

import static org.junit.Assert.assertEquals;

import com.bradebex.musiclover.TestApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MusicLoverFirebaseInstanceIDServiceTest {

    @Before
    public void setUp() {
        TestApp.setUp();
    }

    @Test
    public void tokenRefreshLogsTheToken() {
        Robolectric.buildService(MusicLoverFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // The token is read again here, so the logged token must equal the one the library reports
        // now.
        assertEquals("Firebase refreshToken:" + FirebaseInstanceId.getInstance().getToken(),
                ShadowLog.getLogsForTag("FirebaseIIDService").get(0).msg);
    }
}

/*
 * Checks the playback notification posted by MediaPlayerService. The test starts a two-track queue
 * over EventBus, then fires the notification's action intents in turn and waits for both the
 * service state and the notification title to match. Action index 0 goes to the previous track, 1
 * toggles play and pause, 2 goes to the next track and 3 closes the player and removes the
 * notification.
 */
package com.bradebex.musiclover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.TestApp;
import com.bradebex.musiclover.media.MediaPlayEvent;
import com.bradebex.musiclover.media.MediaPlayerService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaybackNotificationTest {
    /**
     * Service returned by TestApp.setUp, whose state each wait compares.
     */
    private MediaPlayerService mService;
    /**
     * Set inside the test from the activity's context; notification() reads through it.
     */
    private NotificationManager mManager;

    @Before
    public void setUp() {
        mService = TestApp.setUp();
        TestApp.streamsTakeTimeToPrepare();
    }

    /**
     * Reads the notification posted under the service's fixed id; null once the player is closed.
     */
    private Notification notification() {
        return shadowOf(mManager).getNotification(MediaPlayerService.NOTIFICATION_ID);
    }

    /**
     * Fires the PendingIntent of the action at this index, as tapping that notification button
     * would.
     */
    private void press(int button) throws Exception {
        notification().actions[button].actionIntent.send();
    }

    /**
     * The notification is updated after the state changes, so both the state and the title are
     * awaited together.
     */
    private void waitFor(int state, String title) {
        TestApp.playFor(() -> mService.getState() == state && notification() != null
                && title.equals(notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString()));
    }

    @Test
    public void showsThePlayingTrackAndItsButtonsDriveThePlayer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        EventBus.getDefault().post(new MediaPlayEvent(0, Arrays.asList(
                TestApp.track("410020"), TestApp.track("410029"))));
        waitFor(MediaPlayerService.STATE_PLAYING, "Kestrel Dive");
        assertEquals("DJ Kestrel", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification body opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Pause", notification().actions[1].title.toString());

        // Next moves to the second track, play/pause then pauses it and its label becomes "Play",
        // and previous returns to the first track and plays.
        press(2);
        waitFor(MediaPlayerService.STATE_PLAYING, "Snowfield Hum");
        press(1);
        waitFor(MediaPlayerService.STATE_PAUSING, "Snowfield Hum");
        assertEquals("Play", notification().actions[1].title.toString());
        press(0);
        waitFor(MediaPlayerService.STATE_PLAYING, "Kestrel Dive");

        press(3);
        TestApp.waitFor(() -> mService.getState() == MediaPlayerService.STATE_STOP);
        assertNull(notification());

        // The closed player is idle: play prepares the track again.
        activity.findViewById(R.id.playerPlayPause).performClick();
        // Play after closing goes through buffering again before it plays.
        TestApp.waitFor(() -> mService.getState() == MediaPlayerService.STATE_BUFFERING);
        waitFor(MediaPlayerService.STATE_PLAYING, "Kestrel Dive");
    }
}

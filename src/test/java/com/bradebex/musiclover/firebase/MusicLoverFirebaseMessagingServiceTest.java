/*
 * Feeds the messaging service messages built from a body and data pairs, then reads the
 * notification it posts. The tests cover the title chosen for news and a message with no body. On
 * the hot-track path, the tap intent opens MainActivity, which starts the player service with the
 * track, and the test hands that intent to the service by hand.
 */
package com.bradebex.musiclover.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bradebex.musiclover.TestApp;
import com.bradebex.musiclover.activity.MainActivity;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.media.MediaPlayerService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MusicLoverFirebaseMessagingServiceTest {
    /**
     * The player service that TestApp.setUp returns, driven directly with the intent MainActivity
     * starts.
     */
    private MediaPlayerService mPlayer;

    @Before
    public void setUp() {
        mPlayer = TestApp.setUp();
    }

    @Test
    public void newsMessageShowsItsTitleOrTheAppName() {
        assertEquals("Weekly picks", receive("Fresh tracks inside",
                "notify_type", "news", "news_title", "Weekly picks").extras.getString(Notification.EXTRA_TITLE));
        // Without news_title, the app's name is the title and the body is the text.
        Notification plain = receive("Fresh tracks inside", "notify_type", "news");
        assertEquals("Music Lover", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Fresh tracks inside", plain.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aDataOnlyMessageIsShownWithoutText() {
        Notification notification = receive(null, "notify_type", "hot_track", "item_id", "410020",
                "item_title", "Kestrel Dive");
        assertEquals("Kestrel Dive", notification.extras.getString(Notification.EXTRA_TITLE));
        // A null body must leave the notification with no text at all.
        assertEquals(null, notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void tappingAHotTrackNotificationPlaysThatTrack() {
        Notification notification = receive("Listen now",
                "notify_type", "hot_track", "item_id", "410020", "item_title", "Kestrel Dive");
        assertEquals("Kestrel Dive", notification.extras.getString(Notification.EXTRA_TITLE));
        // The saved intent is what a tap on the notification would send.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // Building MainActivity with the tap intent makes it handle the message's extras as it is
        // created.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        Intent start = nextPlayIntent();
        // getIntExtra falls back to 0 when the extra is missing, so this also proves the extra is
        // set.
        assertEquals(2, start.getIntExtra("INTENT_PARAM_PLAY_MODE", 0));
        // Flags 0 and start id 1, as a first start of the service would pass them.
        mPlayer.onStartCommand(start, 0, 1);
        TestApp.waitFor(() -> mPlayer.getState() == MediaPlayerService.STATE_PLAYING);
        assertEquals("410020", mPlayer.getCurrentTrack().getId());
        assertEquals("Kestrel Dive", mPlayer.getCurrentTrack().getTitle());
    }

    @Test
    public void hotTrackIntentReachesARunningMainActivity() {
        // newIntent reaches an activity already set up, which is the path a tap takes while the
        // app is open.
        Robolectric.buildActivity(MainActivity.class).setup().newIntent(new Intent()
                .putExtra("notify_type", "hot_track").putExtra("item_id", "410001"));
        Intent start = nextPlayIntent();
        assertEquals("410001", ((Track) start.getSerializableExtra("INTENT_PARAM_TRACK")).getId());
    }

    @Test
    public void aLaterHotTrackNotificationOpensWithItsOwnTrack() {
        receive("Listen now", "notify_type", "hot_track", "item_id", "410020", "item_title", "Kestrel Dive");
        Notification second = receive("Listen now", "notify_type", "hot_track", "item_id", "410001", "item_title", "Other");
        // The second notification's saved intent must hold 410001, not the earlier item's id.
        assertEquals("410001", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("item_id"));
    }

    /** The intent MainActivity starts the player with (bindService's intents are skipped). */
    private static Intent nextPlayIntent() {
        // A one-slot array so the lambda can store what it finds.
        final Intent[] found = new Intent[1];
        TestApp.waitFor(() -> {
            Intent next;
            // Drains every queued started service and keeps the last one that carries a track, so
            // the others are passed over.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (next.hasExtra("INTENT_PARAM_TRACK")) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Hands the service a message with the body and data pairs, and returns what it shows. */
    private static Notification receive(String body, String... pairs) {
        Map<String, String> data = new HashMap<>();
        // pairs alternates key and value; an odd count makes pairs[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        // A fresh service handles each message, and the notification is read from the shared
        // NotificationManager.
        Robolectric.buildService(MusicLoverFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data, body));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 0 with no tag, so a later message's notification
        // replaces an earlier one here.
        return shadowOf(manager).getNotification(0);
    }
}

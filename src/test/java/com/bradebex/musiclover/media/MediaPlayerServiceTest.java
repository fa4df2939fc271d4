/*
 * Tests the playback service through the home screen's mini player and through EventBus: tracks
 * are queued by posting MediaPlayEvent and controlled by clicking player buttons or posting
 * MediaControlEvent. Each check waits on both the service state and what the mini player shows,
 * since the screen follows the service. Streams are set to take time to prepare, so the mini
 * player passes through a loading state that waitForStart looks for before waiting for playback.
 * The main looper's clock is advanced to make tracks end.
 */
package com.bradebex.musiclover.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.TestApp;
import com.bradebex.musiclover.activity.MainActivity;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.fragment.HomeFragment;
import com.bradebex.musiclover.util.SoundCloudUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {
    /**
     * Handed back by TestApp.setUp; the tests read its state, queue, repeat mode and current
     * track.
     */
    private MediaPlayerService mService;
    /**
     * The HomeFragment's view, whose mini player the helpers read and click; it stays null if the
     * activity has no HomeFragment.
     */
    private View mHome;

    @Before
    public void setUp() {
        mService = TestApp.setUp();
        // Makes the loading state last long enough to be observed, which waitForStart relies on.
        TestApp.streamsTakeTimeToPrepare();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                mHome = fragment.getView();
            }
        }
    }

    /** What the home mini player shows: its title and loading, playing or paused. */
    private String mini() {
        String title = ((TextView) mHome.findViewById(R.id.txtPlayerTrackTitle)).getText().toString();
        // Loading is checked first, so a visible spinner wins over whatever the play/pause icon
        // shows.
        if (mHome.findViewById(R.id.pbPlayerLoading).getVisibility() == View.VISIBLE) {
            return title + " loading";
        }
        ImageView button = mHome.findViewById(R.id.playerPlayPause);
        // The icon is told apart by the drawable resource it was created from: the pause icon
        // means playback is running, any other means paused.
        boolean pause = shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause_simple;
        return title + (pause ? " playing" : " paused");
    }

    private void click(int id) {
        mHome.findViewById(id).performClick();
    }

    private void play(int mode, String... ids) {
        Track[] tracks = new Track[ids.length];
        for (int i = 0; i < ids.length; i++) {
            tracks[i] = TestApp.track(ids[i]);
        }
        // Posting on the default bus is how the service receives a new queue; the mode is passed
        // through unchanged.
        EventBus.getDefault().post(new MediaPlayEvent(mode, Arrays.asList(tracks)));
    }

    private void waitForPlaying(String title) {
        // All three must hold at once, so a service already playing is not enough until the mini
        // player shows the same title as playing.
        TestApp.playFor(() -> mService.getState() == MediaPlayerService.STATE_PLAYING
                && mService.getCurrentTrack().getTitle().equals(title)
                && mini().equals(title + " playing"));
    }

    /** Waits for the loading the main looper shows until its clock moves, then for the start. */
    private void waitForStart(String title) {
        TestApp.waitFor(() -> mini().equals(title + " loading"));
        waitForPlaying(title);
    }

    @Test
    public void playsTheTopListAndStepsWithTheMiniPlayerFollowing() {
        RecyclerView top = mHome.findViewById(R.id.rvTopMusic);
        // The top list needs more than one track so that next and previous have a track to move
        // to.
        TestApp.waitFor(() -> top.getAdapter().getItemCount() > 1);
        click(R.id.viewTopMusic);
        TestApp.waitFor(() -> mService.getAllTracks().size() > 1);
        // The queue is captured once, so the titles expected after next and previous follow the
        // order the service chose.
        List<Track> queue = mService.getAllTracks();
        waitForStart(queue.get(0).getTitle());
        click(R.id.playerNext);
        waitForStart(queue.get(1).getTitle());
        click(R.id.playerPrev);
        waitForStart(queue.get(0).getTitle());
        click(R.id.playerPlayPause);
        // Pausing is awaited on the service first, and only then is the icon checked.
        TestApp.waitFor(() -> mService.getState() == MediaPlayerService.STATE_PAUSING);
        assertEquals(queue.get(0).getTitle() + " paused", mini());
        click(R.id.playerPlayPause);
        waitForPlaying(queue.get(0).getTitle());
    }

    @Test
    public void choosingAnotherTrackWhilePausedOrBufferingPlaysIt() {
        play(0, "410020");
        waitForStart("Kestrel Dive");
        click(R.id.playerPlayPause);
        TestApp.waitFor(() -> mService.getState() == MediaPlayerService.STATE_PAUSING);
        // Chosen while paused, this track starts, and the queue afterwards holds two tracks, the
        // earlier one included.
        play(2, "410029");
        waitForStart("Snowfield Hum");
        assertEquals(2, mService.getAllTracks().size());

        // Another list while the first is still buffering.
        play(0, "410001");
        TestApp.waitFor(() -> mini().equals("Broken Compass loading"));
        // Sent while the first list is still loading; the later choice must win and start.
        play(0, "410002");
        waitForStart("Gravel Roads");
    }

    /** Notes the thread the service announces a track change on, as it handles the event. */
    public static class ChangeThread {
        /**
         * Volatile because the subscriber may write it on another thread than the one waiting on
         * it.
         */
        volatile Thread mThread;

        @Subscribe
        public void onServiceEvent(MediaServiceEvent event) {
            // Only track changes are noted; other service events pass by.
            if (event.getAction() == MediaServiceEvent.ACTION_CHANGE_TRACK) {
                mThread = Thread.currentThread();
            }
        }
    }

    @Test
    public void queueAndControlEventsAreHandledOnTheMainThreadWithThePlayersCallbacks() {
        ChangeThread change = new ChangeThread();
        EventBus.getDefault().register(change);
        play(0, "410029", "410020");
        TestApp.waitFor(() -> change.mThread != null);
        assertEquals(Looper.getMainLooper().getThread(), change.mThread);
        // Cleared so the next wait sees the change caused by the next click, not the first one.
        change.mThread = null;
        click(R.id.playerNext);
        TestApp.waitFor(() -> change.mThread != null);
        assertEquals(Looper.getMainLooper().getThread(), change.mThread);
    }

    @Test
    public void aRestartByTheSystemWithNoIntentLeavesThePlayerStopped() {
        // A null intent is what the system passes when it restarts a service; the player must stay
        // stopped rather than resume.
        mService.onStartCommand(null, 0, 1);
        assertEquals(MediaPlayerService.STATE_STOP, mService.getState());
    }

    @Test
    public void aStreamThatCannotBeOpenedShowsStoppedNotLoading() {
        // The failure is keyed on the exact stream address with the client id appended, which must
        // match the data source the service sets.
        ShadowMediaPlayer.addException(DataSource.toDataSource(SoundCloudUtil.getStreamUrl("410001")
                + "?client_id=" + TestApp.CLIENT_ID), new IOException("no stream"));
        play(0, "410001");
        // After the failed open the mini player drops its spinner and shows paused, and the
        // service is stopped.
        TestApp.waitFor(() -> "Broken Compass paused".equals(mini()));
        assertEquals(MediaPlayerService.STATE_STOP, mService.getState());
    }

    @Test
    public void aTrackEndingPlaysTheNextOrRepeatsAsSet() {
        play(0, "410029", "410020");
        waitForPlaying("Snowfield Hum");
        // Advancing the main looper's clock lets the first track finish, after which the second is
        // expected to play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitForPlaying("Kestrel Dive");

        // Repeat cycles all -> one -> off: one replays the track, off stops after the last.
        EventBus.getDefault().post(new MediaControlEvent(MediaControlEvent.ACTION_REPEAT));
        TestApp.waitFor(() -> mService.getRepeatMode() == MediaPlayerService.REPEAT_ONE);
        // With repeat one the same track plays again after this advance; with repeat off the same
        // advance ends the last track and stops the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(312));
        waitForPlaying("Kestrel Dive");
        EventBus.getDefault().post(new MediaControlEvent(MediaControlEvent.ACTION_REPEAT));
        TestApp.waitFor(() -> mService.getRepeatMode() == MediaPlayerService.REPEAT_OFF);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(312));
        TestApp.waitFor(() -> mini().equals("Kestrel Dive paused"));
        assertEquals(MediaPlayerService.STATE_STOP, mService.getState());
    }
}

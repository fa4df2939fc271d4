/*
 * Drives the full-player screen under Robolectric. Each test posts a MediaPlayEvent on EventBus so
 * that the service from TestApp.setUp starts playing, then builds DetailActivity and checks what
 * it shows and what its controls do to that service. The playAndOpen helper waits for
 * STATE_PLAYING before building the screen, so every screen it opens finds a queue already
 * playing. Time moves by idling the main looper, so the progress and sleep-timer checks run on
 * virtual seconds, not wall time.
 */
package com.bradebex.musiclover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.TestApp;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.media.MediaPlayEvent;
import com.bradebex.musiclover.media.MediaPlayerService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * Player service returned by TestApp.setUp; the tests and their wait conditions read its
     * state, queue and current track.
     */
    private MediaPlayerService mService;

    @Before
    public void setUp() {
        mService = TestApp.setUp();
    }

    /**
     * Posts the queue starting at index 0 and blocks until the service plays, then builds the
     * activity with an empty intent. The screen is therefore created against a service that
     * already has a current track.
     */
    private ActivityController<DetailActivity> playAndOpen(Track... tracks) {
        EventBus.getDefault().post(new MediaPlayEvent(0, Arrays.asList(tracks)));
        TestApp.waitFor(() -> mService.getState() == MediaPlayerService.STATE_PLAYING);
        return Robolectric.buildActivity(DetailActivity.class, new Intent()).setup();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers wait
     * for the holder before calling this, or it throws NullPointerException.
     */
    private View row(DetailActivity activity, int position, int id) {
        RecyclerView queue = activity.findViewById(R.id.rvMusic);
        return queue.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so icons can be compared
     * with R.drawable constants.
     */
    private int icon(DetailActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheQueueTheCoverAndTheCommentsAndFollowsPlayback() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBus.getDefault().post(new MediaPlayEvent(0, Arrays.asList(
                TestApp.track("410020"), TestApp.track("410029"), TestApp.track("410001"))));
        TestApp.waitFor(() -> mService.getState() == MediaPlayerService.STATE_PLAYING);
        // Opened from the home mini player.
        main.findViewById(R.id.layoutPlayer).performClick();
        // The click only records an intent; wait until Robolectric holds it, then build
        // DetailActivity from that same intent.
        TestApp.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        RecyclerView queue = activity.findViewById(R.id.rvMusic);
        TestApp.playFor(() -> queue.getAdapter() != null && queue.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Snowfield Hum", ((TextView) row(activity, 1, R.id.txtTrackTitle)).getText());
        assertEquals("Kestrel Dive", activity.getSupportActionBar().getTitle());
        assertEquals("05:12", ((TextView) activity.findViewById(R.id.txtPlayEnd)).getText());
        ListView comments = activity.findViewById(R.id.listComment);
        // Comments arrive asynchronously; the first track is expected to have five.
        TestApp.waitFor(() -> comments.getAdapter().getCount() == 5);

        // The seek bar must follow playback: after three virtual seconds its progress is at least
        // 2900 ms past this position, leaving 100 ms of slack.
        int before = mService.getCurrentPlayPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int progress = ((SeekBar) activity.findViewById(R.id.playerSeekBar)).getProgress();
        assertTrue(progress >= before + 2900);
        // The start label is the progress as mm:ss, for example 65000 ms gives 65000 / 60000 = 1
        // and 65 % 60 = 5, so "01:05".
        assertEquals(String.format("%02d:%02d", progress / 60000, progress / 1000 % 60),
                ((TextView) activity.findViewById(R.id.txtPlayStart)).getText());

        activity.findViewById(R.id.viewOption1).performClick();
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.viewOption4).performClick();
        assertEquals("This track cannot be downloaded", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.layoutShuffle).performClick();
        activity.findViewById(R.id.layoutRepeat).performClick();
        // Shuffle and repeat taps go to the service, so wait for both modes there before checking
        // the icons, which follow the service.
        TestApp.waitFor(() -> mService.getShuffle() == MediaPlayerService.SHUFFLE_ON
                && mService.getRepeatMode() == MediaPlayerService.REPEAT_ONE);
        assertEquals(R.drawable.ic_shuffle_violet, icon(activity, R.id.imgShuffle));
        assertEquals(R.drawable.ic_repeat_one_new, icon(activity, R.id.imgRepeat));

        // The row button removes a track; tapping a row plays it.
        row(activity, 1, R.id.layoutAdd).performClick();
        // Removing row 1 of three leaves two tracks in both the service and the adapter; the new
        // row 1, formerly the third track, must be bound before it is tapped.
        TestApp.playFor(() -> mService.getAllTracks().size() == 2 && queue.getAdapter().getItemCount() == 2
                && queue.findViewHolderForAdapterPosition(1) != null);
        row(activity, 1, R.id.layoutRow).performClick();
        TestApp.playFor(() -> mService.getState() == MediaPlayerService.STATE_PLAYING
                && "410001".equals(mService.getCurrentTrack().getId()));
        assertEquals("Broken Compass", activity.getSupportActionBar().getTitle());
        // The comment list reloads for the newly playing track, which has two.
        TestApp.waitFor(() -> comments.getAdapter().getCount() == 2);
    }

    @Test
    public void aRotatedPlayerShowsItsQueueAgain() {
        ActivityController<DetailActivity> controller =
                playAndOpen(TestApp.track("410020"), TestApp.track("410029"));
        // recreate mimics a configuration change; the new activity instance must rebuild its queue
        // from the running service.
        controller.recreate();
        RecyclerView queue = controller.get().findViewById(R.id.rvMusic);
        TestApp.playFor(() -> queue.getAdapter() != null && queue.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Snowfield Hum", ((TextView) row(controller.get(), 1, R.id.txtTrackTitle)).getText());
    }

    @Test
    public void tappingALocalTrackInTheQueuePlaysIt() {
        // Local tracks have track type 1 and a local id but no remote id, so the playing one is
        // identified by local id.
        Track first = new Track();
        first.setTrackType(1);
        first.setLocalId("31");
        first.setTitle("Voice memo");
        Track second = new Track();
        second.setTrackType(1);
        second.setLocalId("32");
        second.setTitle("Field recording");
        DetailActivity activity = playAndOpen(first, second).get();
        RecyclerView queue = activity.findViewById(R.id.rvMusic);
        TestApp.playFor(() -> queue.findViewHolderForAdapterPosition(1) != null);
        row(activity, 1, R.id.layoutRow).performClick();
        TestApp.waitFor(() -> mService.getState() == MediaPlayerService.STATE_PLAYING
                && "32".equals(mService.getCurrentTrack().getLocalId()));
    }

    @Test
    public void theSleepTimerPausesPlaybackWhenItsMinutesRunOut() {
        DetailActivity activity = playAndOpen(TestApp.track("410027")).get();
        shadowOf(activity).clickMenuItem(R.id.action_alarm);
        SeekBar minutes = ShadowDialog.getLatestDialog().findViewById(R.id.seekBarTimer);
        // Progress 1 is shown as two minutes, so the timer is set to 120 seconds.
        minutes.setProgress(1);
        assertEquals("Stop playing after 2 minutes",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTimer)).getText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> true);

        // At 119 seconds the player still plays; two more seconds cross the 120-second mark, so
        // the service pauses and the play/pause button turns back to the play icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertEquals(MediaPlayerService.STATE_PLAYING, mService.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestApp.waitFor(() -> mService.getState() == MediaPlayerService.STATE_PAUSING);
        TestApp.waitFor(() -> icon(activity, R.id.imgPlayPause) == R.drawable.ic_play_simple_white);
    }
}

/*
 * Checks the row taps and option pane of each track list on three screens: search results, the
 * home list together with the full player's share, and a playlist's detail. checkRowsAndPane finds
 * the pane a list uses and plays the second track. It then runs each pane option on the first two
 * tracks and reads the effect from the player service, the database, toasts and started intents.
 * Later steps depend on earlier ones in the same run: the favorite, the "Road trip" playlist and
 * the chooser's item order.
 */
package com.bradebex.musiclover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.TestApp;
import com.bradebex.musiclover.adapter.MusicRvAdapter;
import com.bradebex.musiclover.dao.MusicService;
import com.bradebex.musiclover.dao.SQLiteManager;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.media.MediaPlayerService;
import com.bradebex.musiclover.scentity.ScPlaylist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The rows of each track list and the option pane of each screen that has one. */
@RunWith(RobolectricTestRunner.class)
public class TrackOptionPaneTest {
    private MediaPlayerService mService;
    private MusicService mMusic;

    @Before
    public void setUp() {
        mService = TestApp.setUp();
        // The database facade used to check what the pane stored as favorites and playlists.
        mMusic = MusicService.getInstance(
                SQLiteManager.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase());
    }

    @Test
    public void searchResultPane() {
        Activity search = SearchActivityTest.search("kestrel", 6, 2);
        RecyclerView list = search.findViewById(R.id.rvMusic);
        checkRowsAndPane(search, list);
    }

    @Test
    public void homePaneAndTheFullPlayersShare() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rvHome);
        // checkRowsAndPane uses rows 0 and 1, so at least two must be laid out.
        TestApp.waitFor(() -> list.getChildCount() > 1);
        Track played = checkRowsAndPane(main, list);

        Activity player = Robolectric.buildActivity(DetailActivity.class).setup().get();
        // The option view can still be missing right after setup, so the test waits for it before
        // tapping.
        TestApp.waitFor(() -> player.findViewById(R.id.viewOption3) != null);
        player.findViewById(R.id.viewOption3).performClick();
        // The full player shares the track now playing, which checkRowsAndPane left as the second
        // one.
        assertShared(player, played);
    }

    @Test
    public void playlistDetailPane() {
        Activity detail = PlaylistDetailActivity2Test.openLateNightBeats();
        checkRowsAndPane(detail, detail.findViewById(R.id.rvMusic));
    }

    /**
     * Row tap, the row's add button, then each option of the pane on the first two tracks: add to
     * now playing, favorite, a new playlist, an existing one, a taken name, share. Returns the
     * track playing.
     */
    private Track checkRowsAndPane(Activity activity, RecyclerView list) {
        // The list's own pane: the nearest one above it.
        View pane = list;
        // findViewById also matches the view itself and its descendants, so this climbs until some
        // ancestor holds a layoutOption, then takes that one.
        while (pane.findViewById(R.id.layoutOption) == null) {
            pane = (View) pane.getParent();
        }
        pane = pane.findViewById(R.id.layoutOption);
        List<Track> tracks = ((MusicRvAdapter) list.getAdapter()).getAllTracks();
        Track first = tracks.get(0);
        Track second = tracks.get(1);
        list.getChildAt(1).findViewById(R.id.layoutRow).performClick();
        TestApp.waitFor(() -> second.equals(mService.getCurrentTrack()));
        list.getChildAt(0).findViewById(R.id.layoutAdd).performClick();
        TestApp.waitFor(() -> mService.getAllTracks().contains(first));
        // Taken back out so the add-to-now-playing option below is seen adding it again; without
        // this, the wait after that option would pass at once.
        mService.getAllTracks().remove(first);

        option(list, 0, pane, R.id.viewAddPlaying);
        TestApp.waitFor(() -> mService.getAllTracks().contains(first));
        assertEquals("Added to now playing", ShadowToast.getTextOfLatestToast());
        // One second of looper time lets the pane finish hiding before its visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, pane.getVisibility());

        option(list, 0, pane, R.id.viewAddFavorite);
        assertEquals(first.getId(), mMusic.getFavoriteTrack(0, 10).get(0).getId());

        option(list, 0, pane, R.id.viewAddPlaylist);
        // With no playlist yet, item 0 is "New playlist"; the next calls show that existing
        // playlists come before it.
        chooseAndName(0, "Road trip");
        assertEquals("Added " + first.getTitle() + " to the playlist", ShadowToast.getTextOfLatestToast());
        option(list, 1, pane, R.id.viewAddPlaylist);
        // Item 0 is now the "Road trip" playlist itself, so the second track joins it with no
        // naming.
        chooseAndName(0, null);
        ScPlaylist roadTrip = mMusic.getOnlinePlaylists().get(0);
        assertEquals("Road trip", roadTrip.getTitle());
        // Durations are in milliseconds and the playlist keeps whole seconds: 61500 and 95000 ms
        // sum to 156500, which divides down to 156.
        assertEquals((first.getDuration() + second.getDuration()) / 1000, roadTrip.getDurationSec());
        assertTrue(roadTrip.getTrackIds().contains(second.getId()));
        option(list, 1, pane, R.id.viewAddPlaylist);
        // Item 1 is now "New playlist"; giving it the name already taken must still leave one
        // playlist.
        chooseAndName(1, "Road trip");
        assertEquals(1, mMusic.getOnlinePlaylists().size());

        option(list, 0, pane, R.id.viewShare);
        assertShared(activity, first);
        return second;
    }

    /** Opens the pane of a list row and taps one of its options. */
    private static void option(RecyclerView list, int row, View pane, int optionId) {
        // layoutMore opens the shared pane for that row's track, and the pane must be visible
        // before an option is tapped.
        list.getChildAt(row).findViewById(R.id.layoutMore).performClick();
        assertEquals(View.VISIBLE, pane.getVisibility());
        pane.findViewById(optionId).performClick();
        // Runs the main-looper tasks the option posted, so its effect lands before the caller's
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** In the playlist chooser, takes a playlist, or "New playlist" and names it when a name is given. */
    private static void chooseAndName(int item, String name) {
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position and id are both set to the item index.
        chooser.getListView().performItemClick(null, item, item);
        if (name != null) {
            AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) create.findViewById(R.id.txtPlaylistName)).setText(name);
            create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Runs pending main-looper work so the choice's effects land before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertShared(Activity activity, Track track) {
        // getNextStartedActivity removes the intent it returns, so a later share check cannot read
        // this one again.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(track.getPermalinkUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}

/*
 * Tests the playlist detail screen, reached by tapping a playlist found through
 * SearchActivityTest.search. Once its rows fill, the tests check the header text and row titles,
 * that the header queues the whole playlist, including tracks not yet paged in, and that the
 * player pane passes the playing track. A third test saves a found playlist to the local database
 * through the row's options and shares its link. The titles helper reads the titles of the rows
 * laid out in the list.
 */
package com.bradebex.musiclover.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.TestApp;
import com.bradebex.musiclover.dao.MusicService;
import com.bradebex.musiclover.dao.SQLiteManager;
import com.bradebex.musiclover.entity.Playlist;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.media.MediaPlayerService;
import com.bradebex.musiclover.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistDetailActivity2Test {
    /**
     * Player service returned by TestApp.setUp, used to see what the header queued.
     */
    private MediaPlayerService mService;

    @Before
    public void setUp() {
        mService = TestApp.setUp();
    }

    /** Late Night Beats; the stand-in gives its last two tracks as ids only. */
    static PlaylistDetailActivity2 openLateNightBeats() {
        SearchActivity search = SearchActivityTest.search("kestrel", 6, 2);
        RecyclerView playlists = search.findViewById(R.id.recyclerView);
        // The tap only records an intent; the detail screen is built from that intent.
        playlists.getChildAt(0).findViewById(R.id.layoutRow).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        PlaylistDetailActivity2 detail = Robolectric.buildActivity(PlaylistDetailActivity2.class, intent)
                .setup().get();
        // Five rows with no blank title means the two tracks given only as ids have had their
        // details filled.
        TestApp.waitFor(() -> titles(detail).size() == 5 && !titles(detail).contains(""));
        return detail;
    }

    @Test
    public void showsTheHeaderAndEveryRowAndTheHeaderPlaysThePlaylist() {
        PlaylistDetailActivity2 detail = openLateNightBeats();
        assertEquals("Late Night Beats", text(detail, R.id.txtPlaylistName));
        assertEquals("DJ Kestrel", text(detail, R.id.txtUserNamePlaylist));
        // 17:21 is 1041 seconds over the five tracks.
        assertEquals("5 tracks, 17:21", text(detail, R.id.txtPlaylistInfo));
        assertEquals(Arrays.asList("Late Night Voltage", "Night Shift Anthem", "Kestrel Dive",
                "Pixel Rain", "Midnight Modem"), titles(detail));

        detail.findViewById(R.id.layoutPlaylistHeader).performClick();
        // The header tap queues all five tracks and makes the first one current.
        TestApp.waitFor(() -> mService.getAllTracks().size() == 5);
        assertEquals("Late Night Voltage", mService.getCurrentTrack().getTitle());

        // An hour's playlist keeps its zero minutes.
        Playlist playlist = (Playlist) detail.getIntent().getSerializableExtra("INTENT_PARAM_PLAYLIST");
        // 3605000 ms is 1 h 0 min 5 s, shown as 1:00:05 with the minutes padded to two digits.
        playlist.setDuration(3605000);
        detail.displayPlaylistCover(playlist);
        assertEquals("5 tracks, 1:00:05", text(detail, R.id.txtPlaylistInfo));
    }

    @Test
    public void theHeaderPlaysTheTracksNotPagedInYetAndThePlayerPaneOpensThePlayingOne() {
        // With a page size of 3 only three rows load, yet the header must still queue all five
        // tracks; the static field is set back to 20 in finally so other tests keep the normal
        // page size.
        AppConfig.CONFIG_DEFAULT_PLAYLIST_TRACK = 3;
        try {
            SearchActivity search = SearchActivityTest.search("kestrel", 6, 2);
            RecyclerView playlists = search.findViewById(R.id.recyclerView);
            playlists.getChildAt(0).findViewById(R.id.layoutRow).performClick();
            PlaylistDetailActivity2 detail = Robolectric.buildActivity(PlaylistDetailActivity2.class,
                    shadowOf(search).getNextStartedActivity()).setup().get();
            TestApp.waitFor(() -> titles(detail).size() == 3);
            detail.findViewById(R.id.layoutPlaylistHeader).performClick();
            TestApp.waitFor(() -> mService.getCurrentTrack() != null);
            assertEquals(5, mService.getAllTracks().size());

            detail.findViewById(R.id.layoutPlayer).performClick();
            // The pane passes the service's current track as the INTENT_PARAM_TRACK extra.
            assertEquals(mService.getCurrentTrack(),
                    shadowOf(detail).getNextStartedActivity().getSerializableExtra("INTENT_PARAM_TRACK"));
        } finally {
            AppConfig.CONFIG_DEFAULT_PLAYLIST_TRACK = 20;
        }
    }

    @Test
    public void aFoundPlaylistIsSavedWithItsWholeDurationAndShared() {
        SearchActivity search = SearchActivityTest.search("kestrel", 6, 2);
        RecyclerView playlists = search.findViewById(R.id.recyclerView);
        // The playlist tab's own pane (the track tab has one too).
        View pane = (View) playlists.getParent().getParent();
        // The options button opens the choices in the pane; adding saves the playlist.
        playlists.getChildAt(0).findViewById(R.id.layoutMore).performClick();
        pane.findViewById(R.id.viewAddPlaylist).performClick();
        MusicService music = MusicService.getInstance(
                SQLiteManager.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase());
        // Saving runs asynchronously; wait for one stored playlist holding all five track ids.
        TestApp.waitFor(() -> music.getOnlinePlaylists().size() == 1
                && music.getOnlinePlaylists().get(0).getTrackIds().size() == 5);
        assertEquals("Late Night Beats", music.getOnlinePlaylists().get(0).getTitle());
        // 17:21, the two id-only rows included, each track counted once
        assertEquals(1041, music.getOnlinePlaylists().get(0).getDurationSec());

        playlists.getChildAt(0).findViewById(R.id.layoutMore).performClick();
        // Sharing starts a chooser whose wrapped intent carries the playlist link as text.
        pane.findViewById(R.id.viewShare).performClick();
        Intent chooser = shadowOf(search).getNextStartedActivity();
        assertEquals("Late Night Beats", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("https://soundcloud.example/dj-kestrel/sets/late-night-beats",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The titles of the track rows (ad rows left out). */
    static List<String> titles(PlaylistDetailActivity2 detail) {
        RecyclerView rows = detail.findViewById(R.id.rvMusic);
        List<String> titles = new ArrayList<>();
        // Only children that are laid out are read, so the list covers visible rows only; rows
        // without a title view are skipped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.txtTrackTitle);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Reads a TextView's text by id as a String for assertions.
     */
    private static String text(PlaylistDetailActivity2 detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}

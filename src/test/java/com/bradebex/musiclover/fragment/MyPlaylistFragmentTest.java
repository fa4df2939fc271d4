/*
 * Drives the playlist screen through MainActivity and PlaylistDetailActivity2, checking each step
 * both on screen and in the stored data read back through MusicService. The first test creates a
 * playlist from a home track's menu, then renames, plays, empties and deletes it in that order,
 * each step relying on the state the one before left. The second stores a playlist directly and
 * checks that a blank name and a cancelled delete leave it untouched. Dialogs are found as the
 * latest one shown, and button presses idle the main looper so their listeners run before the next
 * assertion.
 */
package com.bradebex.musiclover.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.TestApp;
import com.bradebex.musiclover.activity.MainActivity;
import com.bradebex.musiclover.activity.PlaylistDetailActivity2;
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

@RunWith(RobolectricTestRunner.class)
public class MyPlaylistFragmentTest {
    /**
     * The player service handed back by TestApp.setUp, checked when the playlist is played.
     */
    private MediaPlayerService mService;
    /**
     * Reads the app's writable database through MusicService, so assertions check stored playlists
     * and not only the list on screen.
     */
    private MusicService mMusicService;

    @Before
    public void setUp() {
        mService = TestApp.setUp();
        mMusicService = MusicService.getInstance(SQLiteManager
                .getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase());
    }

    @Test
    public void aNewPlaylistShowsOnTheTabOpensIsRenamedPlaysLosesATrackAndIsDeleted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = activity.findViewById(R.id.rvHome);
        TestApp.row(home, 0).findViewById(R.id.layoutMore).performClick();
        // The track is read once its menu is open; its id, title and duration are later compared
        // with the playlist, the player and the detail list.
        Track track = ((MusicRvAdapter) home.getAdapter()).getAllTracks().get(0);
        TestApp.page(activity, HomeFragment.class).getView().findViewById(R.id.viewAddPlaylist).performClick();
        // The first row of the list dialog leads to the naming dialog, which then becomes the
        // latest dialog and is fetched next.
        latestDialog().getListView().performItemClick(null, 0, 0);
        AlertDialog create = latestDialog();
        ((EditText) create.findViewById(R.id.txtPlaylistName)).setText("Road trip");
        press(create, DialogInterface.BUTTON_POSITIVE);

        View page = TestApp.page(activity, MyPlaylistFragment.class).getView();
        RecyclerView lists = page.findViewById(R.id.recyclerView);
        SwipeRefreshLayout swipe = page.findViewById(R.id.swMusic);
        ((TabLayout) activity.findViewById(R.id.tabMain)).getTabAt(2).select();
        TestApp.waitFor(() -> lists.getAdapter().getItemCount() == 1);
        TestApp.pull(swipe);
        TestApp.waitFor(() -> !swipe.isRefreshing());
        View row = TestApp.row(lists, 0);
        assertEquals("Road trip", text(row, R.id.txtPlaylistName));
        // One track was added from the home menu, so the count reads in the singular.
        assertEquals("1 track", text(row, R.id.txtTrackCount));

        row.findViewById(R.id.layoutMore).performClick();
        // With the row's menu open, viewAddPlaylist opens the rename dialog; confirming it must
        // change both the stored title and the row.
        page.findViewById(R.id.viewAddPlaylist).performClick();
        AlertDialog rename = latestDialog();
        ((EditText) rename.findViewById(R.id.txtPlaylistName)).setText("Night drive");
        press(rename, DialogInterface.BUTTON_POSITIVE);
        ScPlaylist saved = mMusicService.getOnlinePlaylists().get(0);
        assertEquals("Night drive", saved.getTitle());
        // The stored duration is the track's duration divided by 1000 in integer arithmetic, so a
        // track of 215500 gives 215.
        assertEquals(track.getDuration() / 1000, saved.getDurationSec());
        assertEquals("Night drive", text(TestApp.row(lists, 0), R.id.txtPlaylistName));

        TestApp.row(lists, 0).findViewById(R.id.layoutMore).performClick();
        page.findViewById(R.id.viewAddPlaying).performClick();
        // Playing the playlist starts its only track, and the home mini player then shows that
        // track's title.
        TestApp.waitFor(() -> mService.getState() == MediaPlayerService.STATE_PLAYING);
        assertEquals(track.getId(), mService.getCurrentTrack().getId());
        assertEquals(track.getTitle(), text(TestApp.page(activity, HomeFragment.class).getView(),
                R.id.txtPlayerTrackTitle));

        TestApp.row(lists, 0).findViewById(R.id.layoutRow).performClick();
        // The row click starts the detail activity, and that same intent is used to build it, so
        // it receives the extras the fragment put in.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("INTENT_PARAM_TYPE", 0));
        PlaylistDetailActivity2 detail = Robolectric.buildActivity(PlaylistDetailActivity2.class, open).setup().get();
        RecyclerView tracks = detail.findViewById(R.id.rvMusic);
        TestApp.waitFor(() -> track.getTitle().equals(text(TestApp.row(tracks, 0), R.id.txtTrackTitle)));
        TestApp.row(tracks, 0).findViewById(R.id.layoutMore).performClick();
        // In the detail screen the second menu option is removal from the playlist, and
        // viewAddPlaylist triggers it after a confirming dialog.
        assertEquals("Remove from playlist", text(detail.findViewById(R.id.layoutOption), R.id.txtMenuOption2));
        detail.findViewById(R.id.viewAddPlaylist).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        TestApp.waitFor(() -> ((MusicRvAdapter) tracks.getAdapter()).getAllTracks().isEmpty());
        // Removal clears the stored track ids and brings the stored duration back to 0, while the
        // playlist itself stays.
        assertTrue(mMusicService.getOnlineTrackIdsByPlaylist(saved.getId()).isEmpty());
        assertEquals(0, mMusicService.getOnlinePlaylists().get(0).getDurationSec());

        TestApp.row(lists, 0).findViewById(R.id.layoutMore).performClick();
        // In this menu viewShare asks for deletion; confirming shows a toast, empties the list and
        // removes the stored playlist.
        page.findViewById(R.id.viewShare).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Playlist deleted", ShadowToast.getTextOfLatestToast());
        TestApp.waitFor(() -> lists.getAdapter().getItemCount() == 0);
        assertTrue(mMusicService.getOnlinePlaylists().isEmpty());
    }

    @Test
    public void anEmptyNameOrASecondThoughtChangesNothing() {
        // Stored before the activity is built, so the page shows it on its first load with no
        // refresh.
        ScPlaylist playlist = new ScPlaylist();
        playlist.setTitle("Road trip");
        mMusicService.createPlaylist(0, playlist);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = TestApp.page(activity, MyPlaylistFragment.class).getView();
        RecyclerView lists = page.findViewById(R.id.recyclerView);

        TestApp.row(lists, 0).findViewById(R.id.layoutMore).performClick();
        page.findViewById(R.id.viewAddPlaylist).performClick();
        AlertDialog rename = latestDialog();
        ((EditText) rename.findViewById(R.id.txtPlaylistName)).setText("  ");
        press(rename, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please enter a playlist name", ShadowToast.getTextOfLatestToast());

        TestApp.row(lists, 0).findViewById(R.id.layoutMore).performClick();
        page.findViewById(R.id.viewShare).performClick();
        // The negative button closes the delete dialog without deleting anything.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(latestDialog().isShowing());
        assertEquals("Road trip", mMusicService.getOnlinePlaylists().get(0).getTitle());
        assertEquals("Road trip", text(TestApp.row(lists, 0), R.id.txtPlaylistName));
    }

    /**
     * The cast fails if the latest dialog shown is not an AlertDialog.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A dialog button's click reaches its listener through the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Assumes the found view is a TextView; an id missing from the parent throws
     * NullPointerException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

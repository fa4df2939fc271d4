/*
 * Exercises the favorites page of the main screen: adding a favorite from the home pane, then
 * listing, playing and removing it. It also covers the pane's playlist and share options, a
 * rotation, the ad row's offset and a database upgrade. The favorite helper writes favorites
 * straight through MusicService before the activity is built, so the page finds them on its first
 * load. titles skips children without a track title, such as the ad row.
 */
package com.bradebex.musiclover.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.TestApp;
import com.bradebex.musiclover.activity.DetailActivity;
import com.bradebex.musiclover.activity.MainActivity;
import com.bradebex.musiclover.dao.MusicService;
import com.bradebex.musiclover.dao.SQLiteManager;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.media.MediaPlayerService;
import com.bradebex.musiclover.scentity.ScTrack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteFragmentTest {
    private MediaPlayerService mService;
    private MusicService mMusicService;

    @Before
    public void setUp() {
        mService = TestApp.setUp();
        // The database facade over SQLiteManager's writable database. The upgrade test calls setUp
        // again, so this facade is rebuilt after the file changes.
        mMusicService = MusicService.getInstance(SQLiteManager
                .getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase());
    }

    @Test
    public void aFavoriteAddedFromAPaneIsListedPlaysAndIsRemoved() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        View empty = TestApp.page(first, FavoriteFragment.class).getView().findViewById(R.id.txtNoFavorite);
        // No favorites exist yet, so the empty message must show before one is added.
        TestApp.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        View homeRow = TestApp.row(first.findViewById(R.id.rvHome), 0);
        String title = title(homeRow);
        // Opens the home page's option pane for its first row; the add-favorite view is found in
        // HomeFragment's view, not in the row.
        homeRow.findViewById(R.id.layoutMore).performClick();
        TestApp.page(first, HomeFragment.class).getView().findViewById(R.id.viewAddFavorite).performClick();
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());

        ((TabLayout) first.findViewById(R.id.tabMain)).getTabAt(1).select();
        View favorites = TestApp.page(first, FavoriteFragment.class).getView();
        RecyclerView list = favorites.findViewById(R.id.rvFavoriteTrack);
        // The empty list's lone ad row gives way to the track.
        TestApp.waitFor(() -> TestApp.row(list, 0).findViewById(R.id.txtTrackTitle) != null);
        View row = TestApp.row(list, 0);
        assertEquals(title, title(row));
        assertEquals(View.GONE, favorites.findViewById(R.id.txtNoFavorite).getVisibility());

        row.findViewById(R.id.layoutRow).performClick();
        // Tapping the favorite's row must play that same track and show its title in this page's
        // player bar.
        TestApp.waitFor(() -> mService.getState() == MediaPlayerService.STATE_PLAYING);
        assertEquals(title, mService.getCurrentTrack().getTitle());
        assertEquals(title, ((TextView) favorites.findViewById(R.id.txtPlayerTrackTitle)).getText());

        row.findViewById(R.id.layoutMore).performClick();
        // For a track that is already a favorite, the pane labels the option as a removal.
        assertEquals("Remove from favorites", ((TextView) favorites.findViewById(R.id.txtMenuFavorite)).getText());
        favorites.findViewById(R.id.viewAddFavorite).performClick();
        // A second tap while the pane slides out.
        favorites.findViewById(R.id.viewAddFavorite).performClick();
        // One second of looper time lets the pane and the removal finish. The one favorite must be
        // gone from both the screen and the database, so the second tap must not add it back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(titles(list).contains(title));
        assertTrue(mMusicService.getFavoriteTrack(0, 100).isEmpty());
    }

    @Test
    public void thePaneAddsTheFavoriteToAPlaylistAndSharesIt() {
        // Stored before the activity exists, so the page lists it on its first load.
        favorite("410001", "Broken Compass");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View favorites = TestApp.page(activity, FavoriteFragment.class).getView();
        View row = TestApp.row(favorites.findViewById(R.id.rvFavoriteTrack), 0);

        row.findViewById(R.id.layoutMore).performClick();
        favorites.findViewById(R.id.viewAddPlaylist).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With no playlists stored, the chooser's first item is the entry for a new one.
        assertEquals("New playlist", dialog.getListView().getAdapter().getItem(0));
        dialog.dismiss();

        // The pane hides after an option is used, so it is reopened for the same row.
        row.findViewById(R.id.layoutMore).performClick();
        favorites.findViewById(R.id.viewShare).performClick();
        // The latest started activity: the Local music page's permission request until the
        // share's network answer brings the chooser.
        TestApp.waitFor(() -> Intent.ACTION_CHOOSER.equals(
                shadowOf(activity).peekNextStartedActivity().getAction()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Broken Compass", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stored favorite has no permalink; the share reads it from the API.
        assertEquals(TestApp.track("410001").getPermalinkUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theFavoritesAreListedAfterTheMainScreenIsRotated() {
        favorite("410001", "Broken Compass");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate tears the activity down and builds a new one, as a configuration change would;
        // the list is read right after, with no wait.
        main.recreate();
        RecyclerView list = TestApp.page(main.get(), FavoriteFragment.class).getView()
                .findViewById(R.id.rvFavoriteTrack);
        assertEquals("Broken Compass", title(TestApp.row(list, 0)));
    }

    @Test
    public void removingATrackAfterTheAdRowTakesThatRowOffTheScreen() {
        for (int i = 1; i <= 5; i++) {
            // Ids "410001" to "410005", built by string concatenation.
            favorite("41000" + i, "Favorite " + i);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View favorites = TestApp.page(activity, FavoriteFragment.class).getView();
        RecyclerView list = favorites.findViewById(R.id.rvFavoriteTrack);
        // Five favorites plus one ad row make 6 items.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 6);
        // Brings the last position on screen so its row is laid out.
        list.scrollToPosition(5);
        // Rows: favorites 1-3, the ad row, favorites 4 and 5.
        TestApp.row(list, 5).findViewById(R.id.layoutMore).performClick();
        favorites.findViewById(R.id.viewAddFavorite).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> shown = titles(list);
        assertTrue(shown.toString(), shown.contains("Favorite 4"));
        assertFalse(shown.toString(), shown.contains("Favorite 5"));
    }

    @Test
    public void anOlderDatabaseIsUpgradedAndKeepsNewFavorites() {
        // An older version's file, whose sc_track has no is_favorite column.
        SQLiteManager manager = SQLiteManager.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase old = manager.getWritableDatabase();
        old.execSQL("DROP TABLE sc_track");
        old.execSQL("CREATE TABLE sc_track (id INTEGER PRIMARY KEY AUTOINCREMENT, track_id TEXT(20))");
        // Stamping the file as version 1 makes a helper with a higher version run its upgrade when
        // the file is next opened.
        old.setVersion(1);
        // Closing makes the next getWritableDatabase reopen the file, which is when the helper
        // compares versions.
        manager.close();
        // Reruns setUp to rebuild TestApp's state and mMusicService over the reopened database.
        setUp();
        for (int i = 1; i <= 3; i++) {
            favorite("41000" + i, "Favorite " + i);
        }
        List<Track> favorites = mMusicService.getFavoriteTrack(0, 100);
        assertEquals(3, favorites.size());
        // Index 1 is "Favorite 2" whether the three come back oldest or newest first, so this
        // checks that the titles survived without fixing an order.
        assertEquals("Favorite 2", favorites.get(1).getTitle());
    }

    @Test
    public void thePlayerPanesOpenTheFullPlayerBeforeTheServiceConnectsAndClosingUnbinds() {
        // With the player service not connected, the player bar on both pages must still open
        // DetailActivity.
        TestApp.playerServiceNotConnected();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        for (Class<? extends Fragment> page : Arrays.asList(FavoriteFragment.class, LocalMusicFragment.class)) {
            TestApp.page(main.get(), page).getView().findViewById(R.id.layoutPlayer).performClick();
            assertEquals(DetailActivity.class.getName(),
                    shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        }
        // Destroying the main screen must release every service binding, so the application's
        // shadow lists none.
        main.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    private void favorite(String id, String title) {
        ScTrack track = new ScTrack();
        track.setTrackId(id);
        track.setTitle(title);
        // Only the id, the title and a one-minute duration are set here.
        track.setDuration(60000);
        mMusicService.addFavoriteTrack(track);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.txtTrackTitle)).getText().toString();
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled off screen are not included.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.txtTrackTitle);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}

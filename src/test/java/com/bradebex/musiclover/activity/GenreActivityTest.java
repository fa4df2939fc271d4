/*
 * Checks the genre list and a single genre's screen under Robolectric. The first test lays out the
 * genre grid, reads its names, and taps the first cell to check the genre key passed in the
 * started intent. The second builds MusicByGenreActivity for the pop genre, checks that both tab
 * pages load four known tracks, that search opens SearchActivity, and that destroying the screen
 * leaves no bound service connections.
 */
package com.bradebex.musiclover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.TestApp;
import com.bradebex.musiclover.adapter.MusicRvAdapter;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.fragment.TrackByGenreFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GenreActivityTest {

    @Before
    public void setUp() {
        TestApp.setUp();
    }

    @Test
    public void listsTheGenresAndOpensOne() {
        GenreActivity activity = Robolectric.buildActivity(GenreActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rvGenre);
        // The grid is laid out 100000 px tall so that every genre row becomes a child; with a
        // normal height only the visible rows would exist and the count of 30 would fail.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 100000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.txtGenreName);
            // Children without a genre-name view, such as other view types, are skipped.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        assertEquals("Alternative Rock", names.get(0));
        // The catch-all genre is not offered as a choice.
        assertFalse(names.contains("All music genres"));
        assertTrue(names.contains("Folk & Singer-Songwriter"));
        assertEquals(30, names.size());

        grid.getChildAt(0).findViewById(R.id.layoutGenre).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The first cell passes its genre key in the INTENT_PARAM_GENRE extra.
        assertEquals("soundcloud:genres:alternativerock", opened.getStringExtra("INTENT_PARAM_GENRE"));
    }

    @Test
    public void aGenreHasHotAndTopTabsOfItsTracksAndSearch() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("INTENT_PARAM_GENRE", "soundcloud:genres:pop");
        intent.putExtra("INTENT_PARAM_TITLE_ACTION_BAR", "Pop");
        ActivityController<MusicByGenreActivity> controller =
                Robolectric.buildActivity(MusicByGenreActivity.class, intent).setup();
        MusicByGenreActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tabGenre);
        assertEquals(2, tabs.getTabCount());
        List<TrackByGenreFragment> pages = new ArrayList<>();
        // Collects the two tab pages from the fragment manager; any other fragments are ignored.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TrackByGenreFragment) {
                pages.add((TrackByGenreFragment) fragment);
            }
        }
        assertEquals(2, pages.size());
        for (TrackByGenreFragment page : pages) {
            MusicRvAdapter adapter = (MusicRvAdapter) page.getRvMusic().getAdapter();
            // Each page loads its tracks on its own, so each is waited on separately.
            TestApp.waitFor(() -> adapter.getAllTracks().size() == 4);
            for (Track track : adapter.getAllTracks()) {
                // The title doubles as the failure message, so a failing run names the unexpected
                // track.
                assertTrue(track.getTitle(), popTitles().contains(track.getTitle()));
            }
        }

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.menuSearch));
        assertEquals(SearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Closing the screen releases each page's player service connection.
        controller.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    /**
     * The four titles the pop genre is expected to return; each page's tracks must come from this
     * set, in any order.
     */
    private static List<String> popTitles() {
        List<String> titles = new ArrayList<>();
        titles.add("Glitter on the Highway");
        titles.add("Neon Postcards");
        titles.add("Endless Summer Road");
        titles.add("Paper Hearts");
        return titles;
    }
}

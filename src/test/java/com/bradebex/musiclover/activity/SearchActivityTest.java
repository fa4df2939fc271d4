/*
 * Drives the search screen under Robolectric through suggestions, submitting, paging and the
 * player bar, and reads the results back from the two result lists. search and rows are static so
 * other test classes can open a screen that already shows results. rows reports 0 until a list has
 * laid-out rows, so waiting on it also waits for the result tabs to be built and drawn.
 */
package com.bradebex.musiclover.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        TestApp.setUp();
    }

    /** Opens the search screen, submits the text and waits for both result tabs. */
    static SearchActivity search(String text, int tracks, int playlists) {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(text, true);
        // Both counts must match at the same time, so a first answer that filled only one tab
        // keeps the wait going.
        TestApp.waitFor(() -> rows(activity, R.id.rvMusic) == tracks
                && rows(activity, R.id.recyclerView) == playlists);
        return activity;
    }

    @Test
    public void typingSuggestsThenSubmittingFillsBothTabsAndClearingHidesThePanels() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchView searchView = activity.findViewById(R.id.searchView);
        RecyclerView suggestions = activity.findViewById(R.id.rvQuickSearch);
        // Passing false only sets the text without submitting it, so just the suggestion list
        // reacts.
        searchView.setQuery("kestrel", false);
        // Moves the main looper's clock 300 ms ahead, so work posted with a delay of up to that
        // long runs before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TestApp.waitFor(() -> suggestions.getChildCount() == 2);
        assertEquals("Kestrel Dive", text(suggestions.getChildAt(0), R.id.txtTitle));
        assertEquals("DJ Kestrel", text(suggestions.getChildAt(1), R.id.txtTitle));

        // Tapping a suggestion searches it.
        suggestions.getChildAt(1).findViewById(R.id.layoutRow).performClick();
        // Tapping the second suggestion must run a full search: 6 tracks and 2 playlists, the tabs
        // shown and the suggestion panel hidden.
        TestApp.waitFor(() -> rows(activity, R.id.rvMusic) == 6
                && rows(activity, R.id.recyclerView) == 2);
        RecyclerView rvPlaylists = activity.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabSearch).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutAutocomplete).getVisibility());
        assertEquals("Late Night Beats", text(rvPlaylists.getChildAt(0), R.id.txtPlaylistName));
        assertEquals("Kestrel Picks", text(rvPlaylists.getChildAt(1), R.id.txtPlaylistName));

        // Checked right after setQuery with no looper idle, so the empty query must hide both
        // panels inside the query-change callback itself.
        searchView.setQuery("", false);
        assertEquals(View.GONE, activity.findViewById(R.id.tabSearch).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutAutocomplete).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // "e" matches 34 of the catalog's tracks: a page of 20, then 14 more.
        SearchActivity activity = search("e", 20, 6);
        RecyclerView rvTracks = activity.findViewById(R.id.rvMusic);
        // 100000 pixels is far more than 20 rows, so the list lands at its end, which is what asks
        // for the next page.
        rvTracks.scrollBy(0, 100000);
        TestApp.waitFor(() -> rvTracks.getAdapter().getItemCount() == 34);
    }

    @Test
    public void aNewSearchDropsTheOldKeywordsPageStillLoading() {
        SearchActivity activity = search("e", 20, 6);
        RecyclerView rvTracks = activity.findViewById(R.id.rvMusic);
        // This scroll starts the second page for "e", which is still loading when the new keyword
        // is submitted.
        rvTracks.scrollBy(0, 100000);
        // "a" matches 30 tracks: a page of 20, then scrolling on must bring the other 10.
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("a", true);
        // Exactly 20 means the list holds only the first page for "a"; a late "e" page added to it
        // would change the count.
        TestApp.waitFor(() -> rvTracks.getAdapter().getItemCount() == 20);
        TestApp.waitFor(() -> {
            // A scroll that leaves the list where it is reports no scroll, so stepping back one
            // pixel makes each round a real move to the end; this repeats until the second page
            // shows.
            rvTracks.scrollBy(0, -1);
            rvTracks.scrollBy(0, 100000);
            return rvTracks.getAdapter().getItemCount() == 30;
        });
    }

    @Test
    public void thePlayerBarOpensTheFullPlayerBeforeTheServiceConnects() {
        // With the player service not connected, the tap on the player bar must still start
        // DetailActivity.
        TestApp.playerServiceNotConnected();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        activity.findViewById(R.id.layoutPlayer).performClick();
        assertEquals(DetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The list's rows, once some are laid out on screen (0 before the result tabs are built). */
    static int rows(SearchActivity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // A null list means the result tabs are not inflated yet. The adapter's count includes
        // rows off screen, so it reads 34 after paging even when far fewer rows are laid out.
        return list == null || list.getChildCount() == 0 ? 0 : list.getAdapter().getItemCount();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

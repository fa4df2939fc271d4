/*
 * Exercises the chart list screen and its MusicRvAdapter under Robolectric. openChart starts
 * MusicWithOptionActivity for music type 1 and the all-music genre. The tests check paging of 20
 * then 36 tracks, that a pull empties and reloads the first page, that an ad row counts among
 * inserted items, that a recycled row keeps its own track when a late fetch completes, and that
 * the player pane opens the full player before the service connects.
 */
package com.bradebex.musiclover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.TestApp;
import com.bradebex.musiclover.adapter.MusicRvAdapter;
import com.bradebex.musiclover.entity.Track;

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
public class MusicWithOptionActivityTest {

    @Before
    public void setUp() {
        TestApp.setUp();
    }

    @Test
    public void pagesTheChartAndReloadsOnPull() {
        MusicWithOptionActivity activity = openChart();
        RecyclerView list = activity.findViewById(R.id.rvMusic);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swMusic);
        MusicRvAdapter adapter = (MusicRvAdapter) list.getAdapter();
        // The first page holds 20 tracks, and the refresh indicator must have stopped.
        TestApp.waitFor(() -> adapter.getAllTracks().size() == 20 && !swipe.isRefreshing());
        assertEquals("Kestrel Dive", adapter.getAllTracks().get(0).getTitle());

        // Scrolling far past the end triggers loading of the next page.
        list.scrollBy(0, 100000);
        // the catalog's 36 tracks: the second page holds the last 16
        TestApp.waitFor(() -> adapter.getAllTracks().size() == 36 && !swipe.isRefreshing());

        // A pull clears the list at once to 0, then reloads only the first page, and the indicator
        // stops afterwards.
        TestApp.pull(swipe);
        assertEquals(0, adapter.getAllTracks().size());
        TestApp.waitFor(() -> adapter.getAllTracks().size() == 20);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void theListCountsItsFirstAdAndALateTrackBindsOnlyToItsOwnRow() {
        MusicWithOptionActivity activity = openChart();
        RecyclerView list = activity.findViewById(R.id.rvMusic);
        MusicRvAdapter shown = (MusicRvAdapter) list.getAdapter();
        TestApp.waitFor(() -> shown.getAllTracks().size() == 20);
        List<Track> page = new ArrayList<>(shown.getAllTracks());

        // The chart's first page goes to an empty list with ads: the ad row is announced too.
        MusicRvAdapter adapter = new MusicRvAdapter(activity, activity, false, true);
        // A one-element array lets the anonymous observer add to the count.
        int[] inserted = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });
        adapter.appendData(page);
        // Every item, the ad row included, must have been announced as inserted; otherwise the
        // RecyclerView would miss a row.
        assertEquals(adapter.getItemCount(), inserted[0]);

        // A row recycled for another track before an id-only track's details arrive.
        Track idOnly = new Track();
        idOnly.setId("410001");
        MusicRvAdapter rows = new MusicRvAdapter(activity, activity, false, false);
        // Row 0 is a full track, row 1 has only an id, so binding row 1 starts a fetch of its
        // details.
        rows.refreshData(Arrays.asList(page.get(0), idOnly), false);
        RecyclerView.ViewHolder holder = rows.onCreateViewHolder(list, rows.getItemViewType(1));
        // The same holder is bound to the id-only row first and then to row 0, as recycling would
        // do.
        rows.onBindViewHolder(holder, 1);
        rows.onBindViewHolder(holder, 0);
        // The fetched details are written into the same Track object, so a title appearing means
        // the fetch has finished.
        TestApp.waitFor(() -> idOnly.getTitle() != null);
        // The holder must still show row 0's title after the late result arrives.
        assertEquals(page.get(0).getTitle(),
                ((TextView) holder.itemView.findViewById(R.id.txtTrackTitle)).getText().toString());
    }

    @Test
    public void thePlayerPaneOpensTheFullPlayerBeforeTheServiceConnects() {
        // The service is left unbound, so the pane tap must start DetailActivity without it.
        TestApp.playerServiceNotConnected();
        MusicWithOptionActivity activity = openChart();
        activity.findViewById(R.id.layoutPlayer).performClick();
        assertEquals(DetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds the chart screen with music type 1 and the all-music genre key.
     */
    private static MusicWithOptionActivity openChart() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicWithOptionActivity.class);
        intent.putExtra("INTENT_PARAM_MUSIC_TYPE", 1);
        intent.putExtra("INTENT_PARAM_GENRE", "soundcloud:genres:all-music");
        return Robolectric.buildActivity(MusicWithOptionActivity.class, intent).setup().get();
    }
}

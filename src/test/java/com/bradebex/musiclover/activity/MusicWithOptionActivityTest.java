package com.bradebex.musiclover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.TestApp;
import com.bradebex.musiclover.adapter.MusicRvAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicWithOptionActivityTest {

    @Before
    public void setUp() {
        TestApp.setUp();
    }

    @Test
    public void pagesTheChartAndReloadsOnPull() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicWithOptionActivity.class);
        intent.putExtra("INTENT_PARAM_MUSIC_TYPE", 1);
        intent.putExtra("INTENT_PARAM_GENRE", "soundcloud:genres:all-music");
        MusicWithOptionActivity activity = Robolectric.buildActivity(MusicWithOptionActivity.class, intent)
                .setup().get();
        RecyclerView list = activity.findViewById(R.id.rvMusic);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swMusic);
        MusicRvAdapter adapter = (MusicRvAdapter) list.getAdapter();
        TestApp.waitFor(() -> adapter.getAllTracks().size() == 20 && !swipe.isRefreshing());
        assertEquals("Kestrel Dive", adapter.getAllTracks().get(0).getTitle());

        list.scrollBy(0, 100000);
        // the catalog's 36 tracks: the second page holds the last 16
        TestApp.waitFor(() -> adapter.getAllTracks().size() == 36 && !swipe.isRefreshing());

        TestApp.pull(swipe);
        assertEquals(0, adapter.getAllTracks().size());
        TestApp.waitFor(() -> adapter.getAllTracks().size() == 20);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void thePlayerPaneOpensTheFullPlayerBeforeTheServiceConnects() {
        TestApp.playerServiceNotConnected();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicWithOptionActivity.class);
        intent.putExtra("INTENT_PARAM_MUSIC_TYPE", 1);
        MusicWithOptionActivity activity = Robolectric.buildActivity(MusicWithOptionActivity.class, intent)
                .setup().get();
        activity.findViewById(R.id.layoutPlayer).performClick();
        assertEquals(DetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

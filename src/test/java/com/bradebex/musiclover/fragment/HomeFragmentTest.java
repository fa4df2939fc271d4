/*
 * Opens the main screen and waits until both home charts hold tracks. The tests then check chart
 * order, a genre shortcut, and that loading the hot list alone hides only the hot spinner. titles
 * reads each adapter's full track list, not just the drawn rows.
 */
package com.bradebex.musiclover.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.TestApp;
import com.bradebex.musiclover.activity.MainActivity;
import com.bradebex.musiclover.activity.MusicByGenreActivity;
import com.bradebex.musiclover.adapter.HomeMusicRvAdapter;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.presenter.impl.HomeHeaderPresenterImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private MainActivity mActivity;

    @Before
    public void setUp() {
        TestApp.setUp();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The charts load after setup returns, so the test waits for both lists to hold tracks.
        TestApp.waitFor(() -> titles(R.id.rvTopMusic).size() > 0 && titles(R.id.rvHotMusic).size() > 0);
    }

    @Test
    public void showsTheChartsInTheirOrderAndOpensAGenreShortcut() {
        // top by play count, hot by date, newest first (stubs/soundcloud-catalog.json)
        assertEquals("Kestrel Dive", titles(R.id.rvTopMusic).get(0));
        assertEquals("Glitter on the Highway", titles(R.id.rvTopMusic).get(1));
        assertEquals("Snowfield Hum", titles(R.id.rvHotMusic).get(0));
        assertEquals(10, titles(R.id.rvHotMusic).size());
        // The top spinner is hidden once its chart has loaded.
        assertEquals(View.GONE, mActivity.findViewById(R.id.pbLoadingTop).getVisibility());

        mActivity.findViewById(R.id.imgRock).performClick();
        // the interstitial stand-in fails to load, then the screen opens
        TestApp.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(MusicByGenreActivity.class.getName(), intent.getComponent().getClassName());
        // The genre extra is the full "soundcloud:genres:rock" string, not just the word.
        assertEquals("soundcloud:genres:rock", intent.getStringExtra("INTENT_PARAM_GENRE"));
    }

    @Test
    public void theHotListLeavesTheTopSpinnerAlone() {
        View topSpinner = mActivity.findViewById(R.id.pbLoadingTop);
        View hotSpinner = mActivity.findViewById(R.id.pbLoadingHot);
        // Both spinners are forced visible first, so the check shows which one initHotList hides.
        topSpinner.setVisibility(View.VISIBLE);
        hotSpinner.setVisibility(View.VISIBLE);
        // A separate presenter is bound to the home page, so only its hot-list load runs here.
        HomeHeaderPresenterImpl presenter = new HomeHeaderPresenterImpl(mActivity, mActivity);
        presenter.setHomeHeaderView(TestApp.page(mActivity, HomeFragment.class));
        presenter.initHotList();
        TestApp.waitFor(() -> hotSpinner.getVisibility() == View.GONE);
        // The top spinner, which the hot list does not touch, must stay visible.
        assertEquals(View.VISIBLE, topSpinner.getVisibility());
    }

    private List<String> titles(int listId) {
        RecyclerView list = mActivity.findViewById(listId);
        List<String> titles = new ArrayList<>();
        // Before the first load the adapter can be null; returning an empty list keeps the setUp
        // wait polling instead of throwing.
        if (list.getAdapter() != null) {
            for (Track track : ((HomeMusicRvAdapter) list.getAdapter()).getAllTracks()) {
                titles.add(track.getTitle());
            }
        }
        return titles;
    }
}

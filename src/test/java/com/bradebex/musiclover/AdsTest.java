/*
 * Robolectric checks of the app's ads when no ad fills. The home and search banners and the ad
 * rows in the chart and genre lists end up showing the Facebook banner. showAdBeforeActivity opens
 * its screen and stores the check time, and a second screen then opens at once.
 */
package com.bradebex.musiclover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bradebex.musiclover.activity.GenreActivity;
import com.bradebex.musiclover.activity.MainActivity;
import com.bradebex.musiclover.activity.MusicByGenreActivity;
import com.bradebex.musiclover.activity.MusicWithOptionActivity;
import com.bradebex.musiclover.activity.SearchActivity;
import com.bradebex.musiclover.util.AppConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The banners, the in-list ad rows and the interstitial, through the ad stand-ins (never filled). */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * TestApp.setUp resets the EventBus, database and remote config singletons and starts the
     * local SoundCloud server, so no test sees an earlier test's state.
     */
    @Before
    public void setUp() {
        TestApp.setUp();
    }

    @Test
    public void homeAndSearchBannersSwitchToFacebookWhenAdMobFails() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup homeAds = main.findViewById(R.id.layoutAds);
        TestApp.waitFor(() -> facebookBanner(homeAds) != null);
        // On home the AdMob view is removed from the slot, while on search it stays but is hidden.
        assertNull(homeAds.findViewById(R.id.bannerAdView));

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup searchAds = search.findViewById(R.id.layoutAdsSearch);
        TestApp.waitFor(() -> search.findViewById(R.id.adViewSearch).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, facebookBanner(searchAds).getVisibility());
    }

    @Test
    public void adRowsInflateInTheChartAndGenreListsAndFallBackToFacebook() {
        MusicWithOptionActivity chart = Robolectric.buildActivity(MusicWithOptionActivity.class,
                new Intent().putExtra("INTENT_PARAM_GENRE", AppConst.GENRE_ALL_MUSIC)).setup().get();
        RecyclerView rvMusic = chart.findViewById(R.id.rvMusic);
        // checkAdRow looks for a row of view type 0 with no upper bound, so the chart must have
        // loaded its rows first.
        TestApp.waitFor(() -> rvMusic.getAdapter().getItemCount() > 3);
        checkAdRow(rvMusic);

        GenreActivity genres = Robolectric.buildActivity(GenreActivity.class).setup().get();
        checkAdRow(genres.findViewById(R.id.rvGenre));
    }

    @Test
    public void showAdBeforeActivityOpensTheScreenAndSkipsTheAdWithinTheInterval() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Empties the queue of activities started so far, so the later checks see only what the
        // clicks start.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Local music's permission request
        }
        long before = System.currentTimeMillis();
        main.findViewById(R.id.lblMoreGenre).performClick();
        // Nothing starts during the click itself; the screen opens only once the looper runs the
        // ad's failure callback.
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GenreActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        long shown = RuntimeEnvironment.getApplication().getSharedPreferences(AppConst.SHARED_PREF_NAME,
                Context.MODE_PRIVATE).getLong(AppConst.PREF_LAST_CHECK_SHOW_AD, 0);
        // The stored time must fall between the click and now, which shows that the click wrote
        // it.
        assertTrue(shown >= before && shown <= System.currentTimeMillis());

        // The second screen starts without idling the looper, so no ad load stands between this
        // click and the start.
        main.findViewById(R.id.imgRock).performClick();
        assertEquals(MusicByGenreActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The list's ad row is its own layout; once AdMob fails, the Facebook banner shows in it. */
    private static void checkAdRow(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        int position = 0;
        // Walks from position 0 to the first row of view type 0, the ad row.
        while (adapter.getItemViewType(position) != 0) {
            position++;
        }
        // The holder is created and bound directly, so the row need not be scrolled into view.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        ViewGroup row = holder.itemView.findViewById(R.id.layoutAdRow);
        TestApp.waitFor(() -> facebookBanner(row) != null);
        // In list rows the AdMob view is hidden, not removed.
        assertEquals(View.GONE, row.findViewById(R.id.bannerAdView).getVisibility());
        assertEquals(View.VISIBLE, facebookBanner(row).getVisibility());
    }

    private static View facebookBanner(ViewGroup slot) {
        // Checks direct children only and returns the first Facebook AdView, or null when the slot
        // holds none.
        for (int i = 0; i < slot.getChildCount(); i++) {
            if (slot.getChildAt(i) instanceof com.facebook.ads.AdView) {
                return slot.getChildAt(i);
            }
        }
        return null;
    }
}

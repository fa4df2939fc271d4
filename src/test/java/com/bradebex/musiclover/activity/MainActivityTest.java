package com.bradebex.musiclover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestApp.setUp();
    }

    @Test
    public void startsWithItsFourPagesAndTheHomePage() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabMain);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(0).getText());
        assertEquals("Favorites", tabs.getTabAt(1).getText());
        assertEquals("My playlists", tabs.getTabAt(2).getText());
        assertEquals("Local music", tabs.getTabAt(3).getText());
        assertNotNull(activity.findViewById(R.id.layoutHomeHeader));
        final RecyclerView top = activity.findViewById(R.id.rvTopMusic);
        TestApp.waitFor(() -> top.getAdapter() != null && top.getAdapter().getItemCount() > 0);
    }
}

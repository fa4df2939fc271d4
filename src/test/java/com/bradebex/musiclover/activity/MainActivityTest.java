/*
 * Tests the home screen under Robolectric. One test checks its four tabs, the home header, that
 * the top-music list fills, and that the search menu item starts SearchActivity. The other stores
 * a theme name in shared preferences and points remote config at a temporary properties file
 * before building MainActivity, then waits for the fetched value and checks that the theme's
 * primary color matches the stored choice.
 */
package com.bradebex.musiclover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.TestApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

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
        // Four tabs in a fixed order: home, favorites, own playlists, local music.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(0).getText());
        assertEquals("Favorites", tabs.getTabAt(1).getText());
        assertEquals("My playlists", tabs.getTabAt(2).getText());
        assertEquals("Local music", tabs.getTabAt(3).getText());
        assertNotNull(activity.findViewById(R.id.layoutHomeHeader));
        final RecyclerView top = activity.findViewById(R.id.rvTopMusic);
        // The top-music list fills asynchronously after setup.
        TestApp.waitFor(() -> top.getAdapter() != null && top.getAdapter().getItemCount() > 0);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The menu item is passed straight to onOptionsItemSelected; the started intent is then
        // read from the shadow.
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.menuSearch));
        assertEquals(SearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void takesItsThemeFromThePreferenceAndFetchesRemoteConfig() throws IOException {
        // commit writes synchronously, so the theme name is stored before the activity reads it
        // during creation.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.bradebex.musiclover.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
                .edit().putString("THEME_NAME", "GREEN").commit();
        // The current property is kept so the finally block can restore it for later tests.
        String configured = System.getProperty("firebase.remoteconfig.file");
        File changed = File.createTempFile("remote-config", ".properties");
        try (FileWriter writer = new FileWriter(changed)) {
            writer.write("new_soundcloud_client_id=" + TestApp.CLIENT_ID + "\nnew_ad_interval=1234\n");
        }
        System.setProperty("firebase.remoteconfig.file", changed.getPath());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Waiting for the value 1234 proves the file written above was fetched and activated.
            TestApp.waitFor(() -> FirebaseRemoteConfig.getInstance().getLong("new_ad_interval") == 1234);
            TypedValue primary = new TypedValue();
            // If colorPrimary resolves to the green palette's color, the GREEN preference chose
            // the activity theme.
            activity.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
            assertEquals(activity.getResources().getColor(R.color.greenPrimary), primary.data);
        } finally {
            System.setProperty("firebase.remoteconfig.file", configured);
        }
    }
}

package com.bradebex.musiclover;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.bradebex.musiclover.activity.MainActivity;
import com.bradebex.musiclover.adapter.HomeMusicRvAdapter;
import com.bradebex.musiclover.entity.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * "Start the app": starts the SoundCloud stand-in, points the app at it, launches MainActivity
 * inside Robolectric and prints what the home page shows. Not matched by surefire's default
 * includes, so plain `mvn test` skips it. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        TestApp.setUp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView top = activity.findViewById(R.id.rvTopMusic);
        final RecyclerView hot = activity.findViewById(R.id.rvHotMusic);
        TestApp.waitFor(() -> top.getAdapter() != null && hot.getAdapter() != null);
        System.out.println("Started " + activity.getClass().getName()
                + " title=\"" + activity.getSupportActionBar().getTitle() + "\"");
        TabLayout tabs = activity.findViewById(R.id.tabMain);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("  tab: " + tabs.getTabAt(i).getText());
        }
        print("Top", top);
        print("Hot", hot);
    }

    private static void print(String label, RecyclerView list) {
        System.out.println("  " + label + ":");
        for (Track track : ((HomeMusicRvAdapter) list.getAdapter()).getAllTracks()) {
            System.out.println("    " + track.getTitle() + " - " + track.getMiniUser().getUserName());
        }
    }
}

/*
 * Checks that a SoundCloud request refused as unauthorized makes the app fetch and activate the
 * remote client id, and that the next load then succeeds. A stale id is activated first through a
 * temporary config file. The genre screen's first load then fails, and a pull refresh loads its
 * tracks.
 */
package com.bradebex.musiclover.util;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.TestApp;
import com.bradebex.musiclover.activity.MusicWithOptionActivity;
import com.bradebex.musiclover.adapter.MusicRvAdapter;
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
public class SoundCloudUtilTest {

    @Before
    public void setUp() {
        TestApp.setUp();
    }

    @Test
    public void anUnauthorizedAnswerRefreshesTheClientId() throws IOException {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Saved so the property can be restored once the stale id is active, leaving later fetches
        // to read the configured file.
        String configured = System.getProperty("firebase.remoteconfig.file");
        File stale = File.createTempFile("remote-config", ".properties");
        try (FileWriter writer = new FileWriter(stale)) {
            writer.write("new_soundcloud_client_id=revoked-id\n");
        }
        // Fetching with a cache age of 0 and activating makes revoked-id the current value before
        // the activity starts.
        System.setProperty("firebase.remoteconfig.file", stale.getPath());
        config.fetch(0);
        config.activateFetched();
        System.setProperty("firebase.remoteconfig.file", configured);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicWithOptionActivity.class);
        intent.putExtra("INTENT_PARAM_MUSIC_TYPE", 2);
        intent.putExtra("INTENT_PARAM_GENRE", "soundcloud:genres:latin");
        MusicWithOptionActivity activity = Robolectric.buildActivity(MusicWithOptionActivity.class, intent)
                .setup().get();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swMusic);
        // the 401 ends the load and fetches and activates the configured id
        TestApp.waitFor(() -> TestApp.CLIENT_ID.equals(config.getString("new_soundcloud_client_id")));
        MusicRvAdapter adapter = (MusicRvAdapter) ((RecyclerView) activity.findViewById(R.id.rvMusic)).getAdapter();
        // The first load ended on the 401, so the list stays empty until a reload.
        assertEquals(0, adapter.getAllTracks().size());

        // The refresh runs after the configured id is active and fills the list with three tracks.
        TestApp.pull(swipe);
        TestApp.waitFor(() -> adapter.getAllTracks().size() == 3);
    }
}

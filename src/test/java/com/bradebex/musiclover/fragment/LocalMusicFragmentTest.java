/*
 * Serves three fixed songs from a content provider registered for the "media" authority, then
 * drives the local-music page through the storage permission answer. When permission is granted,
 * the page lists the songs, plays one and ends a pull-to-refresh. When it is refused, the page
 * shows a toast, lists nothing and still ends a pull. answer reads the request the activity made
 * and passes the result back through onRequestPermissionsResult.
 */
package com.bradebex.musiclover.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.TestApp;
import com.bradebex.musiclover.activity.MainActivity;
import com.bradebex.musiclover.media.MediaPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalMusicFragmentTest {
    /**
     * The player service from TestApp.setUp, read to see which song plays.
     */
    private MediaPlayerService mService;

    /** The device's music as MediaStore answers LocalService: three songs, by title. */
    public static class SongsProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // MatrixCursor takes the caller's projection as its columns, so each five-value row
            // assumes a five-column projection; any other length makes addRow throw
            // IllegalArgumentException.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Selection, arguments and sort are ignored, so every query gets the same three rows
            // in this order.
            cursor.addRow(new Object[]{11, "Attic Demo", "Tapes", "Me", 61000});
            cursor.addRow(new Object[]{12, "Kitchen Waltz", "Tapes", "Me", 95000});
            cursor.addRow(new Object[]{13, "Porch Song", "Tapes", "Ann", 120000});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // No type and no writes: the provider only answers queries.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        mService = TestApp.setUp();
        // "media" is MediaStore's authority, so queries to MediaStore URIs land on SongsProvider.
        Robolectric.setupContentProvider(SongsProvider.class, "media");
    }

    @Test
    public void grantedItListsTheDevicesSongsPlaysOneAndAPullStops() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        answer(activity, PackageManager.PERMISSION_GRANTED);
        View page = TestApp.page(activity, LocalMusicFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.rvLocalMusic);
        // 4 items for the three songs: the adapter holds one row more than there are songs.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Attic Demo", text(TestApp.row(list, 0), R.id.txtTrackTitle));
        // Row 2 is "Porch Song", the only song by "Ann".
        assertEquals("Ann", text(TestApp.row(list, 2), R.id.txtUserName));

        TestApp.row(list, 1).findViewById(R.id.layoutRow).performClick();
        TestApp.waitFor(() -> mService.getState() == MediaPlayerService.STATE_PLAYING);
        // The played track keeps the cursor's id 12, from "Kitchen Waltz", as its local id.
        assertEquals("12", mService.getCurrentTrack().getLocalId());
        assertEquals("Kitchen Waltz", text(page, R.id.txtPlayerTrackTitle));

        SwipeRefreshLayout swipe = page.findViewById(R.id.swLocalMusic);
        TestApp.pull(swipe);
        TestApp.waitFor(() -> !swipe.isRefreshing());
        // The refresh rereads the same three songs, and the count stays 4 with no rows appended.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void refusedItShowsTheMessageAndAPullStops() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("Without the storage permission, music on this device cannot be shown",
                ShadowToast.getTextOfLatestToast());
        View page = TestApp.page(activity, LocalMusicFragment.class).getView();
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.rvLocalMusic)).getAdapter().getItemCount());

        SwipeRefreshLayout swipe = page.findViewById(R.id.swLocalMusic);
        TestApp.pull(swipe);
        // A pull asks for the permission again, and refusing that request must stop the refresh
        // indicator.
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertFalse(swipe.isRefreshing());
    }

    /** The person's answer to the app's storage permission request. */
    private static void answer(MainActivity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granted in the shadow application too, so the app's later permission checks agree
            // with the answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // Hands back a one-element result that matches the single permission checked above.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

package com.bradebex.musiclover;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradebex.musiclover.dao.MusicService;
import com.bradebex.musiclover.dao.SQLiteManager;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.media.MediaPlayerService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Callable;

import soundcloud.stub.SoundCloudStubServer;

/**
 * What the phone and the network give the app under Robolectric: the SoundCloud stand-in (started
 * once for the whole run), the player service that bindService reaches, stream lengths for the
 * MediaPlayer shadow, and waiting for the app's network callbacks on the main looper.
 */
public final class TestApp {
    public static final String CLIENT_ID = "stub-client-id-0001";

    private TestApp() {
    }

    /**
     * Call from @Before, before any app class is used. Each test gets a fresh EventBus and
     * database singletons (earlier tests' screens hear nothing, and the new database is used),
     * remote config fetched and activated as the app's start leaves it, and a created
     * MediaPlayerService that the app's bindService calls reach, as the system does.
     */
    public static MediaPlayerService setUp() {
        startApi();
        clearStatic(EventBus.class, "defaultInstance");
        clearStatic(SQLiteManager.class, "instance");
        clearStatic(MusicService.class, "instance");
        clearStatic("com.bradebex.musiclover.dao.ScTrackDao", "instance");
        clearStatic("com.bradebex.musiclover.dao.ScPlaylistDao", "instance");
        clearStatic("com.bradebex.musiclover.dao.ScPlaylistTrackDao", "instance");
        clearStatic(FirebaseRemoteConfig.class, "sInstance");
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activateFetched();
        ShadowMediaPlayer.setMediaInfoProvider(TestApp::mediaInfo);
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlayerService.class),
                service.onBind(new Intent()));
        return service;
    }

    /** The app's binds to the player service connect nothing, as before the connection arrives. */
    public static void playerServiceNotConnected() {
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlayerService.class));
    }

    /** Starts the stand-in once and points AppConst at it (it must run before AppConst loads). */
    public static void startApi() {
        if (System.getProperty("soundcloud.api.url") != null) {
            return;
        }
        try {
            String url = SoundCloudStubServer.start(CLIENT_ID).baseUrl();
            System.setProperty("soundcloud.api.url", url);
            System.setProperty("soundcloud.api.v2.url", url);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * How long a data source lasts: a stream as long as the stand-in's WAV answer says (its data
     * size at 8000 bytes a second); anything else (a device song) one minute.
     */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String location = (String) field.get(source);
            if (!location.startsWith("http")) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
            byte[] header = new byte[44];
            try (DataInputStream in = new DataInputStream(connection.getInputStream())) {
                in.readFully(header);
            } finally {
                connection.disconnect();
            }
            int dataLength = ByteBuffer.wrap(header, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            return new ShadowMediaPlayer.MediaInfo(dataLength / 8, 0);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clearStatic(String className, String name) {
        try {
            clearStatic(Class.forName(className), name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pulls the list down, as a person does: the layout tells its refresh listener. */
    public static void pull(SwipeRefreshLayout layout) {
        try {
            Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
            field.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) field.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page fragment of that class among the activity's fragments (MainActivity's pages). */
    public static <T extends Fragment> T page(
            FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The on-screen row at that adapter position of a list, once laid out. */
    public static View row(RecyclerView list, int position) {
        waitFor(() -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A track as the stand-in's /tracks/{id}/ answers the app. */
    public static Track track(String id) {
        try (Reader in = new InputStreamReader(new URL(System.getProperty("soundcloud.api.url")
                + "/tracks/" + id + "/?client_id=" + CLIENT_ID).openStream(), "UTF-8")) {
            return new Gson().fromJson(in, Track.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets every stream take 100 ms of the main looper's clock to prepare, as a network stream
     * does (the app's buffering events then land before the start); advance the clock to play.
     */
    public static void streamsTakeTimeToPrepare() {
        ShadowMediaPlayer.setMediaInfoProvider(
                source -> new ShadowMediaPlayer.MediaInfo(mediaInfo(source).duration, 100));
    }

    /** Like waitFor, but moving the main looper's clock 50 ms on each round. */
    public static void playFor(Callable<Boolean> condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return condition.call();
        });
    }
}

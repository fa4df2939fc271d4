package com.bradebex.musiclover;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.bradebex.musiclover.media.MediaPlayerService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;

import soundcloud.stub.SoundCloudStubServer;

/**
 * What the phone and the network give the app under Robolectric: the SoundCloud stand-in (started
 * once for the whole run), the player service that bindService reaches, and waiting for the app's
 * network callbacks on the main looper.
 */
public final class TestApp {
    public static final String CLIENT_ID = "stub-client-id-0001";

    private TestApp() {
    }

    /** Call before any app class reads AppConst. */
    public static void start() {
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
     * Creates MediaPlayerService and lets the app's bindService calls reach it, as the system
     * does. Each test starts with a fresh EventBus, so services and screens of earlier tests hear
     * nothing.
     */
    public static MediaPlayerService startPlayer() {
        resetEventBus();
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlayerService.class),
                service.onBind(new Intent()));
        return service;
    }

    private static void resetEventBus() {
        try {
            java.lang.reflect.Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

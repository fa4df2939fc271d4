/*
 * Builds a track's stream URL from AppConst.API_URL. On a Retrofit error with status 401, it
 * starts a Firebase Remote Config fetch, and when that fetch completes it activates the fetched
 * values.
 */
package com.bradebex.musiclover.util;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import retrofit.RetrofitError;

public class SoundCloudUtil {
    private static final String STREAM_URL_PATTERN = AppConst.API_URL + "/tracks/?/stream";

    /**
     * Replaces every ? in the pattern with the id, e.g. id 123 gives API_URL +
     * "/tracks/123/stream".
     */
    public static String getStreamUrl(String trackId) {
        return STREAM_URL_PATTERN.replace("?", trackId);
    }

    // On an unauthorized response, refetch the remote config and activate it
    public static void onError(RetrofitError error, Activity activity) {
        try {
            if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                // fetch(0) asks for fresh values however recently they were cached. Tying the
                // listener to the activity detaches it when the activity stops. activateFetched
                // runs whether or not the fetch succeeded.
                remoteConfig.fetch(0).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        remoteConfig.activateFetched();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

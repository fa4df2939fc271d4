/*
 * Debug logging gate: d forwards to Log.d only while LOGGING_ENABLED is true, which it is at start
 * for any build type other than release.
 */
package com.bradebex.musiclover.util;

import android.util.Log;

import com.bradebex.musiclover.BuildConfig;

/**
 * LogUtil
 */
public class LogUtil {

    public static boolean LOGGING_ENABLED = !BuildConfig.BUILD_TYPE.equalsIgnoreCase("release");

    public static void d(String tag, String msg) {
        if (LOGGING_ENABLED) {
            Log.d(tag, msg);
        }
    }
}

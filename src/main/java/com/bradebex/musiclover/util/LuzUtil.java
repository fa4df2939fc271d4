/*
 * Static helpers: clock-style formatting of second counts, text sharing through the system
 * chooser, null-or-blank checks, compact count labels, date strings, track-list filtering and
 * lookup by remote or local id, a connectivity check, status-bar flags set by reflection, and a
 * spinning animation. The only state is the shared date formatter. The methods work independently,
 * apart from shareTrack calling share and the list helpers calling isNullOrEmpty.
 */
package com.bradebex.musiclover.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.bradebex.musiclover.entity.Track;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class LuzUtil {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

    /**
     * Whole hours with no padding: 3725 seconds gives "1".
     */
    public static String getHour(int secondLeft) {
        return String.valueOf(secondLeft / 60 / 60);
    }

    /**
     * Minutes within the hour, zero-padded to two digits: 3725 % 3600 = 125, and 125 / 60 = 2,
     * giving "02".
     */
    public static String getMin(int secondLeft) {
        String min = String.valueOf(secondLeft % 3600 / 60);
        return Integer.parseInt(min) > 9 ? min : "0" + min;
    }

    /**
     * 3725 % 60 = 5, padded to "05".
     */
    public static String getSecond(int secondLeft) {
        String second = String.valueOf(secondLeft % 60);
        return Integer.parseInt(second) > 9 ? second : "0" + second;
    }

    /**
     * Hours appear only when non-zero, and minutes only when there are minutes or hours; minutes
     * are padded only when an hour is shown. 45 gives "45", 125 gives "2:05", 3605 gives "1:00:05"
     * and 3725 gives "1:02:05".
     */
    public static String secondAsString(int seconds) {
        String text = "";
        int hour = seconds / 60 / 60;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;

        if (hour > 0) {
            text += hour + ":";
        }
        if (minute > 0 || hour > 0) {
            if ((hour > 0) && (minute <= 9)) {
                text += "0" + minute + ":";
            } else {
                text += minute + ":";
            }
        }

        text += second > 9 ? String.valueOf(second) : "0" + second;
        return text;
    }

    /**
     * Offers the track's permalink to the apps that take shared text.
     */
    public static void shareTrack(Context context, Track track) {
        share(context, track.getTitle(), track.getPermalinkUrl());
    }

    /**
     * Offers a link to the apps that take shared text, under the given chooser title.
     */
    public static void share(Context context, String title, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Whitespace-only strings count as empty because of the trim.
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    /**
     * Truncates to one decimal instead of rounding: 1999 gives 19 / 10f, "1.9K"; 1234567 gives 12
     * / 10f, "1.2M"; 1000 gives "1.0K". Values under 1000, including negatives, are printed as
     * they are.
     */
    public static String shortStringOf(int num) {
        if (num >= 1000000) {
            return String.valueOf(num / 100000 / 10f) + "M";
        } else if (num >= 1000) {
            return String.valueOf(num / 100 / 10f) + "K";
        }
        return String.valueOf(num);
    }

    public static String dateAsString(Date date) {
        return dateFormat.format(date);
    }

    /**
     * Keeps the first 16 characters of the string. A shorter string throws
     * StringIndexOutOfBoundsException, and null throws NullPointerException.
     */
    public static String scDateAsString(String date) {
        return date.substring(0, 16);
    }

    /**
     * Removes in place every track whose id is null or blank. i steps back after a removal because
     * the next element shifts into index i, so with ids [a, blank, blank, b] both blanks are
     * removed.
     */
    public static void eliminateTracks(List<Track> tracks) {
        for (int i = 0; i < tracks.size(); i++) {
            if (isNullOrEmpty(tracks.get(i).getId())) {
                tracks.remove(i);
                i--;
            }
        }
    }

    /**
     * Matches by equality of getId. An empty list, a null track or a track with no id gives false,
     * and list items with a null id are skipped.
     */
    public static boolean isOnlineTrackExisted(List<Track> tracks, Track track) {
        if (isNullOrEmpty(tracks) || track == null || isNullOrEmpty(track.getId())) {
            return false;
        }

        for (Track item: tracks) {
            if (item.getId() != null && item.getId().equals(track.getId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same lookup as isOnlineTrackExisted, but keyed on getLocalId.
     */
    public static boolean isOfflineTrackExisted(List<Track> tracks, Track track) {
        if (isNullOrEmpty(tracks) || track == null || isNullOrEmpty(track.getLocalId())) {
            return false;
        }

        for (Track item: tracks) {
            if (item.getLocalId() != null && item.getLocalId().equals(track.getLocalId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * No active network, or any exception while asking for one, counts as offline.
     */
    public static boolean hasInternetConnection(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies the elements in the collection's iteration order into an ArrayList sized to the
     * collection up front.
     */
    public static <T> List<T> set2List(Collection<T> collection) {
        List<T> list = new ArrayList<>(collection.size());
        for (T t : collection) {
            list.add(t);
        }
        return list;
    }

    // Uses MIUI-specific window flags via reflection; ignored on other systems
    public static void setStatusBar(Window window, StatusBarMode mode) {
        try {
            Class<?> miuiLayoutClass = Class
                    .forName("android.view.MiuiWindowManager$LayoutParams");
            Field extraFlagFiled = miuiLayoutClass
                    .getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
            // getInt(null) works because these are static fields. If the class, either field or
            // setExtraFlags cannot be found, the exception is printed and no flag is changed.
            int extraFlag = extraFlagFiled.getInt(null);

            Field darkModeFlagField = miuiLayoutClass
                    .getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = darkModeFlagField.getInt(null);
            Method m = Window.class.getMethod("setExtraFlags", int.class,
                    int.class);
            switch (mode) {
                case TRANSPARENT:
                    m.invoke(window, extraFlag, extraFlag);
                    break;
                case TRANSPARENT_DARK_TEXT:
                    m.invoke(window, extraFlag | darkModeFlag, extraFlag
                            | darkModeFlag);
                    break;
                case DARK_TEXT_CLEAN:
                    m.invoke(window, 0, darkModeFlag);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public enum StatusBarMode {
        TRANSPARENT,
        TRANSPARENT_DARK_TEXT,
        DARK_TEXT_CLEAN
    }

    /**
     * Spins the view about its own centre (pivot at 0.5, 0.5 of its size) at constant speed,
     * without end, one turn per AppConst.ROTATE_TIME_MILISECONDS, i.e. 18 degrees per second.
     */
    public static RotateAnimation createRotateAnim() {
        final RotateAnimation rotateAnim = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnim.setInterpolator(lin);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setDuration(AppConst.ROTATE_TIME_MILISECONDS);

        return rotateAnim;
    }
}

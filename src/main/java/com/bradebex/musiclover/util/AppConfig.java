package com.bradebex.musiclover.util;

/**
 * Public, non-final statics holding defaults; any code may reassign them at runtime, so readers
 * get the last value written. The interstitial interval is in milliseconds: 1000 * 30 = 30000,
 * i.e. 30 seconds.
 */
public class AppConfig {

    /**
     * whether all ads are disabled
     */
    public static boolean CONFIG_AD_DISABLE_ALL = false;

    /**
     * number of ad-free plays
     */
    public static int CONFIG_AD_PLAY_COUNT_FREE = 1;

    /**
     * interstitial ad step count
     */
    public static int CONFIG_AD_INTER_STEP_COUNT = 1;

    /**
     * ad step count after opening the app
     */
    public static int CONFIG_AD_OPEN_STEP_COUNT = 3;

    /**
     * the first priority ad type of interstitial ad
     */
    public static int CONFIG_AD_TYPE_PRIORITY = 1;

    /**
     * rate of facebook ads
     */
    public static int CONFIG_AD_FACEBOOK_RATE = 1;

    /**
     * min interval between two interstitial ads
     */
    public static long CONFIG_AD_INTER_INTERVAL = 1000 * 30;

    /**
     * count of items shown on home
     */
    public static int CONFIG_HOME_ITEM_COUNT = 10;

    /**
     * number of items requested for home
     */
    public static int CONFIG_HOME_ITEM_REQUEST = 20;

    /**
     * number of tracks/playlists requested by default
     */
    public static int CONFIG_DEFAULT_PAGE_SIZE = 20;

    /**
     * default number of track to add into playlist
     */
    public static int CONFIG_DEFAULT_PLAYLIST_TRACK = 20;

    /**
     * default number of item returned searching request
     */
    public static int CONFIG_DEFAULT_SEARCH_SIZE = 20;
}

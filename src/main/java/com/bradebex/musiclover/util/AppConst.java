/*
 * Collects the app's shared constants: setting keys, preference keys, notification field names,
 * SoundCloud API base URLs, genre ids with their display names, intent extra keys and a few UI
 * numbers. The static initializer fills MUSIC_GENRES_MAP from display name to genre id once, when
 * the class first loads. Only the two URLs are computed at run time. Every other public static
 * final string or int is a compile-time constant, so callers get its value inlined when they are
 * compiled and must be recompiled to see a change.
 */
package com.bradebex.musiclover.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppConst {

    /**
     * Setting keys. Nine of them share a constant name with a mutable static field in AppConfig;
     * CONFIG_NEW_CLIENT_ID, CONFIG_CLIENT_ID and CONFIG_NEW_AD_INTERVAL have no such field. The
     * key string, not the constant name, is what gets matched, and the two often differ, e.g.
     * CONFIG_AD_PLAY_COUNT_FREE is "ad_play_count_free_ad".
     */
    public static final String CONFIG_NEW_CLIENT_ID = "new_soundcloud_client_id";
    public static final String CONFIG_CLIENT_ID = "client_ids";
    public static final String CONFIG_AD_DISABLE_ALL = "ad_disable_all";
    public static final String CONFIG_AD_PLAY_COUNT_FREE = "ad_play_count_free_ad";
    public static final String CONFIG_NEW_AD_INTERVAL = "new_ad_interval";
    public static final String CONFIG_AD_INTER_STEP_COUNT = "ad_interstitial_step_count";
    public static final String CONFIG_AD_TYPE_PRIORITY = "ad_type_priority";
    public static final String CONFIG_AD_FACEBOOK_RATE = "ad_facebook_rate";
    /**
     * The key ends in _ms, in line with AppConfig.CONFIG_AD_INTER_INTERVAL, whose value 1000 * 30
     * is 30000 milliseconds, i.e. 30 seconds.
     */
    public static final String CONFIG_AD_INTER_INTERVAL = "ad_interstitial_interval_ms";

    public static final String CONFIG_DEFAULT_PAGE_SIZE = "default_page_size";
    public static final String CONFIG_DEFAULT_PLAYLIST_TRACK = "default_playlist_track";
    public static final String CONFIG_DEFAULT_SEARCH_SIZE = "default_search_size";

    /**
     * Preference keys: the string value is the key, so editing a string here leaves values saved
     * earlier under the old key. TRACK_PLAY_COUNT and LAST_SHOW_INTER_AD lack the PREF_ prefix
     * that the other strings carry.
     */
    public static final String PREF_TRACK_PLAY_COUNT = "TRACK_PLAY_COUNT";
    public static final String PREF_AD_PLAYCOUNT_FREE = "PREF_AD_PLAYCOUNT_FREE";
    public static final String PREF_LAST_SHOW_INTER_AD = "LAST_SHOW_INTER_AD";
    public static final String PREF_AD_INTER_STEP_COUNT = "PREF_AD_INTER_STEP_COUNT";
    public static final String PREF_AD_TYPE_PRIORITY = "PREF_AD_TYPE_PRIORITY";
    public static final String PREF_LAST_CHECK_SHOW_AD = "PREF_LAST_CHECK_SHOW_AD";
    public static final String PREF_AD_OPEN_STEP_COUNT = "PREF_AD_OPEN_STEP_COUNT";

    public static final String PREF_AD_INTER_INTERVAL = "PREF_AD_INTER_INTERVAL";

    // Notification data
    public static final String NOTIFY_DATA_NEWS_TITLE = "news_title";
    /**
     * The five NOTIFY_TYPE_ strings are distinct; hot_track and hot_tracks differ only by the
     * final s, so only an exact comparison tells them apart.
     */
    public static final String NOTIFY_DATA_TYPE = "notify_type";
    public static final String NOTIFY_TYPE_NEWS = "news";
    public static final String NOTIFY_TYPE_HOT_TRACK = "hot_track";
    public static final String NOTIFY_TYPE_HOT_TRACKS = "hot_tracks";
    public static final String NOTIFY_TYPE_HOT_PLAYLIST = "hot_playlist";
    public static final String NOTIFY_TYPE_UPDATE = "update";

    public static final String NOTIFY_DATA_ITEM_TITLE = "item_title";
    public static final String NOTIFY_DATA_ITEM_ID = "item_id";

    public static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    /**
     * Read once from a JVM system property when the class initializes, falling back to the public
     * SoundCloud host; setting the property afterwards has no effect. SoundCloudUtil builds its
     * stream URL pattern from this value.
     */
    public static final String API_URL = System.getProperty("soundcloud.api.url", "https://api.soundcloud.com");
    public static final String API_V2_URL = System.getProperty("soundcloud.api.v2.url", "https://api-v2.soundcloud.com");

    /**
     * Only these seven genre ids are public. The ids below are package-private, so code outside
     * this package reaches them only through MUSIC_GENRES_MAP.
     */
    public static final String GENRE_ALL_MUSIC = "soundcloud:genres:all-music";
    public static final String GENRE_COUNTRY = "soundcloud:genres:country";
    public static final String GENRE_LATIN = "soundcloud:genres:latin";
    public static final String GENRE_ROCK = "soundcloud:genres:rock";
    public static final String GENRE_DANCE_EDM = "soundcloud:genres:danceedm";
    public static final String GENRE_HIPHOP_RAP = "soundcloud:genres:hiphoprap";
    public static final String GENRE_POP = "soundcloud:genres:pop";

    static final String GENRE_ALTERNATIVE_ROCK = "soundcloud:genres:alternativerock";
    static final String GENRE_AMBIENT = "soundcloud:genres:ambient";
    static final String GENRE_CLASSICAL = "soundcloud:genres:classical";
    static final String GENRE_DANCEHALL = "soundcloud:genres:dancehall";
    static final String GENRE_DEEP_HOUSE = "soundcloud:genres:deephouse";
    static final String GENRE_DISCO = "soundcloud:genres:disco";
    static final String GENRE_DRUM_BASS = "soundcloud:genres:drumbass";
    static final String GENRE_DUBSTEP = "soundcloud:genres:dubstep";
    static final String GENRE_ELECTRONIC = "soundcloud:genres:electronic";
    static final String GENRE_FOLK_SINGER_SONGWRITER = "soundcloud:genres:folksingersongwriter";
    static final String GENRE_HOUSE = "soundcloud:genres:house";
    static final String GENRE_INDIE = "soundcloud:genres:indie";
    static final String GENRE_JAZZ_BLUES = "soundcloud:genres:jazzblues";
    static final String GENRE_METAL = "soundcloud:genres:metal";
    static final String GENRE_PIANO = "soundcloud:genres:piano";
    static final String GENRE_RB_SOUL = "soundcloud:genres:rbsoul";
    static final String GENRE_REGGAE = "soundcloud:genres:reggae";
    static final String GENRE_REGGAETON = "soundcloud:genres:reggaeton";
    static final String GENRE_SOUNDTRACK = "soundcloud:genres:soundtrack";
    static final String GENRE_TECHNO = "soundcloud:genres:techno";
    static final String GENRE_TRANCE = "soundcloud:genres:trance";
    static final String GENRE_TRAP = "soundcloud:genres:trap";
    static final String GENRE_TRIPHOP = "soundcloud:genres:triphop";
    static final String GENRE_WORLD = "soundcloud:genres:world";

    /**
     * Display names are the keys of MUSIC_GENRES_MAP, so each must be unique: a repeated name
     * would make the later put replace the earlier entry and drop a genre. This name is
     * package-private although GENRE_ALL_MUSIC is public.
     */
    static final String GENRE_NAME_ALL_MUSIC = "All music genres";
    static final String GENRE_NAME_ALTERNATIVE_ROCK = "Alternative Rock";
    static final String GENRE_NAME_AMBIENT = "Ambient";
    static final String GENRE_NAME_CLASSICAL = "Classical";
    public static final String GENRE_NAME_COUNTRY = "Country";
    static final String GENRE_NAME_DANCEHALL = "Dancehall";
    static final String GENRE_NAME_DEEP_HOUSE = "Deep House";
    static final String GENRE_NAME_DISCO = "Disco";
    static final String GENRE_NAME_DRUM_BASS = "Drum & Bass";
    static final String GENRE_NAME_DUBSTEP = "Dubstep";
    static final String GENRE_NAME_ELECTRONIC = "Electronic";
    static final String GENRE_NAME_FOLK_SINGER_SONGWRITER = "Folk & Singer-Songwriter";
    static final String GENRE_NAME_HOUSE = "House";
    static final String GENRE_NAME_INDIE = "Indie";
    static final String GENRE_NAME_JAZZ_BLUES = "Jazz & Blues";
    static final String GENRE_NAME_METAL = "Metal";
    static final String GENRE_NAME_PIANO = "Piano";
    static final String GENRE_NAME_RB_SOUL = "R&B & Soul";
    static final String GENRE_NAME_REGGAE = "Reggae";
    static final String GENRE_NAME_REGGAETON = "Reggaeton";
    static final String GENRE_NAME_SOUNDTRACK = "Soundtrack";
    static final String GENRE_NAME_TECHNO = "Techno";
    static final String GENRE_NAME_TRANCE = "Trance";
    static final String GENRE_NAME_TRAP = "Trap";
    static final String GENRE_NAME_TRIPHOP = "Triphop";
    static final String GENRE_NAME_WORLD = "World";
    public static final String GENRE_NAME_HIPHOP_RAP = "Hip-hop & Rap";
    public static final String GENRE_NAME_DANCE_EDM = "Dance & EDM";
    public static final String GENRE_NAME_POP = "Pop";
    public static final String GENRE_NAME_ROCK = "Rock";
    public static final String GENRE_NAME_LATIN = "Latin";

    public static final String INTENT_PARAM_TITLE_ACTION_BAR = "INTENT_PARAM_TITLE_ACTION_BAR";
    public static final String INTENT_PARAM_GENRE = "INTENT_PARAM_GENRE";
    public static final String INTENT_PARAM_MUSIC_TYPE = "INTENT_PARAM_MUSIC_TYPE";

    /**
     * LinkedHashMap keeps insertion order, so iteration yields the 31 genres in the order of the
     * puts below rather than in hash order.
     */
    public final static Map<String, String> MUSIC_GENRES_MAP = new LinkedHashMap<String, String>();
    static {
        // All music genres comes first and the other 30 follow alphabetically by display name,
        // e.g. Dance & EDM before Dancehall. Put a new genre at its alphabetical place to keep
        // that order.
        MUSIC_GENRES_MAP.put(GENRE_NAME_ALL_MUSIC, GENRE_ALL_MUSIC);
        MUSIC_GENRES_MAP.put(GENRE_NAME_ALTERNATIVE_ROCK, GENRE_ALTERNATIVE_ROCK);
        MUSIC_GENRES_MAP.put(GENRE_NAME_AMBIENT, GENRE_AMBIENT);
        MUSIC_GENRES_MAP.put(GENRE_NAME_CLASSICAL, GENRE_CLASSICAL);
        MUSIC_GENRES_MAP.put(GENRE_NAME_COUNTRY, GENRE_COUNTRY);
        MUSIC_GENRES_MAP.put(GENRE_NAME_DANCE_EDM, GENRE_DANCE_EDM);
        MUSIC_GENRES_MAP.put(GENRE_NAME_DANCEHALL, GENRE_DANCEHALL);
        MUSIC_GENRES_MAP.put(GENRE_NAME_DEEP_HOUSE, GENRE_DEEP_HOUSE);
        MUSIC_GENRES_MAP.put(GENRE_NAME_DISCO, GENRE_DISCO);
        MUSIC_GENRES_MAP.put(GENRE_NAME_DRUM_BASS, GENRE_DRUM_BASS);
        MUSIC_GENRES_MAP.put(GENRE_NAME_DUBSTEP, GENRE_DUBSTEP);
        MUSIC_GENRES_MAP.put(GENRE_NAME_ELECTRONIC, GENRE_ELECTRONIC);
        MUSIC_GENRES_MAP.put(GENRE_NAME_FOLK_SINGER_SONGWRITER, GENRE_FOLK_SINGER_SONGWRITER);
        MUSIC_GENRES_MAP.put(GENRE_NAME_HIPHOP_RAP, GENRE_HIPHOP_RAP);
        MUSIC_GENRES_MAP.put(GENRE_NAME_HOUSE, GENRE_HOUSE);
        MUSIC_GENRES_MAP.put(GENRE_NAME_INDIE, GENRE_INDIE);
        MUSIC_GENRES_MAP.put(GENRE_NAME_JAZZ_BLUES, GENRE_JAZZ_BLUES);
        MUSIC_GENRES_MAP.put(GENRE_NAME_LATIN, GENRE_LATIN);
        MUSIC_GENRES_MAP.put(GENRE_NAME_METAL, GENRE_METAL);
        MUSIC_GENRES_MAP.put(GENRE_NAME_PIANO, GENRE_PIANO);
        MUSIC_GENRES_MAP.put(GENRE_NAME_POP, GENRE_POP);
        MUSIC_GENRES_MAP.put(GENRE_NAME_RB_SOUL, GENRE_RB_SOUL);
        MUSIC_GENRES_MAP.put(GENRE_NAME_REGGAE, GENRE_REGGAE);
        MUSIC_GENRES_MAP.put(GENRE_NAME_REGGAETON, GENRE_REGGAETON);
        MUSIC_GENRES_MAP.put(GENRE_NAME_ROCK, GENRE_ROCK);
        MUSIC_GENRES_MAP.put(GENRE_NAME_SOUNDTRACK, GENRE_SOUNDTRACK);
        MUSIC_GENRES_MAP.put(GENRE_NAME_TECHNO, GENRE_TECHNO);
        MUSIC_GENRES_MAP.put(GENRE_NAME_TRANCE, GENRE_TRANCE);
        MUSIC_GENRES_MAP.put(GENRE_NAME_TRAP, GENRE_TRAP);
        MUSIC_GENRES_MAP.put(GENRE_NAME_TRIPHOP, GENRE_TRIPHOP);
        MUSIC_GENRES_MAP.put(GENRE_NAME_WORLD, GENRE_WORLD);
    }

    /**
     * Name of the preference file. The string, not the constant, picks the file, so changing the
     * string points readers at a different file.
     */
    public static final String SHARED_PREF_NAME = "com.bradebex.musiclover.PREFERENCE_FILE_KEY";

    public static final int TIMER_DEFAULT = 14;
    public static final int TIMER_START = 1;
    public static final int TIMER_PROGRESS = 179;

    public static final int TYPE_TOP_MUSIC = 1;
    public static final int TYPE_HOT_MUSIC = 2;

    public static final int BG_PADDING = 20;
    /**
     * LuzUtil.createRotateAnim uses this as the duration of one full 360-degree turn: 20000 ms,
     * i.e. 18 degrees per second.
     */
    public static final int ROTATE_TIME_MILISECONDS = 20000;

}

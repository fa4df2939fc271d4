/*
 * Key strings for intent extras and one saved-state entry, each string equal to its constant name;
 * AppConst holds three more INTENT_PARAM_ keys.
 */
package com.bradebex.musiclover.util;

public class IntentConst {
    public static final String INTENT_PARAM_TYPE = "INTENT_PARAM_TYPE";
    public static final String INTENT_PARAM_TRACK = "INTENT_PARAM_TRACK";
    public static final String INTENT_PARAM_PLAYLIST = "INTENT_PARAM_PLAYLIST";
    public static final String INTENT_PARAM_PLAYLIST_ID = "INTENT_PARAM_PLAYLIST_ID";
    public static final String INTENT_PARAM_PLAY_MODE = "INTENT_PARAM_PLAY_MODE";
    public static final String INSTANCE_STATE_KEY_SERVICE_STATUS = "INSTANCE_STATE_KEY_SERVICE_STATUS";
}

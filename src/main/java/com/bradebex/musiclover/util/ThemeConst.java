/*
 * String and int constants for appearance settings: six theme names, two request codes, two
 * background modes and four preference keys.
 */
package com.bradebex.musiclover.util;

public class ThemeConst {

    public static final String THEME_BLACK = "BLACK";
    public static final String THEME_VIOLET = "VIOLET";
    public static final String THEME_LIGHTBLUE = "LIGHTBLUE";
    public static final String THEME_GREEN = "GREEN";
    public static final String THEME_ORANGE = "ORANGE";
    public static final String THEME_GREY = "GREY";
	
    /**
     * The two request codes differ from each other, as do the two background modes, so each value
     * maps back to exactly one case.
     */
    public static final int SELECT_THEME_REQUEST = 1;
    public static final int SELECT_PICTURE_REQUEST = 2;
    
    public static final int BACKGROUND_MODE_RANDOM = 0;
    public static final int BACKGROUND_MODE_CUSTOM = 1;
	
    public static final String PREF_THEME_NAME = "THEME_NAME";
    public static final String PREF_BACKGROUND_NAME = "BACKGROUND_NAME";
    public static final String PREF_BACKGROUND_MODE = "BACKGROUND_MODE";
    public static final String PREF_TOAST_ON = "TOAST_ON";

}

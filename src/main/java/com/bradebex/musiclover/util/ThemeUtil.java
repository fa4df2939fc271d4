/*
 * Translates a theme key (VIOLET, ORANGE, GREEN, GREY, LIGHTBLUE or BLACK) into Android resource
 * ids for that theme: a title string, activity styles, themed drawables and a bottom-player color.
 * Every mapper is a stateless static switch on the key. Keys match case-sensitively, any other
 * non-null key falls back to violet resources, and a null key makes the String switch throw
 * NullPointerException. Separately, it picks a player background name from a fixed list using the
 * clock and loads that name from the app assets as a Drawable.
 */
package com.bradebex.musiclover.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bradebex.musiclover.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds no instance state; every member is static, and the only shared data is the constant name
 * array.
 */
public class ThemeUtil {

    /**
     * Asset names under the drawable folder of the assets, passed unchanged to getBackgroundImage.
     * The clock-based picker indexes this array, so its length of twelve is the modulus.
     */
    public static final String[] PLAYER_BGIMAGE_NAMES = {"bg1", "bg2", "bg3", "bg4", "bg5", "bg6", "bg7", "bg8", "bg9", "bg10", "bg11", "bg12"};

    /**
     * Returns a string resource id, not the text itself, so callers resolve it through Resources.
     * Example: "GREY" gives R.string.theme_name_grey, while "grey" gives the violet title because
     * matching is case-sensitive.
     */
    public static int getThemeTitleId(String theme){
        switch (theme) {
            case "VIOLET":
                return R.string.theme_name_violet;
            case "ORANGE":
                return R.string.theme_name_orange;
            case "GREEN":
                return R.string.theme_name_green;
            case "GREY":
                return R.string.theme_name_grey;
            case "LIGHTBLUE":
                return R.string.theme_name_lightblue;
            case "BLACK":
                return R.string.theme_name_black;
        }
        return R.string.theme_name_violet;
    }

    /**
     * Style for the main screen, the NoActionBar variant of each theme; a style id only takes
     * effect if it is applied before the activity inflates its views.
     */
    public static int getMainActivityThemeId(String theme){
        switch (theme) {
            case "VIOLET":
                return R.style.VioletTheme_NoActionBar;
            case "ORANGE":
                return R.style.OrangeTheme_NoActionBar;
            case "GREEN":
                return R.style.GreenTheme_NoActionBar;
            case "GREY":
                return R.style.GreyTheme_NoActionBar;
            case "LIGHTBLUE":
                return R.style.LightBlueTheme_NoActionBar;
            case "BLACK":
                return R.style.BlackTheme_NoActionBar;
        }
        return R.style.VioletTheme_NoActionBar;
    }

    /**
     * Style for the player screen, the TransparentStatusBar variant of each theme.
     */
    public static int getPlayerActivityThemeId(String theme){
        switch (theme) {
            case "VIOLET":
                return R.style.VioletTheme_TransparentStatusBar;
            case "ORANGE":
                return R.style.OrangeTheme_TransparentStatusBar;
            case "GREEN":
                return R.style.GreenTheme_TransparentStatusBar;
            case "GREY":
                return R.style.GreyTheme_TransparentStatusBar;
            case "LIGHTBLUE":
                return R.style.LightBlueTheme_TransparentStatusBar;
            case "BLACK":
                return R.style.BlackTheme_TransparentStatusBar;
        }
        return R.style.VioletTheme_TransparentStatusBar;
    }

    /**
     * Style for the search screen, the Light NoActionBar variant. The same six mappings are
     * repeated in the playlist-detail and color mappers, so a new theme key has to be added to
     * each switch separately.
     */
    public static int getSearchActivityThemeId(String theme){
        switch (theme) {
            case "VIOLET":
                return R.style.VioletTheme_Light_NoActionBar;
            case "ORANGE":
                return R.style.OrangeTheme_Light_NoActionBar;
            case "GREEN":
                return R.style.GreenTheme_Light_NoActionBar;
            case "GREY":
                return R.style.GreyTheme_Light_NoActionBar;
            case "LIGHTBLUE":
                return R.style.LightBlueTheme_Light_NoActionBar;
            case "BLACK":
                return R.style.BlackTheme_Light_NoActionBar;
        }
        return R.style.VioletTheme_Light_NoActionBar;
    }

    /**
     * Returns the same style as getSearchActivityThemeId for every listed key and for the
     * fallback.
     */
    public static int getPlaylistDetailActivityThemeId(String theme){
        switch (theme) {
            case "VIOLET":
                return R.style.VioletTheme_Light_NoActionBar;
            case "ORANGE":
                return R.style.OrangeTheme_Light_NoActionBar;
            case "GREEN":
                return R.style.GreenTheme_Light_NoActionBar;
            case "GREY":
                return R.style.GreyTheme_Light_NoActionBar;
            case "LIGHTBLUE":
                return R.style.LightBlueTheme_Light_NoActionBar;
            case "BLACK":
                return R.style.BlackTheme_Light_NoActionBar;
        }
        return R.style.VioletTheme_Light_NoActionBar;
    }

    /**
     * Style for the color screen; the six listed keys map to their Light NoActionBar variants.
     */
    public static int getColorActivityThemeId(String theme){
        switch (theme) {
            case "VIOLET":
                return R.style.VioletTheme_Light_NoActionBar;
            case "ORANGE":
                return R.style.OrangeTheme_Light_NoActionBar;
            case "GREEN":
                return R.style.GreenTheme_Light_NoActionBar;
            case "GREY":
                return R.style.GreyTheme_Light_NoActionBar;
            case "LIGHTBLUE":
                return R.style.LightBlueTheme_Light_NoActionBar;
            case "BLACK":
                return R.style.BlackTheme_Light_NoActionBar;
        }
        return R.style.VioletTheme_NoActionBar;
    }

    /**
     * Drawable resource id for the side navigation bar in the theme's color.
     */
    public static int getSideNavBarDrawable(String theme){
        switch (theme) {
            case "VIOLET":
                return R.drawable.side_nav_bar_violet;
            case "ORANGE":
                return R.drawable.side_nav_bar_orange;
            case "GREEN":
                return R.drawable.side_nav_bar_green;
            case "GREY":
                return R.drawable.side_nav_bar_grey;
            case "LIGHTBLUE":
                return R.drawable.side_nav_bar_lightblue;
            case "BLACK":
                return R.drawable.side_nav_bar_black;
        }
        return R.drawable.side_nav_bar_violet;
    }

    /**
     * Returns a color resource id, not an ARGB value, so callers must resolve it through Resources
     * before painting with it.
     */
    public static int getBottomPlayerBackground(String theme){
        switch (theme) {
            case "VIOLET":
                return R.color.playerBottomBgViolet;
            case "ORANGE":
                return R.color.playerBottomBgOrange;
            case "GREEN":
                return R.color.playerBottomBgGreen;
            case "GREY":
                return R.color.playerBottomBgGrey;
            case "LIGHTBLUE":
                return R.color.playerBottomBgLightBlue;
            case "BLACK":
                return R.color.playerBottomBgBlack;
        }
        return R.color.playerBottomBgViolet;
    }

    /**
     * Themed icon for shuffle turned on.
     */
    public static int getShuffleOnDrawable(String theme){
        switch (theme) {
            case "VIOLET":
                return R.drawable.ic_shuffle_on_violet;
            case "ORANGE":
                return R.drawable.ic_shuffle_on_orange;
            case "GREEN":
                return R.drawable.ic_shuffle_on_green;
            case "GREY":
                return R.drawable.ic_shuffle_on_grey;
            case "LIGHTBLUE":
                return R.drawable.ic_shuffle_on_lightblue;
            case "BLACK":
                return R.drawable.ic_shuffle_on_black;
        }
        return R.drawable.ic_shuffle_on_violet;
    }

    /**
     * Themed repeat-all icon, with the same violet fallback as the other drawable mappers.
     */
    public static int getRepeatAllDrawable(String theme){
        switch (theme) {
            case "VIOLET":
                return R.drawable.ic_repeat_all_violet;
            case "ORANGE":
                return R.drawable.ic_repeat_all_orange;
            case "GREEN":
                return R.drawable.ic_repeat_all_green;
            case "GREY":
                return R.drawable.ic_repeat_all_grey;
            case "LIGHTBLUE":
                return R.drawable.ic_repeat_all_lightblue;
            case "BLACK":
                return R.drawable.ic_repeat_all_black;
        }
        return R.drawable.ic_repeat_all_violet;
    }

    /**
     * Themed repeat-one icon.
     */
    public static int getRepeatOneDrawable(String theme){
        switch (theme) {
            case "VIOLET":
                return R.drawable.ic_repeat_one_violet;
            case "ORANGE":
                return R.drawable.ic_repeat_one_orange;
            case "GREEN":
                return R.drawable.ic_repeat_one_green;
            case "GREY":
                return R.drawable.ic_repeat_one_grey;
            case "LIGHTBLUE":
                return R.drawable.ic_repeat_one_lightblue;
            case "BLACK":
                return R.drawable.ic_repeat_one_black;
        }
        return R.drawable.ic_repeat_one_violet;
    }

    /**
     * Themed filled-circle icon.
     */
    public static int getFilledCircleDrawable(String theme){
        switch (theme) {
            case "VIOLET":
                return R.drawable.ic_filled_circle_violet;
            case "ORANGE":
                return R.drawable.ic_filled_circle_orange;
            case "GREEN":
                return R.drawable.ic_filled_circle_green;
            case "GREY":
                return R.drawable.ic_filled_circle_grey;
            case "LIGHTBLUE":
                return R.drawable.ic_filled_circle_lightblue;
            case "BLACK":
                return R.drawable.ic_filled_circle_black;
        }
        return R.drawable.ic_filled_circle_violet;
    }

    public static String getRandomPlayerBackgroundName(){
        // Uses the current time in milliseconds modulo the array length as the index, so the pick
        // is clock-based and two calls in the same millisecond return the same name. Example: at
        // 1234567 ms the index is 1234567 % 12 = 7, giving "bg8". The remainder is below 12, so
        // the int cast cannot overflow.
        long position = System.currentTimeMillis() % PLAYER_BGIMAGE_NAMES.length;
        return PLAYER_BGIMAGE_NAMES[(int)position];
    }

    public static Drawable getBackgroundImage(Context context, String imgName) throws IOException {
        // The path is the drawable folder plus the name with no extension added, so "bg3" opens
        // drawable/bg3. A missing asset makes open throw IOException to the caller.
        AssetManager assetManager=context.getResources().getAssets();
        InputStream buffer=new BufferedInputStream((assetManager.open("drawable/"+imgName)));
        // BitmapFactory returns null when the bytes cannot be decoded, in which case the returned
        // drawable wraps a null bitmap and draws nothing.
        Bitmap bitmap = BitmapFactory.decodeStream(buffer);
        // The decoded bitmap holds its own pixels, so the stream can be closed before the bitmap
        // is wrapped.
        buffer.close();
        // Passing Resources lets the drawable take the screen density when it is drawn.
        return new BitmapDrawable(context.getResources(), bitmap);
    }

}

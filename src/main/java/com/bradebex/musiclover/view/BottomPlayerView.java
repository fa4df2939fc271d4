/*
 * Contract for a screen's bottom mini-player: bind its views from a root, then show the current
 * track and playback state.
 */
package com.bradebex.musiclover.view;

import android.view.View;

import com.bradebex.musiclover.entity.Track;

public interface BottomPlayerView {
    void initBottomPlayerControl(View rootView);
    void setMenuOption2(final int imageResource, final int textResource);
    View getLayoutPlayer();
    void showBottomPlayerInfo(Track track);
    void showBottomPlayerState(int state);
}

/*
 * Contract for a bottom player presenter: attach its view, handle play/pause, next and previous
 * clicks, and show the playing track.
 */
package com.bradebex.musiclover.presenter;

import com.bradebex.musiclover.view.BottomPlayerView;

public interface BottomPlayerPresenter {
    void setBottomPlayerView(BottomPlayerView bottomPlayerView);
    void onClickPlayPauseButton();
    void onClickNextButton();
    void onClickPrevButton();
    void showPlayingTrack();
}

/*
 * Contract for a favorites presenter that loads favorite tracks into a TrackFavoriteView and can
 * also take a MusicWithOptionView and a BottomPlayerView.
 */
package com.bradebex.musiclover.presenter;

import com.bradebex.musiclover.view.BottomPlayerView;
import com.bradebex.musiclover.view.MusicWithOptionView;
import com.bradebex.musiclover.view.TrackFavoriteView;

public interface FavoritePresenter {
    void setTrackFavoriteView(TrackFavoriteView trackFavoriteView);
    void loadFavoriteTracks();
    void setMusicWithOptionView(MusicWithOptionView musicWithOptionView);
    void setBottomPlayerView(BottomPlayerView bottomPlayerView);
    void onDestroy();
}

/*
 * Contract for loading playlists into a PlaylistWithOptionView.
 */
package com.bradebex.musiclover.presenter;

import com.bradebex.musiclover.view.PlaylistWithOptionView;

public interface MyPlaylistPresenter {
    void setView(PlaylistWithOptionView view);
    void loadMyPlaylist();
}

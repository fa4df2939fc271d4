/*
 * Contract for a playlist detail presenter: attach its view, load one Playlist, unbind the
 * service, and set the saved flag.
 */
package com.bradebex.musiclover.presenter;

import com.bradebex.musiclover.entity.Playlist;
import com.bradebex.musiclover.view.PlaylistDetailView;

public interface PlaylistDetailPresenter {
    void setView(PlaylistDetailView mView);
    void loadPlaylistInfo(Playlist playlist);
    void unbindService();
    void setSavedPlaylist(boolean isSaved);
}

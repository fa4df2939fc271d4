/*
 * Contract for refreshing playlist search results for a keyword into a PlaylistWithOptionView.
 */
package com.bradebex.musiclover.presenter;

import com.bradebex.musiclover.view.PlaylistWithOptionView;

public interface SearchPlaylistPresenter {
    void refreshData(String keyword);
    void setView(PlaylistWithOptionView view);
}

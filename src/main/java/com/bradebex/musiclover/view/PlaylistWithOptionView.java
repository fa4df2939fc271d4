package com.bradebex.musiclover.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradebex.musiclover.entity.Playlist;

/**
 * Playlist list with an option pane. Each setMenuOption method takes an image resource id and a
 * text resource id.
 */
public interface PlaylistWithOptionView {
    void showProgress();
    void hideProgress();
    SwipeRefreshLayout getSwipeRefreshLayout();
    RecyclerView getRvPlaylist();
    View getOptionView();
    void showOptionView(Playlist playlist);
    void hideOptionView();
    boolean isShowingOptionView();
    void setMenuOption1(final int imageResource, final int textResource);
    void setMenuOption2(final int imageResource, final int textResource);
    void setMenuOption3(final int imageResource, final int textResource);
}

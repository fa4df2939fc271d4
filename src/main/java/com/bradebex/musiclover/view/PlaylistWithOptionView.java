package com.bradebex.musiclover.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradebex.musiclover.entity.Playlist;

/**
 * Playlist list with an option pane. Each setMenuOption method takes the item's list position and
 * a second position argument.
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
    void setMenuOption1(final int positionInList , final int position );
    void setMenuOption2(final int positionInList, final int position);
    void setMenuOption3(final int positionInList , final int position );
}

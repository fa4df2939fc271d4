/*
 * Extends the track-list-with-options contract with a header view, app bar, scroll container,
 * title and playlist cover display; getRvMusic is redeclared with the same signature.
 */
package com.bradebex.musiclover.view;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradebex.musiclover.entity.Playlist;

public interface PlaylistDetailView extends MusicWithOptionView{
    View getHeaderView();
    AppBarLayout getAppBarLayout();
    NestedScrollView getScrollView();
    RecyclerView getRvMusic();
    void displayActionBarTitle(String title);
    void displayPlaylistCover(Playlist playlist);
}

/*
 * Contract for the favorite-track list: initRvTrackFavorite receives the adapter and layout
 * manager from the caller, and showEmptyMessage gets whether the list is empty.
 */
package com.bradebex.musiclover.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bradebex.musiclover.adapter.MusicRvAdapter;

public interface TrackFavoriteView {
    //returns recycler view for favorite track list
    RecyclerView getRvTrackFavorite();
    void initRvTrackFavorite(MusicRvAdapter mAdapter, LinearLayoutManager mLayoutManager);
    void showEmptyMessage(boolean isEmpty);
}

/*
 * Contract for a genre presenter: take a GenreView, give the genre RecyclerView an adapter, and
 * load all genres.
 */
package com.bradebex.musiclover.presenter;

import android.support.v7.widget.RecyclerView;

import com.bradebex.musiclover.view.GenreView;

public interface GenrePresenter {
    void setView(GenreView mView);
    void setAdapter(RecyclerView rvGenre);
    void loadAllGenres();
}

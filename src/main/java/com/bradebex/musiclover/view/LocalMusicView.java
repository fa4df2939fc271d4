/*
 * Exposes the swipe-to-refresh layout and the track list recycler for a presenter.
 */
package com.bradebex.musiclover.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

public interface LocalMusicView {
    SwipeRefreshLayout getSwipeRefreshLayout();
    RecyclerView getRvMusic();
}

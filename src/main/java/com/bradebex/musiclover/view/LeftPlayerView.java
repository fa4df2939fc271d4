/*
 * Exposes a track list and whether its views exist yet.
 */
package com.bradebex.musiclover.view;

import android.support.v7.widget.RecyclerView;

public interface LeftPlayerView {
    RecyclerView getRvMusic();
    boolean isViewInitialized();
}

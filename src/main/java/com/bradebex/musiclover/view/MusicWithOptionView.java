/*
 * Contract for a track list with pull-to-refresh and a progress indicator, plus an option pane
 * opened for one track whose favorite entry text and icon can be set.
 */
package com.bradebex.musiclover.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradebex.musiclover.entity.Track;

public interface MusicWithOptionView {
    void showProgress();
    void hideProgress();
    SwipeRefreshLayout getSwipeRefreshLayout();
    RecyclerView getRvMusic();
    View getOptionViewPane();
    void showOptionView(Track track);
    void hideOptionView();
    boolean isShowingOptionView();
    void setOptionFavoriteText(String str);
    void setOptionFavoriteImage(int resId);
}

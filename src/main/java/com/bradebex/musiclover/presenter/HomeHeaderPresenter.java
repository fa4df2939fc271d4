/*
 * Contract for the home header presenter: set up the genre, hot and top lists, then show top or
 * hot music.
 */
package com.bradebex.musiclover.presenter;

import com.bradebex.musiclover.view.HomeHeaderView;

public interface HomeHeaderPresenter {
    void setHomeHeaderView(HomeHeaderView mView);
    void initGenreView();
    void initHotList();
    void initTopList();
    void showTopMusic();
    void showHotMusic();
}

/*
 * Contract for a search results presenter that refreshes for a keyword; as an OnRefreshListener it
 * also receives pull-to-refresh.
 */
package com.bradebex.musiclover.presenter;

import android.support.v4.widget.SwipeRefreshLayout;

import com.bradebex.musiclover.view.MusicWithOptionView;

public interface SearchMusicPresenter extends SwipeRefreshLayout.OnRefreshListener {
    void setView(MusicWithOptionView mView);
    void initView();
    void refreshData(String keyword);
    boolean onBackPressed();
}

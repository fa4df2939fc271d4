/*
 * Contract for a track list presenter with options; as a SwipeRefreshLayout.OnRefreshListener it
 * also receives pull-to-refresh through onRefresh.
 */
package com.bradebex.musiclover.presenter;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.bradebex.musiclover.view.MusicWithOptionView;

public interface MusicWithOptionPresenter extends SwipeRefreshLayout.OnRefreshListener{
    void setMusicWithOptionView(MusicWithOptionView view);
    void initData();
    void initView();
    /**
     * Save and restore take the same Bundles the host passes to its own state callbacks.
     */
    void onSaveInstanceState(Bundle outState);
    void onRestoreInstanceState(Bundle savedInstanceState);
    void setLimit(int limit);
    void setGenre(String genre);
    void setMusicType(int musicType);
    void unbindService();
    void unregisterMediaEvent();
    void registerMediaEvent();
    void onDestroy();
    void refreshData();
    /**
     * Returns a boolean so the host can tell whether the back press was consumed.
     */
    boolean onBackPressed();
}

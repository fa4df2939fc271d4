/*
 * Contract for the track detail screen presenter; DetailPresenterImpl implements it, including the
 * sleep timer dialog and the service unbinding.
 */
package com.bradebex.musiclover.presenter;

import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.view.DetailView;

public interface DetailPresenter {
    void setView(DetailView mDetailView);
    void displayTrackInfo(Track track);
    void showTimerDialog();
    void unbindService();
    void onDestroy();
}

/*
 * Contract for the track detail screen: on top of the bottom-player contract it adds a pager with
 * page indicator, previous, play/pause and next controls, repeat and shuffle views with their
 * images, a seek bar with start and end time labels, and an option pane for one track.
 */
package com.bradebex.musiclover.view;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bradebex.musiclover.entity.Track;

public interface DetailView extends FullBottomPlayerView {
    void displayTrackInfo(Track track);
    View getViewPrev();
    View getViewPlayPause();
    View getViewNext();
    ViewPager getViewPager();
    FragmentManager getViewFragmentManager();
    void displayPageIndicator(int position);
    void setSeekBarMax(int max);
    void setSeekBarProgress(int progress);
    void setPlayStart(String playStart);
    void setPlayEnd(String playEnd);
    View getViewRepeat();
    ImageView getImageRepeat();
    View getViewShuffle();
    ImageView getImageShuffle();
    void showOptionView(Track track);
    void hideOptionView();
    boolean isShowingOptionView();
    View getOptionViewPane();
}

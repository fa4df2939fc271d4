/*
 * Contract for a centre player panel that shows a track, exposes its circular cover and starts or
 * stops animation.
 */
package com.bradebex.musiclover.view;

import android.view.View;

import com.bradebex.musiclover.entity.Track;

import de.hdodenhof.circleimageview.CircleImageView;

public interface CenterPlayerView {
    void displayTrackInfo(Track track);
    CircleImageView getImageCover();
    void startAnimation();
    void stopAnimation();
    void setOnClickListener(View.OnClickListener onClickListener);
    boolean isViewInitialized();
}

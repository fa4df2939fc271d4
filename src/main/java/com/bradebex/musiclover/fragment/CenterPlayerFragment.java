/*
 * Central player page with a round cover image, four option views and a rotation animation for the
 * cover. Callers may pass the track and the click listener before or after the view exists. Each
 * one is stored in a field, and onCreateView applies whatever was stored. isCreated tells the
 * setters whether the views can be touched right away. startAnimation and stopAnimation use
 * mImgCover directly, so they need onCreateView to have run first.
 */
package com.bradebex.musiclover.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.util.LuzUtil;
import com.bradebex.musiclover.view.CenterPlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

public class CenterPlayerFragment extends Fragment implements CenterPlayerView {
    private Track mTrack;
    private View mOption1;
    private View mOption2;
    private View mOption3;
    private View mOption4;
    private CircleImageView mImgCover;
    private boolean isCreated = false;
    private View.OnClickListener onClickListener;
    private RotateAnimation mRotateAnim;

    /**
     * The rotation is created once for each fragment instance and reused by every startAnimation
     * call.
     */
    public CenterPlayerFragment() {
        mRotateAnim = LuzUtil.createRotateAnim();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_center_player_fragment, container, false);
        mImgCover = v.findViewById(R.id.imgCover);
        mOption1 = v.findViewById(R.id.viewOption1);
        mOption2 = v.findViewById(R.id.viewOption2);
        mOption3 = v.findViewById(R.id.viewOption3);
        mOption4 = v.findViewById(R.id.viewOption4);

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;
        // The cover is sized from the shorter screen side so it fits in both orientations.
        // Example: on a 1080x1920 screen this gives 1080, then 1080*75/100 = 810 px. Multiplying
        // before dividing keeps integer division from turning 75/100 into zero.
        int actualWidth = displayWidth <= displayHeight ? displayWidth : displayHeight;
        int newSize = actualWidth * 75/100;
        mImgCover.getLayoutParams().width = newSize;
        mImgCover.getLayoutParams().height = newSize;
        // The layout params are changed in place rather than through setLayoutParams, so a layout
        // pass has to be requested for the new size to apply.
        mImgCover.requestLayout();

        if(mTrack != null) {
            displayTrackInfo(mTrack);
        }

        if(onClickListener != null) {
            mOption1.setOnClickListener(onClickListener);
            mOption2.setOnClickListener(onClickListener);
            mOption3.setOnClickListener(onClickListener);
            mOption4.setOnClickListener(onClickListener);
        }
        // Set last, so later setOnClickListener calls act on the views at once instead of only
        // storing the listener.
        isCreated = true;
        return v;
    }

    @Override
    public void displayTrackInfo(Track track) {
        // The track is stored even before the view exists, so onCreateView can replay it. A null
        // track, or a view not yet created, ends the call after storing.
        mTrack = track;
        if(mTrack == null) {
            return;
        }

        if(!isCreated) {
            return;
        }
    }

    @Override
    public CircleImageView getImageCover() {
        return mImgCover;
    }

    @Override
    public void startAnimation() {
        mImgCover.startAnimation(mRotateAnim);
    }

    @Override
    public void stopAnimation() {
        // Removes the rotation from the cover view. mRotateAnim itself is kept for the next
        // startAnimation.
        mImgCover.setAnimation(null);
    }


    @Override
    public boolean isViewInitialized() {
        return isCreated;
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        if(isCreated) {
            mOption1.setOnClickListener(this.onClickListener);
            mOption2.setOnClickListener(this.onClickListener);
            mOption3.setOnClickListener(this.onClickListener);
            mOption4.setOnClickListener(this.onClickListener);
        }
    }
}

/*
 * Inflates a layout holding one RecyclerView and exposes it through LeftPlayerView.
 * isViewInitialized reports whether onCreateView has run, so callers can tell whether getRvMusic
 * returns the list or still null; the flag is never cleared once set.
 */
package com.bradebex.musiclover.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.view.LeftPlayerView;

public class LeftPlayerFragment extends Fragment implements LeftPlayerView {

    private RecyclerView mRvMusic;
    private boolean isCreated = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_left_player_fragment, container, false);
        mRvMusic = view.findViewById(R.id.rvMusic);
        isCreated = true;

        return view;
    }

    @Override
    public RecyclerView getRvMusic() {
        return mRvMusic;
    }

    @Override
    public boolean isViewInitialized() {
        return isCreated;
    }
}

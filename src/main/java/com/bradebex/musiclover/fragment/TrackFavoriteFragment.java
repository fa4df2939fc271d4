/*
 * Displays the favorite-track list and an empty-list message for a presenter that may supply the
 * adapter before or after the view exists. initRvTrackFavorite applies the adapter and layout
 * manager at once if the view is built; otherwise it stores them and onCreateView applies them
 * later.
 */
package com.bradebex.musiclover.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.adapter.MusicRvAdapter;
import com.bradebex.musiclover.view.TrackFavoriteView;

public class TrackFavoriteFragment extends Fragment implements TrackFavoriteView{

    /**
     * Set once onCreateView has inflated and bound the views; it gates both getRvTrackFavorite and
     * initRvTrackFavorite.
     */
    private boolean isCreated = false;

    /**
     * True when an adapter arrived before the view existed and is waiting in mAdapter and
     * mLayoutManager.
     */
    private boolean initAfterCreated = false;
    private MusicRvAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private RecyclerView mRvFavoriteTrack;
    private TextView mTxtNoFavorite;

    public TrackFavoriteFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_track_favorite_fragment,container,false);

        mRvFavoriteTrack = view.findViewById(R.id.rvFavoriteTrack);
        mTxtNoFavorite = view.findViewById(R.id.txtNoFavorite);

        // Applies an adapter that arrived before the view existed.
        if (initAfterCreated) {
            mRvFavoriteTrack.setLayoutManager(mLayoutManager);
            mRvFavoriteTrack.setAdapter(mAdapter);
        }

        isCreated = true;
        return view;
    }

    @Override
    public RecyclerView getRvTrackFavorite() {
        // Returns null before the view exists, so callers must check the result.
        if (!isCreated) {
            return null;
        }
        return mRvFavoriteTrack;
    }

    @Override
    public void initRvTrackFavorite(MusicRvAdapter rvAdapter, LinearLayoutManager layoutManager) {
        if (isCreated) {
            mRvFavoriteTrack.setLayoutManager(layoutManager);
            mRvFavoriteTrack.setAdapter(rvAdapter);
        } else {
            mAdapter = rvAdapter;
            mLayoutManager = layoutManager;
            initAfterCreated = true;
        }
    }

    @Override
    public void showEmptyMessage(boolean show) {
        // Calls made before the view is inflated are ignored rather than remembered.
        if (mTxtNoFavorite != null) {
            if (show) {
                mTxtNoFavorite.setVisibility(View.VISIBLE);
            } else {
                mTxtNoFavorite.setVisibility(View.GONE);
            }
        }
    }
}

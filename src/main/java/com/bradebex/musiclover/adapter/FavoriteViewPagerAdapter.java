package com.bradebex.musiclover.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bradebex.musiclover.fragment.AlbumFavoriteFragment;
import com.bradebex.musiclover.fragment.TrackFavoriteFragment;

/**
 * Backs a two-tab favorites pager, tracks first and albums second, with the tab labels supplied by
 * getPageTitle. Both fragments are built once in the constructor and getItem returns those same
 * instances; only the track fragment can be fetched from outside.
 */
public class FavoriteViewPagerAdapter extends FragmentStatePagerAdapter {
    private TrackFavoriteFragment fmTrack;
    private AlbumFavoriteFragment fmAlbum;

    public FavoriteViewPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        fmTrack = new TrackFavoriteFragment();
        fmAlbum = new AlbumFavoriteFragment();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 match getCount of 2 and the titles below; any other position gets null
        // here and an empty title in getPageTitle.
        switch (position) {
            case 0:
                return fmTrack;
            case 1:
                return fmAlbum;
        }
        return null;
    }

    public TrackFavoriteFragment getTrackFavoriteFragment() {
        return fmTrack;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Tracks";
            case 1:
                return "Albums";
        }

        return "";
    }

}

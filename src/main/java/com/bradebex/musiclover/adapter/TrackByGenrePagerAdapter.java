/*
 * Supplies a two-tab pager, "hot" at position 0 and "top" at position 1, for one genre passed to
 * the constructor. Each tab's fragment is created on first request, given a Bundle with its music
 * type and the genre, and then kept in a field so that later requests return the same instance.
 */
package com.bradebex.musiclover.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.fragment.TrackByGenreFragment;
import com.bradebex.musiclover.util.AppConst;

public class TrackByGenrePagerAdapter extends FragmentPagerAdapter {

    private Context mContext;
    private TrackByGenreFragment mFragmentHot;
    private TrackByGenreFragment mFragmentTop;
    private String mGenre;

    public TrackByGenrePagerAdapter(FragmentManager fm, Context context, String genre) {
        super(fm);
        mContext = context;
        mGenre = genre;
    }

    /**
     * Position 0 gives the hot fragment and 1 the top one. The arguments are attached before the
     * fragment is first returned, so the fragment can read them when it is created. getCount is 2,
     * so the null branch is not reached by the pager.
     */
    @Override
    public TrackByGenreFragment getItem(int position) {
        switch (position) {
            case 0: // Hot
                if (mFragmentHot == null) {
                    mFragmentHot = new TrackByGenreFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("INTENT_PARAM_MUSIC_TYPE", AppConst.TYPE_HOT_MUSIC);
                    bundle.putString("INTENT_PARAM_GENRE", mGenre);
                    mFragmentHot.setArguments(bundle);
                }
                return mFragmentHot;
            case 1: // Top
                if (mFragmentTop == null) {
                    mFragmentTop = new TrackByGenreFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("INTENT_PARAM_MUSIC_TYPE", AppConst.TYPE_TOP_MUSIC);
                    bundle.putString("INTENT_PARAM_GENRE", mGenre);
                    mFragmentTop.setArguments(bundle);
                }
                return mFragmentTop;
            default:
                return null;
        }
    }

    /**
     * The titles come from string resources and line up with the positions used by getItem.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mContext.getResources().getString(R.string.lbl_tab_hot);
            case 1:
                return mContext.getResources().getString(R.string.lbl_tab_top);
            default:
                return "";
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}

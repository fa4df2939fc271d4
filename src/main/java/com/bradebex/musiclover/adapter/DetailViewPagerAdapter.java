/*
 * Backs a three-page pager for the detail screen: left player, center player and comments. All
 * three fragments are created once in the constructor and getItem returns those same instances.
 * The getters hand out the same objects, the first two typed as the player view interfaces, so
 * callers can drive the pages they hold.
 */
package com.bradebex.musiclover.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bradebex.musiclover.fragment.CenterPlayerFragment;
import com.bradebex.musiclover.fragment.CommentFragment;
import com.bradebex.musiclover.fragment.LeftPlayerFragment;
import com.bradebex.musiclover.view.CenterPlayerView;
import com.bradebex.musiclover.view.LeftPlayerView;

public class DetailViewPagerAdapter extends FragmentStatePagerAdapter {
    private Context mContext;
    private CenterPlayerFragment mCenterFragment;
    private LeftPlayerFragment mLeftFragment;
    private CommentFragment mRightFragment;

    public DetailViewPagerAdapter(FragmentManager manager, Context context) {
        super(manager);
        mCenterFragment = new CenterPlayerFragment();
        mLeftFragment = new LeftPlayerFragment();
        mRightFragment = new CommentFragment();
        mContext = context;
    }

    @Override
    public Fragment getItem(int i) {
        // Page order is fixed at 0 left, 1 center, 2 comments, matching getCount of 3; any other
        // index falls through to null.
        switch (i) {
            case 0:
                return mLeftFragment;
            case 1:
                return mCenterFragment;
            case 2:
                return mRightFragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }

    /**
     * Returns the center fragment typed as CenterPlayerView, so callers reach it only through that
     * interface.
     */
    public CenterPlayerView getCenterPlayerView() {
        return mCenterFragment;
    }

    public LeftPlayerView getLeftPlayerView() {
        return mLeftFragment;
    }

    public CommentFragment getCommentFragment() {
        return mRightFragment;
    }
}

/*
 * Shows the user's saved playlists in a list with pull-to-refresh. A pane slides up from the
 * bottom with details of one playlist. onCreateView creates MyPlaylistPresenterImpl, gives it this
 * fragment as its view and asks it to load. The presenter then drives the screen through the view
 * methods here: it reaches the list, refresh layout and pane through the getters and fills the
 * pane's three menu entries through setMenuOption1 to 3. The list loads again each time the tab
 * becomes visible after creation. A tap on the overlay slides the pane back down.
 */
package com.bradebex.musiclover.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.entity.Playlist;
import com.bradebex.musiclover.presenter.MyPlaylistPresenter;
import com.bradebex.musiclover.presenter.impl.MyPlaylistPresenterImpl;
import com.bradebex.musiclover.util.LuzUtil;
import com.bradebex.musiclover.view.PlaylistWithOptionView;

public class MyPlaylistFragment extends Fragment implements PlaylistWithOptionView {

    private MyPlaylistPresenter myPlaylistPresenter;
    /**
     * Set at the end of onCreateView. setUserVisibleHint checks it because myPlaylistPresenter
     * stays null until then.
     */
    private boolean                     isCreated               =   false;
    private View mOptionView,                      mContentOptionView,mBottonSpacer;
    private ImageView                   mImgAvatar,
                                        mImgMenuOption1,        mImgMenuOption2,        mImgMenuOption3;
    private TextView                    mTxtUserName,           mTxtDuration,       mTxtTrackTitle,         mTxtPlayCount,
                                        mTxtMenuOption1,        mTxtMenuOption2,        mTxtMenuOption3;
    /**
     * Loaded on first use, then reused for every later show and hide.
     */
    private Animation                   mAnimBottomUp,          mAnimBottomDown;
    private SwipeRefreshLayout          mSwMusic;
    private RecyclerView                mRv;
    /**
     * Format strings for the track count label, read once from resources: one for zero or one
     * tracks, the other for more.
     */
    private String                      mCountSingle,           mCountMultiple;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_playlist_with_option, container, false);
        mRv = view.findViewById(R.id.recyclerView);
        mSwMusic = view.findViewById(R.id.swMusic);
        mOptionView = view.findViewById(R.id.layoutOption);
        // The pane has two levels. mOptionView is the overlay whose visibility is toggled, and
        // mContentOptionView is the inner block that the slide animations move.
        mContentOptionView = mOptionView.findViewById(R.id.layoutContentOption);
        mImgAvatar = mOptionView.findViewById(R.id.imgAvatar);
        mTxtUserName = mOptionView.findViewById(R.id.txtUserName);
        mTxtDuration = mOptionView.findViewById(R.id.txtDuration);
        mTxtTrackTitle = mOptionView.findViewById(R.id.txtTrackTitle);
        mTxtPlayCount = mOptionView.findViewById(R.id.txtPlayCount);
        mBottonSpacer = mOptionView.findViewById(R.id.bottomSpacer);
        mImgMenuOption1 = mOptionView.findViewById(R.id.imgMenuOption1);
        mImgMenuOption2 = mOptionView.findViewById(R.id.imgMenuOption2);
        mImgMenuOption3 = mOptionView.findViewById(R.id.imgMenuOption3);
        mTxtMenuOption1 = mOptionView.findViewById(R.id.txtMenuOption1);
        mTxtMenuOption2 = mOptionView.findViewById(R.id.txtMenuOption2);
        mTxtMenuOption3 = mOptionView.findViewById(R.id.txtMenuOption3);
        // A tap anywhere on the overlay, including the area around the content, dismisses the
        // pane.
        mOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOptionView();
            }
        });
        mCountSingle = getResources().getString(R.string.text_track_single);
        mCountMultiple = getResources().getString(R.string.text_track_multi);
        // The view is attached before loadMyPlaylist, so the presenter can call back into this
        // fragment while loading, for example through showProgress.
        myPlaylistPresenter = new MyPlaylistPresenterImpl(getContext());
        myPlaylistPresenter.setView(this);
        myPlaylistPresenter.loadMyPlaylist();
        isCreated = true;
        return view;
    }
    /**
     * A visibility hint that arrives before onCreateView is ignored, and the first load happens in
     * onCreateView instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Selecting the tab reloads the list, so playlists saved on other pages show.
        if (isVisibleToUser && isCreated) {
            myPlaylistPresenter.loadMyPlaylist();
        }
    }

    /**
     * Fills the pane from one playlist and slides it in. When the artwork URL is null or empty,
     * the bundled music drawable is used. A missing user blanks the name, so the previous
     * playlist's name does not remain.
     */
    @Override
    public void showOptionView(Playlist item) {
        if (!LuzUtil.isNullOrEmpty(item.getArtworkURL())) {
            Glide.with(getContext()).load(item.getArtworkURL()).apply(RequestOptions.fitCenterTransform()).into(mImgAvatar);
        } else {
            Glide.with(getContext()).load(R.drawable.music).apply(RequestOptions.fitCenterTransform()).into(mImgAvatar);
        }
        if (item.getMiniUser() != null) {
            mTxtUserName.setText(item.getMiniUser().getUserName());
        } else {
            mTxtUserName.setText("");
        }
        // getDuration is in milliseconds. Dividing by 1000 gives whole seconds and drops the
        // remainder, so 125900 becomes 125.
        int duration = (int) (item.getDuration() / 1000);
        String hour = LuzUtil.getHour(duration);
        String min = LuzUtil.getMin(duration);
        String second = LuzUtil.getSecond(duration);
        // When the hour part is "0", only minutes and seconds are shown; otherwise all three parts
        // are shown.
        String strTime = "0".equals(hour) ? String.format("%s:%s", min, second) : String.format("%s:%s:%s", hour, min, second);
        mTxtDuration.setText(strTime);
        mTxtTrackTitle.setText(item.getTitle());
        // Zero tracks also take the single form. Counts 0 and 1 use mCountSingle and 5 uses
        // mCountMultiple, each formatted with the count as its argument.
        if (item.getTrackCount()<=1) {
            String count = String.format(mCountSingle,item.getTrackCount());
            mTxtPlayCount.setText(count);
        } else {
            String count = String.format(mCountMultiple,item.getTrackCount());
            mTxtPlayCount.setText(count);
        }
        if (mAnimBottomUp==null) mAnimBottomUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom_option_pane);
        // The overlay becomes visible before the content animation starts, so the slide-in can be
        // seen.
        mOptionView.setVisibility(View.VISIBLE);
        mContentOptionView.startAnimation(mAnimBottomUp);
    }

    /**
     * Slides the content down, and the listener sets the overlay to GONE only when the animation
     * ends. Until then isShowingOptionView still returns true. The listener is attached once,
     * along with the lazily loaded animation.
     */
    @Override
    public void hideOptionView() {
        if (mAnimBottomDown==null) {
            mAnimBottomDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_bottom_option_pane);
            mAnimBottomDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mOptionView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        mContentOptionView.startAnimation(mAnimBottomDown);
    }
    @Override
    public void showProgress() {
        mSwMusic.setRefreshing(true);
    }
    @Override
    public void hideProgress() {
        mSwMusic.setRefreshing(false);
    }
    /**
     * True whenever the overlay is not GONE, which includes the slide-out. False before
     * onCreateView has run.
     */
    @Override
    public boolean isShowingOptionView() {
        return this.mOptionView == null ? false : (this.mOptionView.getVisibility() == View.GONE ? false : true);
    }
    @Override
    public RecyclerView getRvPlaylist() {
        return mRv;
    }
    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwMusic;
    }
    /**
     * Returns the inner content block, not the overlay.
     */
    @Override
    public View getOptionView() {
        return mContentOptionView;
    }
    /**
     * Takes resource ids: a drawable for the icon and a string that is resolved here before it is
     * set. Options 2 and 3 follow the same pattern.
     */
    @Override
    public void setMenuOption1(int imageResource, int textResource) {
        mImgMenuOption1.setImageResource(imageResource);
        mTxtMenuOption1.setText(getResources().getString(textResource));
    }
    @Override
    public void setMenuOption2(int imageResource, int textResource) {
        mImgMenuOption2.setImageResource(imageResource);
        mTxtMenuOption2.setText(getResources().getString(textResource));
    }
    @Override
    public void setMenuOption3(int imageResource, int textResource) {
        mImgMenuOption3.setImageResource(imageResource);
        mTxtMenuOption3.setText(getResources().getString(textResource));
    }
}

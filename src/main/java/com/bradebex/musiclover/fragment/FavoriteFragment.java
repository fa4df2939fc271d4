/*
 * Favorites screen made of a ViewPager of favorite pages, a bottom option pane for a single track
 * and a bottom mini player bar. onCreateView binds the views and builds the pager adapter. It then
 * wires a FavoritePresenterImpl to the adapter's track page and to this fragment, both as the
 * option-pane view and as the bottom-player view, and registers the presenter on the default
 * EventBus. The presenter drives the UI through the MusicWithOptionView and BottomPlayerView
 * methods. onDestroyView unregisters the presenter and calls its onDestroy, and the next
 * onCreateView creates a new one.
 */
package com.bradebex.musiclover.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Picasso;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.adapter.FavoriteViewPagerAdapter;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.media.MediaPlayerService;
import com.bradebex.musiclover.presenter.FavoritePresenter;
import com.bradebex.musiclover.presenter.impl.FavoritePresenterImpl;
import com.bradebex.musiclover.util.LuzUtil;
import com.bradebex.musiclover.view.BottomPlayerView;
import com.bradebex.musiclover.view.MusicWithOptionView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

public class FavoriteFragment extends Fragment implements MusicWithOptionView, BottomPlayerView {
    private View mOptionView;
    private View mContentOptionView;
    private ImageView mImgAvatar;
    private TextView mTxtUserName;
    private TextView mTxtDuration;
    private TextView mTxtTrackTitle;
    private TextView mTxtPlayCount;
    private TextView mTxtMenuFavorite;
    private ImageView mImgMenuFavorite;
    private FavoritePresenter favoritePresenter;
    private Animation mAnimBottomUp;
    private Animation mAnimBottomDown;
    private View mLayoutPlayer;
    private ImageView mImgBack;
    private ImageView mImgNext;
    private ImageView mImgPlayPause;
    private ProgressBar mPbPlayer;
    private CircleImageView mImgPlayerCover;
    private TextView mTxtPlayerTitle;
    private Track mCurrentTrack;
    private RotateAnimation anim;

    /**
     * One rotation animation for each fragment instance, restarted on the mini player cover for
     * every STATE_PLAYING update.
     */
    public FavoriteFragment() {
        anim = LuzUtil.createRotateAnim();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_favorite_fragment, container, false);
        ViewPager viewPager = view.findViewById(R.id.viewPagerFavorite);
        mOptionView = view.findViewById(R.id.layoutOption);
        mContentOptionView = mOptionView.findViewById(R.id.layoutContentOption);
        mImgAvatar = mOptionView.findViewById(R.id.imgAvatar);
        mTxtUserName = mOptionView.findViewById(R.id.txtUserName);
        mTxtDuration = mOptionView.findViewById(R.id.txtDuration);
        mTxtTrackTitle = mOptionView.findViewById(R.id.txtTrackTitle);
        mTxtPlayCount = mOptionView.findViewById(R.id.txtPlayCount);
        mTxtMenuFavorite = mOptionView.findViewById(R.id.txtMenuFavorite);
        mImgMenuFavorite = mOptionView.findViewById(R.id.imgMenuFavorite);

        // A tap on the option pane that no child view handles closes the pane with the slide-out
        // animation.
        mOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOptionView();
            }
        });

        // Binds the mini player views before the presenter is wired up, so its showBottomPlayer
        // calls find those fields already set.
        initBottomPlayerControl(view);

        // The pages use the activity's fragment manager, not this fragment's child fragment
        // manager.
        FavoriteViewPagerAdapter adapter = new FavoriteViewPagerAdapter(
                getContext(),
                getActivity().getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        favoritePresenter = new FavoritePresenterImpl(getContext(), getActivity());
        // The presenter takes its track page from the adapter, so the adapter has to be built
        // first.
        favoritePresenter.setTrackFavoriteView(adapter.getTrackFavoriteFragment());
        favoritePresenter.setMusicWithOptionView(this);
        favoritePresenter.setBottomPlayerView(this);
        // Paired with the unregister call in onDestroyView.
        EventBus.getDefault().register(favoritePresenter);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Selecting the tab reloads the list, so favorites added on other pages show.
        if (isVisibleToUser && favoritePresenter != null) {
            // The null check skips visibility hints that arrive before onCreateView has created
            // the presenter.
            favoritePresenter.loadFavoriteTracks();
        }
    }

    @Override
    public void showOptionView(Track track) {
        // When the track has no artwork URL, the bundled music drawable is shown instead.
        if(!LuzUtil.isNullOrEmpty(track.getArtworkURL())){
            Picasso.with(getContext()).load(track.getArtworkURL()).fit().into(mImgAvatar);
        }else {
            Picasso.with(getContext()).load(R.drawable.music).fit().into(mImgAvatar);
        }

        // The user name is set to an empty string when the track has no mini user, so text left
        // from the previous track is cleared.
        if(track.getMiniUser() != null) {
            mTxtUserName.setText(track.getMiniUser().getUserName());
        }else {
            mTxtUserName.setText("");
        }
        String res;
        // Duration is in milliseconds and integer division cuts it to whole seconds. For example,
        // 3725999 ms gives t = 3725. The hour part appears only when getHour does not return "0".
        int t = track.getDuration()/1000;
        String hh = LuzUtil.getHour(t);
        String mm = LuzUtil.getMin(t);
        String ss = LuzUtil.getSecond(t);
        if(!"0".equals(hh)) {
            res = String.format("%s:%s:%s", hh, mm, ss);
        }else {
            res = String.format("%s:%s", mm, ss);
        }
        mTxtDuration.setText(res);
        mTxtTrackTitle.setText(track.getTitle());
        mTxtPlayCount.setText(LuzUtil.shortStringOf(track.getPlaybackCount()));

        // Animations are loaded the first time they are used and kept for later calls.
        if(mAnimBottomUp == null) {
            mAnimBottomUp = AnimationUtils.loadAnimation(
                    getContext(),
                    R.anim.slide_in_from_bottom_option_pane);
        }
        // The pane is made visible before its content starts sliding in, so the slide-in can be
        // seen.
        mOptionView.setVisibility(View.VISIBLE);
        mContentOptionView.startAnimation(mAnimBottomUp);
    }

    @Override
    public void hideOptionView() {
        if(mAnimBottomDown == null) {

            mAnimBottomDown = AnimationUtils.loadAnimation(
                    getContext(),
                    R.anim.slide_out_to_bottom_option_pane);
            // The pane is hidden only when the slide-out ends, so the content stays visible while
            // it slides away.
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
    public void showBottomPlayerInfo(Track track) {
        // A null track keeps the last title and cover, but the bar is still made visible below.
        if(track != null){
            mCurrentTrack = track;
            mTxtPlayerTitle.setText(track.getTitle());
            // If Glide throws on the artwork URL, the music drawable is loaded instead. If that
            // also throws, the outer catch only prints the stack trace.
            try {
                if (!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
                    try {
                        Glide.with(getContext())
                                .load(track.getArtworkURL())
                                .apply(RequestOptions.fitCenterTransform())
                                .into(mImgPlayerCover);
                    } catch (Exception e) {
                        Glide.with(getContext())
                                .load(R.drawable.music)
                                .apply(RequestOptions.fitCenterTransform())
                                .into(mImgPlayerCover);
                    }
                } else {
                    Glide.with(getContext())
                            .load(R.drawable.music)
                            .apply(RequestOptions.fitCenterTransform())
                            .into(mImgPlayerCover);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(mLayoutPlayer.getVisibility() != View.VISIBLE) {
            mLayoutPlayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showBottomPlayerState(int state) {
        // Any other value only makes the bar visible.
        switch (state) {
            // STOP and PAUSING look the same: the play icon, no spinner and a still cover.
            case MediaPlayerService.STATE_STOP:
                mImgPlayPause.setImageResource(R.drawable.ic_play_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                mImgPlayerCover.setAnimation(null);
                break;
            case MediaPlayerService.STATE_PLAYING:
                mImgPlayPause.setImageResource(R.drawable.ic_pause_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                // Calling startAnimation on each playing update restarts the rotation from its
                // start.
                mImgPlayerCover.startAnimation(anim);
                break;
            case MediaPlayerService.STATE_PAUSING:
                mImgPlayPause.setImageResource(R.drawable.ic_play_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                mImgPlayerCover.setAnimation(null);
                break;
            // While buffering, the spinner takes the place of the play/pause button and the cover
            // stops rotating.
            case MediaPlayerService.STATE_BUFFERING:
                mImgPlayPause.setVisibility(View.GONE);
                mPbPlayer.setVisibility(View.VISIBLE);
                mImgPlayerCover.setAnimation(null);
                break;
        }
        if(mLayoutPlayer.getVisibility() != View.VISIBLE) {
            mLayoutPlayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initBottomPlayerControl(View viewRoot) {
        // All mini player views are looked up inside layoutPlayer, not in the whole root view.
        mLayoutPlayer = viewRoot.findViewById(R.id.layoutPlayer);
        mImgPlayerCover = mLayoutPlayer.findViewById(R.id.imgPlayerTrackImage);
        mTxtPlayerTitle = mLayoutPlayer.findViewById(R.id.txtPlayerTrackTitle);
        mImgBack = mLayoutPlayer.findViewById(R.id.playerPrev);
        mImgNext = mLayoutPlayer.findViewById(R.id.playerNext);
        mImgPlayPause = mLayoutPlayer.findViewById(R.id.playerPlayPause);
        mPbPlayer = mLayoutPlayer.findViewById(R.id.pbPlayerLoading);
    }

    @Override
    public View getLayoutPlayer() {
        return mLayoutPlayer;
    }

    @Override
    public boolean isShowingOptionView() {
        // INVISIBLE counts as showing. Only GONE counts as hidden, and that is the state the
        // slide-out listener sets.
        return mOptionView.getVisibility() != View.GONE;
    }

    @Override
    public View getOptionViewPane() {
        return mOptionView;
    }

    @Override
    public void setOptionFavoriteText(String text) {
        mTxtMenuFavorite.setText(text);
    }

    @Override
    public void setOptionFavoriteImage(int id) {
        mImgMenuFavorite.setImageResource(id);
    }

    @Override
    public void onDestroyView() {
        // The presenter is unregistered before its onDestroy runs, so EventBus stops delivering
        // events to it before teardown.
        EventBus.getDefault().unregister(favoritePresenter);
        favoritePresenter.onDestroy();
        super.onDestroyView();
    }

    /**
     * Returns null, as getSwipeRefreshLayout does, so callers of MusicWithOptionView get neither a
     * list nor a refresh layout from this fragment.
     */
    @Override
    public RecyclerView getRvMusic() {
        return null;
    }

    /**
     * The progress methods and setMenuOption2 have empty bodies, so presenter calls to them change
     * nothing here.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return null;
    }

    @Override
    public void setMenuOption2(int imageResource, int textResource) {

    }
}

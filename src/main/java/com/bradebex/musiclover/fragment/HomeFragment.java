/*
 * Builds the home screen: a vertical track list, a header with horizontal top and hot lists, a
 * bottom player, a slide-up option pane for a single track, and a banner ad. onCreateView wires
 * everything together. One MusicWithOptionPresenterImpl, configured from the fragment arguments,
 * drives both the list and the bottom player. A HomeHeaderPresenterImpl receives this fragment as
 * its HomeHeaderView. Media events are registered in onStart and unregistered in onStop, and
 * presenter state goes through the instance-state callbacks. The option pane opens through
 * showOptionView and closes on touch, and the Google banner is swapped for a Facebook banner if it
 * fails to load.
 */
package com.bradebex.musiclover.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.presenter.HomeHeaderPresenter;
import com.bradebex.musiclover.presenter.impl.HomeHeaderPresenterImpl;
import com.bradebex.musiclover.presenter.impl.MusicWithOptionPresenterImpl;
import com.bradebex.musiclover.util.LuzUtil;
import com.bradebex.musiclover.view.AbstractMusicWithOptionFragment;
import com.bradebex.musiclover.view.HomeHeaderView;

public class HomeFragment extends AbstractMusicWithOptionFragment
        implements HomeHeaderView {

    private RecyclerView mRvHome;
    private View mHeaderView;
    /**
     * Outer option pane; its visibility is what isShowingOptionView reports, while the slide
     * animations run on mContentOptionView inside it.
     */
    private View mOptionView;
    private ImageView mImgAvatar;
    private TextView mTxtUserName;
    private View mContentOptionView;
    private TextView mTxtDuration;
    private TextView mTxtTrackTitle;
    private View mPbTop;
    private View mPbHot;
    private TextView mTxtPlayCount;
    private RelativeLayout mLayoutAds;
    /**
     * Created only when the Google banner fails to load, so it stays null otherwise; onDestroy
     * checks for that.
     */
    private com.facebook.ads.AdView mFbBannerAdView;
    private AdView mBannerAdView;

    private RecyclerView mRvTopMusic;
    private RecyclerView mRvHotMusic;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.layout_home_fragment, container, false);

        mOptionView = view.findViewById(R.id.layoutOption);
        mContentOptionView = mOptionView.findViewById(R.id.layoutContentOption);
        mImgAvatar = mOptionView.findViewById(R.id.imgAvatar);
        mTxtUserName = mOptionView.findViewById(R.id.txtUserName);
        mTxtDuration = mOptionView.findViewById(R.id.txtDuration);
        mTxtTrackTitle = mOptionView.findViewById(R.id.txtTrackTitle);
        mTxtPlayCount = mOptionView.findViewById(R.id.txtPlayCount);

        mRvHome = view.findViewById(R.id.rvHome);
        mRvHome.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvHome.setNestedScrollingEnabled(false);

        mLayoutAds = view.findViewById(R.id.layoutAds);
        mBannerAdView = view.findViewById(R.id.bannerAdView);

        // music type and genre from the fragment arguments
        Bundle bundle = getArguments();
        // A missing argument yields -1 for the type and null for the genre; both are passed to the
        // presenter unchanged.
        int musicType = bundle.getInt("INTENT_PARAM_MUSIC_TYPE", -1);
        String genre = bundle.getString("INTENT_PARAM_GENRE");

        MusicWithOptionPresenterImpl presenter =
                new MusicWithOptionPresenterImpl(getContext(), getActivity());
        this.mMusicWithOptionPresenter = presenter;

        // The presenter receives limit, type, genre and this view before initView and then
        // initData run.
        mMusicWithOptionPresenter.setLimit(15);
        mMusicWithOptionPresenter.setMusicType(musicType);
        mMusicWithOptionPresenter.setGenre(genre);
        mMusicWithOptionPresenter.setMusicWithOptionView(this);
        mMusicWithOptionPresenter.initView();
        mMusicWithOptionPresenter.initData();

        // The pane slides out once per gesture, on its first touch. Returning true consumes the
        // touch so it never reaches the list underneath.
        mOptionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    hideOptionView();
                return true;
            }
        });

        // Header View
        mHeaderView = view.findViewById(R.id.layoutHomeHeader);
        mRvTopMusic = view.findViewById(R.id.rvTopMusic);
        // Top and hot lists scroll horizontally inside the header, unlike the vertical main list.
        mRvTopMusic.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRvHotMusic = view.findViewById(R.id.rvHotMusic);
        mRvHotMusic.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // These spinners stay visible until hideTopLoading or hideHotLoading is called.
        mPbTop = mHeaderView.findViewById(R.id.pbLoadingTop);
        mPbHot = mHeaderView.findViewById(R.id.pbLoadingHot);

        // Init player
        View layoutPlayer = view.findViewById(R.id.layoutPlayer);
        initBottomPlayerControl(layoutPlayer);
        // The same presenter object also serves as the bottom-player presenter, so the list, the
        // option pane and the player share one instance; showPlayingTrack goes through it too.
        this.mBottomPlayerPresenter = presenter;
        mBottomPlayerPresenter.setBottomPlayerView(this);

        // The header presenter is kept only in this local variable; it gets this fragment as its
        // view before the top list, hot list and genre view are started.
        HomeHeaderPresenter headerPresenter = new HomeHeaderPresenterImpl(getContext(), getActivity());
        headerPresenter.setHomeHeaderView(this);

        headerPresenter.initTopList();
        headerPresenter.initHotList();
        headerPresenter.initGenreView();

        // Ad loading starts last, after all views and presenters are wired.
        initNativeAd();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Media events reach the presenter only between onStart and onStop.
        mMusicWithOptionPresenter.registerMediaEvent();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMusicWithOptionPresenter.unregisterMediaEvent();
    }

    @Override
    public RecyclerView getRvMusic() {
        return mRvHome;
    }

    @Override
    public void showOptionView(Track track) {
        // avatar
        if (!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
            Glide.with(getContext())
                    .load(track.getArtworkURL500())
                    .apply(RequestOptions.fitCenterTransform())
                    .into(mImgAvatar);
        } else {
            Glide.with(getContext())
                    .load(R.drawable.music)
                    .apply(RequestOptions.fitCenterTransform())
                    .into(mImgAvatar);
        }

        // user name
        if (track.getMiniUser() != null) {
            mTxtUserName.setText(track.getMiniUser().getUserName());
        } else {
            mTxtUserName.setText("");
        }

        // duration
        String duration = "";
        // Duration is divided by 1000 into seconds: 245000 gives second = 245, and when
        // LuzUtil.getHour returns "0" the hour part is dropped and only min:sec is shown.
        int second = track.getDuration() / 1000;
        String hour = LuzUtil.getHour(second);
        String min = LuzUtil.getMin(second);
        String sec = LuzUtil.getSecond(second);

        if (!"0".equals(hour)) {
            duration = String.format("%s:%s:%s", hour, min, sec);
        } else {
            duration = String.format("%s:%s", min, sec);
        }

        mTxtDuration.setText(duration);

        // track title
        mTxtTrackTitle.setText(track.getTitle());

        // play count
        mTxtPlayCount.setText(LuzUtil.shortStringOf(track.getPlaybackCount()));

        // The outer pane becomes visible at once so the content can slide in from the bottom
        // inside it.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom_option_pane);
        mOptionView.setVisibility(View.VISIBLE);
        mContentOptionView.startAnimation(animation);
    }

    @Override
    public void hideOptionView() {
        // The pane stays visible while the content slides out and is set to GONE only in
        // onAnimationEnd, so each touch before then starts the slide-out again.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_bottom_option_pane);
        animation.setAnimationListener(new Animation.AnimationListener() {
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

        mContentOptionView.startAnimation(animation);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Presenter state is written before the superclass saves its own.
        this.mMusicWithOptionPresenter.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // savedInstanceState is null when there is nothing to restore and is handed to the
        // presenter as is.
        mMusicWithOptionPresenter.onRestoreInstanceState(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMusicWithOptionPresenter.onDestroy();
        // The Google banner is destroyed even after being swapped out; the Facebook banner only
        // exists if that swap happened.
        mBannerAdView.destroy();
        if (mFbBannerAdView != null) {
            mFbBannerAdView.destroy();
        }
    }

    public void showPlayingTrack() {
        mBottomPlayerPresenter.showPlayingTrack();
    }

    @Override
    public boolean isShowingOptionView() {
        // Anything but GONE counts as showing, including the slide-out, since hideOptionView sets
        // GONE only when the animation ends.
        return mOptionView.getVisibility() != View.GONE;
    }

    @Override
    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public void hideHotLoading() {
        mPbHot.setVisibility(View.GONE);
    }

    @Override
    public void hideTopLoading() {
        mPbTop.setVisibility(View.GONE);
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        // No SwipeRefreshLayout is looked up here, so callers receive null.
        return null;
    }

    /**
     * This and the following view callbacks do nothing on this screen.
     */
    @Override
    public void setMenuOption2(int imageResource, int textResource) {
    }

    @Override
    public void setOptionFavoriteImage(int drawable) {
    }

    @Override
    public void setOptionFavoriteText(String text) {
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public RecyclerView getRvTopMusic() {
        return this.mRvTopMusic;
    }

    @Override
    public RecyclerView getRvHotMusic() {
        return this.mRvHotMusic;
    }

    @Override
    public View getOptionViewPane() {
        return this.mOptionView;
    }

    private void initNativeAd() {
        final AdRequest googleAdRequest = new AdRequest.Builder().build();
        // On a failed load the banner is replaced by a Facebook banner; any exception from that
        // swap is caught and dropped.
        mBannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                try {
                    replaceBannerAds();
                } catch (Exception e) {
                }
            }
        });
        mBannerAdView.loadAd(googleAdRequest);
    }

    private void replaceBannerAds() {
        // The Facebook view is created once, with a placement id from string resources and the
        // BANNER_HEIGHT_90 size, and reused on later calls.
        if (mFbBannerAdView == null) {
            mFbBannerAdView = new com.facebook.ads.AdView(
                    getContext(),
                    getResources().getString(R.string.fb_ad_banner_bottom),
                    AdSize.BANNER_HEIGHT_90);
        }

        // The Google view leaves mLayoutAds and the Facebook view takes its place, centered,
        // before its ad loads.
        mLayoutAds.removeView(mBannerAdView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mLayoutAds.addView(mFbBannerAdView, layoutParams);
        mFbBannerAdView.loadAd();
    }
}

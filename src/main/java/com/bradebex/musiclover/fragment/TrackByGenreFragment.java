/*
 * Shows a swipe-to-refresh list of tracks for one music type and genre, with a pane that slides up
 * from the bottom to show a chosen track's details. onCreateView binds the views, reads the type
 * and genre from the arguments and hands them to a single MusicWithOptionPresenterImpl. That one
 * object is the list presenter, the bottom-player presenter, the refresh listener and an EventBus
 * subscriber. The presenter drives the screen back through the view methods here: progress, the
 * RecyclerView, and showing or hiding the option pane. The pane's slide animations are loaded on
 * first use and reused, and onDestroyView undoes the EventBus registration and releases the
 * presenter.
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
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.presenter.BottomPlayerPresenter;
import com.bradebex.musiclover.presenter.MusicWithOptionPresenter;
import com.bradebex.musiclover.presenter.impl.MusicWithOptionPresenterImpl;
import com.bradebex.musiclover.util.LuzUtil;
import com.bradebex.musiclover.view.AbstractMusicWithOptionFragment;

import org.greenrobot.eventbus.EventBus;

public class TrackByGenreFragment extends AbstractMusicWithOptionFragment {

    /**
     * Same object as mBottomPlayerPresenter; both fields hold the one presenter built in
     * onCreateView.
     */
    private MusicWithOptionPresenter mMusicWithOptionPresenter;
    private BottomPlayerPresenter mBottomPlayerPresenter;
    private RecyclerView mRvMusic;
    private SwipeRefreshLayout mSwMusic;

    /**
     * Outer option pane; its visibility, not the running animation, decides what
     * isShowingOptionView reports.
     */
    private View mOptionView;

    /**
     * Inner part of the pane that the slide animations run on, while mOptionView is shown and
     * hidden as a whole.
     */
    private View mContentOptionView;
    private ImageView mImgAvatar;
    private TextView mTxtUserName;
    private TextView mTxtDuration;
    private TextView mTxtTrackTitle;
    private TextView mTxtPlayCount;

    /**
     * Each animation is loaded on the first show or hide and then reused for every later call.
     */
    private Animation mAnimBottomDown;
    private Animation mAnimBottomUp;

    public TrackByGenreFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_music_with_option, container,false);

        mRvMusic = view.findViewById(R.id.rvMusic);
        mSwMusic = view.findViewById(R.id.swMusic);

        mOptionView = view.findViewById(R.id.layoutOption);
        mContentOptionView = mOptionView.findViewById(R.id.layoutContentOption);

        mImgAvatar = mOptionView.findViewById(R.id.imgAvatar);
        mTxtUserName =mOptionView.findViewById(R.id.txtUserName);
        mTxtDuration = mOptionView.findViewById(R.id.txtDuration);
        mTxtTrackTitle = mOptionView.findViewById(R.id.txtTrackTitle);
        mTxtPlayCount = mOptionView.findViewById(R.id.txtPlayCount);

        mRvMusic.setLayoutManager(new LinearLayoutManager(getContext()));

        initBottomPlayerControl(view);

        // Gets the music type and genre from bundle
        Bundle bundle = getArguments();
        // -1 is the fallback when the argument is absent, and genre comes back null in the same
        // case.
        int musicType = bundle.getInt("INTENT_PARAM_MUSIC_TYPE", -1);
        String genre = bundle.getString("INTENT_PARAM_GENRE");

        // One instance fills both presenter roles, so the type, genre and view are set on it
        // before initView and initData run.
        MusicWithOptionPresenterImpl musicWithOptionPresenterImpl = new MusicWithOptionPresenterImpl(getContext(),getActivity());
        mMusicWithOptionPresenter = musicWithOptionPresenterImpl;
        mMusicWithOptionPresenter.setMusicType(musicType);
        mMusicWithOptionPresenter.setGenre(genre);
        mSwMusic.setOnRefreshListener(mMusicWithOptionPresenter);

        mMusicWithOptionPresenter.setMusicWithOptionView(this);
        mMusicWithOptionPresenter.initView();
        mMusicWithOptionPresenter.initData();

        mBottomPlayerPresenter = musicWithOptionPresenterImpl;
        mBottomPlayerPresenter.setBottomPlayerView(this);

        // Returning true consumes every touch on the pane so none reach the list below it, and
        // only the initial press of a gesture hides the pane.
        mOptionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    hideOptionView();
                return true;
            }
        });

        // Paired with the unregister call in onDestroyView.
        EventBus.getDefault().register(mBottomPlayerPresenter);

        return view;
    }

    @Override
    public void showProgress() {
        mSwMusic.setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        mSwMusic.setRefreshing(false);
    }

    @Override
    public RecyclerView getRvMusic() {
        return mRvMusic;
    }

    @Override
    public void showOptionView(Track musicObject) {

        // Falls back to the bundled music drawable when the track has no artwork URL.
        if (!LuzUtil.isNullOrEmpty(musicObject.getArtworkURL())) {
            Picasso.with(getContext()).load(musicObject.getArtworkURL()).fit().into(mImgAvatar);
        } else {
            Picasso.with(getContext()).load(R.drawable.music).fit().into(mImgAvatar);
        }

        if (musicObject.getMiniUser() != null) {
            mTxtUserName.setText(musicObject.getMiniUser().getUserName());
        } else {
            mTxtUserName.setText("");
        }

        // Integer division drops the remainder, so a duration of 3,725,999 becomes 3725 seconds.
        int second = musicObject.getDuration()/1000;
        String hour = LuzUtil.getHour(second);
        String min = LuzUtil.getMin(second);
        String sec = LuzUtil.getSecond(second);

        String time;
        // The hour part is shown only when it is not "0", giving h:m:s for long tracks and m:s
        // otherwise.
        if (!"0".equals(hour)) {
            time = String.format("%s:%s:%s", hour, min, sec);
        } else {
            time = String.format("%s:%s", min, sec);
        }

        mTxtDuration.setText(time);
        mTxtTrackTitle.setText(musicObject.getTitle());
        mTxtPlayCount.setText(LuzUtil.shortStringOf(musicObject.getPlaybackCount()));

        if (mAnimBottomUp == null) {
            mAnimBottomUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom_option_pane);
        }
        // The pane is made visible before the slide-in starts, so the animated child can be seen.
        mOptionView.setVisibility(View.VISIBLE);
        mContentOptionView.startAnimation(mAnimBottomUp);
    }

    @Override
    public void hideOptionView(){
        // The listener is attached only once, when the animation is first loaded, because the same
        // Animation object is reused afterwards.
        if (mAnimBottomDown == null) {
            mAnimBottomDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_bottom_option_pane);
            mAnimBottomDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The pane only becomes GONE once the slide-out ends, so isShowingOptionView
                    // still reports true while it is animating out.
                    mOptionView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        mContentOptionView.startAnimation(mAnimBottomDown);
    }

    /**
     * This option-menu hook, like the two below, has no use on this screen and is left empty.
     */
    @Override
    public void setOptionFavoriteText(String text) {
        // Do nothing
    }

    @Override
    public void setOptionFavoriteImage(int imageResource) {
        // Do nothing
    }

    @Override
    public boolean isShowingOptionView() {
        // INVISIBLE also counts as showing; only GONE means hidden.
        return mOptionView.getVisibility() != View.GONE;
    }

    @Override
    public View getOptionViewPane() {
        return mOptionView;
    }

    @Override
    public void setMenuOption2(int icon, int text) {
        // Do nothing
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView registers the presenter again, so this unregister keeps the
        // registrations balanced when the view is recreated.
        EventBus.getDefault().unregister(mBottomPlayerPresenter);
        mMusicWithOptionPresenter.onDestroy();
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwMusic;
    }
}

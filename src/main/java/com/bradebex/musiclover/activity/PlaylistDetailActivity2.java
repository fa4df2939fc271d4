/*
 * Shows one playlist's detail screen: a collapsing header with the cover, the owner's name, the
 * title, the track count and the total duration, plus a bottom mini player and a slide-up option
 * pane for a single track. In onCreate a single PlaylistDetailPresenterImpl is built and stored as
 * both the detail presenter and the bottom-player presenter. It gets this activity as its view,
 * loads the Playlist passed in the intent, and is registered on EventBus. The presenter then
 * drives the screen through the display and show callbacks and reaches views through the getters.
 * onDestroy unregisters it and unbinds its service.
 */
package com.bradebex.musiclover.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.picasso.Picasso;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.entity.Playlist;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.media.MediaPlayerService;
import com.bradebex.musiclover.presenter.BottomPlayerPresenter;
import com.bradebex.musiclover.presenter.PlaylistDetailPresenter;
import com.bradebex.musiclover.presenter.impl.PlaylistDetailPresenterImpl;
import com.bradebex.musiclover.util.AppConst;
import com.bradebex.musiclover.util.LuzUtil;
import com.bradebex.musiclover.view.BottomPlayerView;
import com.bradebex.musiclover.view.PlaylistDetailView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements both view interfaces so the one presenter object can call into the activity through
 * either of them.
 */
public class PlaylistDetailActivity2 extends AppCompatActivity implements PlaylistDetailView, BottomPlayerView {

    /**
     * This field and mBottomPlayerPresenter refer to the same PlaylistDetailPresenterImpl
     * instance, assigned together in onCreate.
     */
    private PlaylistDetailPresenter mPlaylistDetailPresenter;
    private BottomPlayerPresenter mBottomPlayerPresenter;
    /**
     * Built once in onCreate and reused by showBottomPlayerState, so every playing state restarts
     * the same animation object rather than making a new one.
     */
    private RotateAnimation anim;

    private CollapsingToolbarLayout mToolbarLayout;
    private AppBarLayout mAppBarLayout;
    private View mLayoutHeader;
    private NestedScrollView mNestedScrollView;

    private TextView mTxtUserNamePlaylist;
    private TextView mTxtPlaylistName;
    private TextView mTxtPlaylistInfo;
    private RecyclerView mRvMusic;

    // Bottom player
    protected View mLayoutPlayer;
    protected CircleImageView mImgPlayerCover;
    protected TextView mTxtPlayerTitle;
    protected ImageView mImgBack;
    protected ImageView mImgNext;
    protected ImageView mImgPlayPause;
    protected ProgressBar mPbPlayer; // audio buffering

    // Option view
    private ImageView mImgAvatar;
    private TextView mTxtUserName;
    private TextView mTxtDuration;
    private TextView mTxtTrackTitle;
    private TextView mTxtPlayCount;
    private ImageView mImgMenuOption2;
    private TextView mTxtMenuOption2;
    private View mContentOptionView;
    private View mOptionView;

    /**
     * Both slide animations are loaded lazily, on the first show and the first hide of the option
     * pane, and are kept for later uses.
     */
    private Animation mAnimBottomUp;
    private Animation mAnimBottomDown;

    // Playlist from SavedPlaylists
    private boolean isSavedPlaylist = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_detail2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        mToolbarLayout = findViewById(R.id.toolbar_layout);
        mAppBarLayout = findViewById(R.id.app_bar);
        mRvMusic = findViewById(R.id.rvMusic);
        mTxtUserNamePlaylist = findViewById(R.id.txtUserNamePlaylist);
        mTxtPlaylistName = findViewById(R.id.txtPlaylistName);
        mTxtPlaylistInfo = findViewById(R.id.txtPlaylistInfo);
        mLayoutHeader = findViewById(R.id.layoutPlaylistHeader);
        mNestedScrollView = findViewById(R.id.scrollView);

        // Option view
        mOptionView = findViewById(R.id.layoutOption);
        // mContentOptionView is the inner part that slides in and out, while mOptionView is the
        // full-screen pane whose visibility decides whether the pane counts as showing.
        mContentOptionView = mOptionView.findViewById(R.id.layoutContentOption);
        mImgAvatar = mOptionView.findViewById(R.id.imgAvatar);
        mTxtUserName = mOptionView.findViewById(R.id.txtUserName);
        mTxtDuration = mOptionView.findViewById(R.id.txtDuration);
        mTxtTrackTitle = mOptionView.findViewById(R.id.txtTrackTitle);
        mTxtPlayCount = mOptionView.findViewById(R.id.txtPlayCount);
        // Setup 2 last option
        mImgMenuOption2 = mOptionView.findViewById(R.id.imgMenuOption2);
        mTxtMenuOption2 = mOptionView.findViewById(R.id.txtMenuOption2);
        // Dismiss option view pane when tapped
        mOptionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event that reaches the pane, so touches don't fall
                // through to the list underneath; only the initial ACTION_DOWN starts the hide.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    hideOptionView();
                return true;
            }
        });

        // The player controls must be looked up here, before the presenter is attached, because
        // the show callbacks and getLayoutPlayer use these fields.
        View bottomPlayer = findViewById(R.id.playerContainer);
        initBottomPlayerControl(bottomPlayer);

        // navigateType 1 marks a playlist opened from the saved list; any other value, including
        // the default 0 when the extra is absent, leaves isSavedPlaylist false.
        Playlist playlistModel = (Playlist) getIntent().getSerializableExtra("INTENT_PARAM_PLAYLIST");
        int navigateType = getIntent().getIntExtra("INTENT_PARAM_TYPE", 0);
        if (navigateType == 1)
            this.isSavedPlaylist = true;

        // Spins the cover about its own center, one full turn every 20 s, repeating until cleared;
        // the playing state starts it, the other states clear it with setAnimation(null).
        anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // A linear interpolator keeps the speed constant, so there is no easing pause where one
        // turn ends and the next begins.
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(AppConst.ROTATE_TIME_MILISECONDS);

        // The saved flag is set before loadPlaylistInfo runs, and both views are attached before
        // it as well, so the presenter loads with its mode and views already in place.
        PlaylistDetailPresenterImpl playlistDetailPresenter = new PlaylistDetailPresenterImpl(this, this);
        playlistDetailPresenter.setSavedPlaylist(isSavedPlaylist);
        mPlaylistDetailPresenter = playlistDetailPresenter;
        mBottomPlayerPresenter = playlistDetailPresenter;

        mPlaylistDetailPresenter.setView(this);
        mBottomPlayerPresenter.setBottomPlayerView(this);
        mPlaylistDetailPresenter.loadPlaylistInfo(playlistModel);
        // Paired with the unregister in onDestroy, so the presenter receives events only while
        // this activity exists.
        EventBus.getDefault().register(mPlaylistDetailPresenter);
    }

    @Override
    public void initBottomPlayerControl(View viewPlayer) {
        // Each control is searched inside layoutPlayer, not the whole activity, so the ids only
        // need to be unique within the player layout.
        mLayoutPlayer = viewPlayer.findViewById(R.id.layoutPlayer);
        mImgPlayerCover = mLayoutPlayer.findViewById(R.id.imgPlayerTrackImage);
        mTxtPlayerTitle = mLayoutPlayer.findViewById(R.id.txtPlayerTrackTitle);
        mImgBack = mLayoutPlayer.findViewById(R.id.playerPrev);
        mImgNext = mLayoutPlayer.findViewById(R.id.playerNext);
        mImgPlayPause = mLayoutPlayer.findViewById(R.id.playerPlayPause);
        mPbPlayer = mLayoutPlayer.findViewById(R.id.pbPlayerLoading);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow goes through onBackPressed, so an open option pane is closed first instead
        // of leaving the screen.
        if (id == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void displayPlaylistCover(Playlist playlist) {
        // Set size header album cover
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // The app bar becomes a square as wide as the shorter screen side; for example, 1080x1920
        // in portrait gives 1080x1080, and 1920x1080 in landscape also gives 1080.
        int heightCover = width > height ? height : width;
        mAppBarLayout.getLayoutParams().width = heightCover;
        mAppBarLayout.getLayoutParams().height = heightCover;

        // A null playlist or an empty artwork URL loads the bundled bg_playlist image; either way
        // the bitmap becomes the app bar background.
        if (playlist == null || "".equals(playlist.getArtworkURL500())) {
            Glide.with(this)
                    .asBitmap()
                    .load(R.drawable.bg_playlist)
                    .apply(RequestOptions.fitCenterTransform())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The bitmap is wrapped in a drawable because it is set as the
                            // AppBarLayout background, not loaded into an ImageView.
                            BitmapDrawable drawable = new BitmapDrawable(resource);
                            mAppBarLayout.setBackground(drawable);
                        }
                    });
        } else {
            Glide.with(this)
                    .asBitmap()
                    .load(playlist.getArtworkURL500())
                    .apply(RequestOptions.fitCenterTransform())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            BitmapDrawable drawable = new BitmapDrawable(resource);
                            mAppBarLayout.setBackground(drawable);
                        }
                    });
        }

        // Only counts above 1 use the plural string, so both 0 and 1 take the singular form; for
        // example, 12 tracks and a duration of 3723000 ms give the plural text followed by ", "
        // and LuzUtil.secondAsString(3723).
        int trackTextRes = playlist.getTrackCount() > 1 ? R.string.text_track_count_many : R.string.text_track_count_one;
        // The duration is divided by 1000 to turn milliseconds into whole seconds; any leftover
        // milliseconds are dropped by the integer cast.
        int duration = (int) (playlist.getDuration() / 1000);
        String strInfo = String.format(getResources().getString(trackTextRes), playlist.getTrackCount()) + ", " + LuzUtil.secondAsString(duration);
        mTxtPlaylistInfo.setText(strInfo);
        mTxtUserNamePlaylist.setText(playlist.getMiniUser().getUserName());
        mTxtPlaylistName.setText(playlist.getTitle());
    }

    @Override
    public RecyclerView getRvMusic() {
        return mRvMusic;
    }

    @Override
    public AppBarLayout getAppBarLayout() {
        return mAppBarLayout;
    }

    /**
     * Method dùng để đổi title của CollapsingToolbarLayout
     */
    @Override
    public void displayActionBarTitle(String title) {
        // The null check guards against a call before onCreate has found the toolbar layout.
        if (mToolbarLayout != null)
            mToolbarLayout.setTitle(title);
    }

    @Override
    public void showBottomPlayerInfo(Track track) {
        // A null track leaves the title and cover as they were, but the player is still made
        // visible below.
        if (track != null) {
            mTxtPlayerTitle.setText(track.getTitle());
            if (!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
                Glide.with(this).load(track.getArtworkURL())
                        .apply(RequestOptions.fitCenterTransform()).into(mImgPlayerCover);
            } else {
                Glide.with(this).load(R.drawable.music)
                        .apply(RequestOptions.fitCenterTransform()).into(mImgPlayerCover);
            }
        }
        mLayoutPlayer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showBottomPlayerState(int state) {
        // A state value that matches no case changes none of the controls, though the visibility
        // check after the switch still runs.
        switch (state) {
            case MediaPlayerService.STATE_STOP:
                // Stopped and pausing render the same way: play icon, no spinner, cover still.
                mImgPlayPause.setImageResource(R.drawable.ic_play_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                mImgPlayerCover.setAnimation(null);
                break;

            case MediaPlayerService.STATE_BUFFERING: // buffering track
                mImgPlayPause.setVisibility(View.GONE);
                mPbPlayer.setVisibility(View.VISIBLE);
                mImgPlayerCover.setAnimation(null);
                break;

            // startAnimation restarts the spin from 0 degrees each time a playing state arrives,
            // even if the cover is already turning.
            case MediaPlayerService.STATE_PLAYING:
                mImgPlayPause.setImageResource(R.drawable.ic_pause_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                mImgPlayerCover.startAnimation(anim);
                break;

            case MediaPlayerService.STATE_PAUSING:
                mImgPlayPause.setImageResource(R.drawable.ic_play_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                mImgPlayerCover.setAnimation(null);
                break;
        }

        // Every state update, whichever case ran, makes sure the mini player is visible.
        if (mLayoutPlayer.getVisibility() != View.VISIBLE)
            mLayoutPlayer.setVisibility(View.VISIBLE);
    }

    /**
     * Hiển thị khung option của 1 track
     */
    @Override
    public void showOptionView(Track track) {
        // Set track artwork
        if (!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
            // Picasso's fit() waits until the ImageView has been measured and then resizes the
            // image to its bounds.
            Picasso.with(this).load(track.getArtworkURL()).fit().into(mImgAvatar);
        } else {
            Picasso.with(this).load(R.drawable.music).fit().into(mImgAvatar);
        }

        if (track.getMiniUser() != null) {
            mTxtUserName.setText(track.getMiniUser().getUserName());
        } else {
            mTxtUserName.setText("");
        }

        // Milliseconds become whole seconds. The hour field is shown only when LuzUtil.getHour
        // returns something other than "0", so 3725000 ms (3725 s) uses three fields and 225000 ms
        // (225 s) uses two.
        int duration = track.getDuration() / 1000;
        String hour = LuzUtil.getHour(duration);
        String minute = LuzUtil.getMin(duration);
        String second = LuzUtil.getSecond(duration);
        String time;
        if (!"0".equals(hour)) {
            time = String.format("%s:%s:%s", hour, minute, second);
        } else {
            time = String.format("%s:%s", minute, second);
        }
        mTxtDuration.setText(time);
        mTxtTrackTitle.setText(track.getTitle());
        // The play count is shown in the short form produced by LuzUtil.shortStringOf.
        mTxtPlayCount.setText(LuzUtil.shortStringOf(track.getPlaybackCount()));

        // Display option view bottom
        if (mAnimBottomUp == null)
            mAnimBottomUp = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom_option_pane);
        // The outer pane becomes visible at once, and only the inner content slides up from the
        // bottom.
        mOptionView.setVisibility(View.VISIBLE);
        mContentOptionView.startAnimation(mAnimBottomUp);
    }

    @Override
    public void hideOptionView() {
        // Init animation hide option view
        if (mAnimBottomDown == null) {
            // The listener is attached once, when the animation is first loaded. The pane is set
            // to GONE only when the slide ends, so it keeps counting as showing while it moves
            // out.
            mAnimBottomDown = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom_option_pane);
            // Set animation listener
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
        // A second call during the slide-out, for example a quick second back press, restarts the
        // same animation, and GONE is set when that run ends.
        mContentOptionView.startAnimation(mAnimBottomDown);
    }

    @Override
    public boolean isShowingOptionView() {
        // Any visibility other than GONE, including INVISIBLE, counts as showing; before the pane
        // is looked up the answer is false.
        if (mOptionView == null)
            return false;
        return mOptionView.getVisibility() != View.GONE;
    }

    @Override
    public View getOptionViewPane() {
        return mOptionView;
    }

    @Override
    public View getLayoutPlayer() {
        return mLayoutPlayer;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open option pane first, and only a later press leaves the activity.
        if (isShowingOptionView()) {
            hideOptionView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setMenuOption2(int resImg, int resText) {
        // Both arguments are resource ids, so the presenter can swap the icon and label of the
        // last option entry.
        mImgMenuOption2.setImageResource(resImg);
        mTxtMenuOption2.setText(resText);
    }

    @Override
    public void setOptionFavoriteImage(int res) {

    }

    @Override
    public void setOptionFavoriteText(String text) {

    }

    @Override
    public View getHeaderView() {
        return mLayoutHeader;
    }

    @Override
    public NestedScrollView getScrollView() {
        return mNestedScrollView;
    }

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
    protected void onResume() {
        super.onResume();
        // Both onStart and onResume ask for the playing track, so on a normal start or return to
        // the screen showPlayingTrack runs twice in a row.
        mBottomPlayerPresenter.showPlayingTrack();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mBottomPlayerPresenter.showPlayingTrack();
    }

    @Override
    protected void onDestroy() {
        // Teardown happens before super.onDestroy, in this order: the EventBus unregister, then
        // the presenter's unbindService.
        EventBus.getDefault().unregister(mPlaylistDetailPresenter);
        mPlaylistDetailPresenter.unbindService();
        super.onDestroy();
    }

    // Calligraphy
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped so Calligraphy can apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

/*
 * Hosts a themed screen that lists tracks in a RecyclerView with pull-to-refresh, a bottom mini
 * player and an option pane that slides up with one track's details. onCreate applies the saved
 * theme, binds the views, then hands the intent's music type and genre to a single presenter. That
 * presenter serves as both the list presenter and the bottom-player presenter, and receives
 * refresh gestures, back presses and EventBus events. It calls back through the view methods here
 * to show progress, the option pane and the player state. Its EventBus registration and service
 * binding are released in onDestroy.
 */
package com.bradebex.musiclover.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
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
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.media.MediaPlayerService;
import com.bradebex.musiclover.presenter.BottomPlayerPresenter;
import com.bradebex.musiclover.presenter.MusicWithOptionPresenter;
import com.bradebex.musiclover.presenter.impl.MusicWithOptionPresenterImpl;
import com.bradebex.musiclover.util.AppConst;
import com.bradebex.musiclover.util.LuzUtil;
import com.bradebex.musiclover.util.ThemeUtil;
import com.bradebex.musiclover.view.BottomPlayerView;
import com.bradebex.musiclover.view.MusicWithOptionView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements both view interfaces so that the one presenter instance can call back into this
 * activity for the list screen and for the mini player.
 */
public class MusicWithOptionActivity extends AppCompatActivity
        implements MusicWithOptionView, BottomPlayerView {
    private ActionBar mActionBar;
    private RecyclerView mRvMusic;
    private CircleImageView mImgPlayerCover;
    private TextView mTxtPlayerTitle;
    private ProgressBar mPbPlayer;
    private ImageView mImgPlayPause;
    private SwipeRefreshLayout mSwMusic;
    /**
     * One shared rotation instance is built at field initialisation; it is started on the player
     * cover while playing and cleared in every other state.
     */
    private RotateAnimation anim = LuzUtil.createRotateAnim();
    private View mLayoutPlayer;
    private View mOptionView;
    private View mContentOptionView;
    private ImageView mImgAvatar;
    private TextView mTxtUserName;
    private TextView mTxtDuration;
    private TextView mTxtTrackTitle;
    private TextView mTxtPlayCount;
    private MusicWithOptionPresenter mMusicWithOptionPresenter;
    private BottomPlayerPresenter mBottomPlayerPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is read and set before super.onCreate and setContentView so that the inflated
        // views use it. "VIOLET" is used when no theme has been saved.
        String theme = getSharedPreferences("com.bradebex.musiclover.PREFERENCE_FILE_KEY"
                , Context.MODE_PRIVATE).getString("THEME_NAME", "VIOLET");
        setTheme(ThemeUtil.getSearchActivityThemeId(theme));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_music);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mActionBar = getSupportActionBar();
        // The title is null when the launching intent did not supply this extra.
        String title = getIntent().getStringExtra("INTENT_PARAM_TITLE_ACTION_BAR");

        // getSupportActionBar can return null, so the up button and title are only set when a bar
        // exists.
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(title);
        }

        mRvMusic = findViewById(R.id.rvMusic);
        mSwMusic = findViewById(R.id.swMusic);
        mOptionView = findViewById(R.id.layoutOption);
        // The detail views are looked up inside the option pane rather than the whole window.
        mContentOptionView = mOptionView.findViewById(R.id.layoutContentOption);
        mImgAvatar = mOptionView.findViewById(R.id.imgAvatar);
        mTxtUserName = mOptionView.findViewById(R.id.txtUserName);
        mTxtDuration = mOptionView.findViewById(R.id.txtDuration);
        mTxtTrackTitle = mOptionView.findViewById(R.id.txtTrackTitle);
        mTxtPlayCount = mOptionView.findViewById(R.id.txtPlayCount);

        View view = findViewById(R.id.layoutPlayer);
        mRvMusic.setLayoutManager(new LinearLayoutManager(this));
        // The mini-player fields are bound here, before the presenter is built, so they are
        // already set when the presenter first calls back.
        initBottomPlayerControl(view);
        // Falls back to AppConst.TYPE_TOP_MUSIC when no type is passed. The genre stays null when
        // the extra is absent.
        int typeOfMusic = getIntent().getIntExtra("INTENT_PARAM_MUSIC_TYPE", AppConst.TYPE_TOP_MUSIC);
        String genre = getIntent().getStringExtra("INTENT_PARAM_GENRE");
        mMusicWithOptionPresenter = new MusicWithOptionPresenterImpl(this, this);
        mMusicWithOptionPresenter.setMusicType(typeOfMusic);
        mMusicWithOptionPresenter.setGenre(genre);
        // The presenter is itself the refresh listener, so a pull-down gesture goes straight into
        // it.
        mSwMusic.setOnRefreshListener(mMusicWithOptionPresenter);
        mMusicWithOptionPresenter.setMusicWithOptionView(this);
        // initView runs before initData, so the view side is prepared before any data is loaded.
        mMusicWithOptionPresenter.initView();
        mMusicWithOptionPresenter.initData();

        // The presenter implementation also drives the bottom player
        mBottomPlayerPresenter = (BottomPlayerPresenter) mMusicWithOptionPresenter;
        // The cast throws ClassCastException if the presenter implementation does not also
        // implement BottomPlayerPresenter.
        mBottomPlayerPresenter.setBottomPlayerView(this);

        mOptionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch that reaches the pane hides it on ACTION_DOWN. Returning true consumes
                // every event, so touches never reach the list beneath the pane.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    hideOptionView();
                return true;
            }
        });

        // Registration happens after all setup; the matching unregister is in onDestroy.
        EventBus.getDefault().register(mMusicWithOptionPresenter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_music, menu);
        return true;
    }

    @Override
    public RecyclerView getRvMusic() {
        return mRvMusic;
    }

    @Override
    public void showProgress() {
        // The swipe-refresh spinner doubles as the loading indicator for the presenter.
        mSwMusic.setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        mSwMusic.setRefreshing(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menuSearch:
                Intent intentSearch = new Intent(this, SearchActivity.class);
                startActivity(intentSearch);
                return true;
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The presenter gets the first chance to handle back. Only when it returns false does the
        // default behaviour run and finish the activity.
        if (!mMusicWithOptionPresenter.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void showOptionView(Track track) {
        // Artwork falls back to the bundled music drawable when the URL is null or empty.
        if (!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
            Picasso.with(this).load(track.getArtworkURL()).fit().into(mImgAvatar);
        } else {
            Picasso.with(this).load(R.drawable.music).fit().into(mImgAvatar);
        }

        if (track.getMiniUser() != null) {
            mTxtUserName.setText(track.getMiniUser().getUserName());
        } else {
            mTxtUserName.setText("");
        }

        // The duration is in milliseconds; integer division truncates it to whole seconds, for
        // example 3725999 becomes 3725.
        int second = track.getDuration() / 1000;
        String hour = LuzUtil.getHour(second);
        String min = LuzUtil.getMin(second);
        String sec = LuzUtil.getSecond(second);
        String strTime;

        // The hour part is shown only when LuzUtil.getHour does not return "0"; otherwise the time
        // is shown as min:sec.
        if (!"0".equals(hour)) {
            strTime = String.format("%s:%s:%s", hour, min, sec);
        } else {
            strTime = String.format("%s:%s", min, sec);
        }

        mTxtDuration.setText(strTime);
        mTxtTrackTitle.setText(track.getTitle());
        mTxtPlayCount.setText(LuzUtil.shortStringOf(track.getPlaybackCount()));
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom_option_pane);
        // The pane is made visible before the slide-in starts on its content, so the content is on
        // screen while it animates.
        mOptionView.setVisibility(View.VISIBLE);
        mContentOptionView.startAnimation(animation);
    }

    @Override
    public void hideOptionView() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom_option_pane);
        // The pane stays VISIBLE until the slide-out ends, so isShowingOptionView still reports
        // true during the animation.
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
    public void showBottomPlayerInfo(Track track) {
        // A null track keeps the previous title and cover, but the player bar is still revealed
        // below.
        if (track != null) {
            mTxtPlayerTitle.setText(track.getTitle());

            if (!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
                Glide.with(this).load(track.getArtworkURL()).apply(RequestOptions.fitCenterTransform())
                        .into(mImgPlayerCover);
            } else {
                Glide.with(this).load(R.drawable.music).apply(RequestOptions.fitCenterTransform())
                        .into(mImgPlayerCover);
            }
        }

        // The player bar stays hidden until the first info or state update reveals it.
        if (mLayoutPlayer.getVisibility() != View.VISIBLE) {
            mLayoutPlayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initBottomPlayerControl(View bottomPlayerViewRoot) {
        mLayoutPlayer = bottomPlayerViewRoot.findViewById(R.id.layoutPlayer);
        mImgPlayerCover = mLayoutPlayer.findViewById(R.id.imgPlayerTrackImage);
        mTxtPlayerTitle = mLayoutPlayer.findViewById(R.id.txtPlayerTrackTitle);
        mImgPlayPause = mLayoutPlayer.findViewById(R.id.playerPlayPause);
        mPbPlayer = mLayoutPlayer.findViewById(R.id.pbPlayerLoading);
    }

    @Override
    public void showBottomPlayerState(int state) {
        // PAUSING and STOP give the same controls. BUFFERING swaps the button for the progress
        // bar. Any other state leaves the controls unchanged but still reveals the bar.
        switch (state) {
            // playing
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
                // Clearing the animation stops the cover rotation that STATE_PLAYING started.
                mImgPlayerCover.setAnimation(null);
                break;

            case MediaPlayerService.STATE_STOP:
                mImgPlayPause.setImageResource(R.drawable.ic_play_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                mImgPlayerCover.setAnimation(null);
                break;

            // loading
            case MediaPlayerService.STATE_BUFFERING:
                mImgPlayPause.setVisibility(View.GONE);
                mPbPlayer.setVisibility(View.VISIBLE);
                mImgPlayerCover.setAnimation(null);
                break;
        }

        if (mLayoutPlayer.getVisibility() != View.VISIBLE) {
            mLayoutPlayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setMenuOption2(int icon, int title) {

    }

    @Override
    public boolean isShowingOptionView() {
        // Only GONE counts as hidden, so both VISIBLE and INVISIBLE report the pane as showing.
        return mOptionView.getVisibility() != View.GONE;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public View getOptionViewPane() {
        // Gives the presenter direct access to the pane, the player bar and the refresh layout.
        return mOptionView;
    }

    @Override
    public View getLayoutPlayer() {
        return mLayoutPlayer;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwMusic;
    }

    @Override
    public void setOptionFavoriteImage(int imageID) {

    }

    @Override
    public void setOptionFavoriteText(String text) {

    }

    @Override
    protected void onDestroy() {
        // Unregistering the presenter from EventBus mirrors the registration in onCreate and keeps
        // the bus from holding it after the activity is destroyed.
        EventBus.getDefault().unregister(mMusicWithOptionPresenter);
        mMusicWithOptionPresenter.unbindService();
        super.onDestroy();
    }
}

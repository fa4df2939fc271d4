/*
 * Shows the playback detail screen: a pager with a three-dot page indicator, a read-only seek bar
 * with elapsed and total time, a bottom bar of player controls, and a slide-up pane with one
 * track's details. The activity looks up its views, then gives itself to a DetailPresenterImpl as
 * the view. The presenter stays registered on the default EventBus from onCreate until onDestroy.
 * DetailView callbacks such as displayTrackInfo, showBottomPlayerState and setSeekBarProgress
 * update the screen, and the getters expose the pager and control views. The window is laid out
 * under the status bar: onCreate extends the layout and pads the toolbar, and onAttachedToWindow
 * makes the bar transparent.
 */
package com.bradebex.musiclover.activity;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.media.MediaPlayerService;
import com.bradebex.musiclover.presenter.DetailPresenter;
import com.bradebex.musiclover.presenter.impl.DetailPresenterImpl;
import com.bradebex.musiclover.util.LuzUtil;
import com.bradebex.musiclover.view.DetailView;

import org.greenrobot.eventbus.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DetailActivity extends AppCompatActivity implements DetailView {
    private ActionBar mActionBar;
    private ViewPager mViewPager;
    /**
     * The three page-indicator dots, which displayPageIndicator recolours.
     */
    private ImageView mImgLeft, mImgCenter, mImgRight;
    private TextView mTxtStart, mTxtEnd;
    private SeekBar mSeekBar;

    // player
    private View mLayoutPlayer;
    private ImageView mImgPlayPause, mImgShuffle, mImgRepeat;
    /**
     * mPbPlayer is the loading indicator shown in place of the play/pause image while the player
     * is buffering.
     */
    private View mViewPlayPause, mPbPlayer, mViewShuffle, mViewRepeat, mViewNext, mViewBack;

    /**
     * Created in onCreate and registered on the default EventBus until onDestroy unregisters it.
     */
    private DetailPresenter mDetailPresenter;

    // option pane view
    private View mOptionView, mContentOptionView;
    /**
     * Option pane contents, filled per track by showOptionView.
     */
    private ImageView mImgAvatar;
    private TextView mTxtUserName, mTxtDuration, mTxtTrackTitle, mTxtPlayCount;

    // animation
    private Animation mAnimBottomUp, mAnimBottomDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pager's pages are made anew with the presenter, so none is restored from an earlier
        // instance.
        super.onCreate(null);
        // On KitKat and later the window may extend past the screen limits, so content draws
        // beneath the status bar; initStatusBar then pushes the toolbar's content below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Must run after setContentView, because it reads the inflated layout's root from
        // android.R.id.content.
        initStatusBar(toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        mImgLeft = findViewById(R.id.imgLeft);
        mImgCenter = findViewById(R.id.imgCenter);
        mImgRight = findViewById(R.id.imgRight);
        mViewPager = findViewById(R.id.viewPagerPlayer);
        // Nor does the pager keep the earlier pages' state.
        mViewPager.setSaveEnabled(false);

        mSeekBar = findViewById(R.id.playerSeekBar);
        mTxtStart = findViewById(R.id.txtPlayStart);
        mTxtEnd = findViewById(R.id.txtPlayEnd);
        // Consuming every touch stops the user from dragging the seek bar, so it only shows the
        // progress set through setSeekBarProgress.
        mSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // option pane
        mOptionView = findViewById(R.id.layoutOption);
        mContentOptionView = mOptionView.findViewById(R.id.layoutContentOption);
        mImgAvatar = mOptionView.findViewById(R.id.imgAvatar);
        mTxtUserName = mOptionView.findViewById(R.id.txtUserName);
        mTxtDuration = mOptionView.findViewById(R.id.txtDuration);
        mTxtTrackTitle = mOptionView.findViewById(R.id.txtTrackTitle);
        mTxtPlayCount = mOptionView.findViewById(R.id.txtPlayCount);
        // A press that reaches the pane starts hiding it on ACTION_DOWN. Returning true for every
        // event keeps touches from reaching the views underneath while the pane is shown.
        mOptionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    hideOptionView();
                return true;
            }
        });

        // player
        mLayoutPlayer = findViewById(R.id.layoutPlayer);
        // The control views are looked up before the presenter is created, so the getters already
        // return them once the presenter exists.
        initBottomPlayerControl(mLayoutPlayer);

        // The presenter receives the activity both as its context and as its view.
        mDetailPresenter = new DetailPresenterImpl(this, this);
        mDetailPresenter.setView(this);
        // Registration lets the presenter's subscriber methods receive events posted on the
        // default bus.
        EventBus.getDefault().register(mDetailPresenter);
    }

    /**
     * Resets all three dots to white, then colours the one for pageNumber violet. A pageNumber
     * outside 0 to 2 leaves every dot white.
     */
    @Override
    public void displayPageIndicator(int pageNumber) {
        mImgLeft.setImageResource(R.drawable.ic_filled_circle_white);
        mImgCenter.setImageResource(R.drawable.ic_filled_circle_white);
        mImgRight.setImageResource(R.drawable.ic_filled_circle_white);
        switch (pageNumber) {
            case 0:
                mImgLeft.setImageResource(R.drawable.ic_filled_circle_violet);
                break;
            case 1:
                mImgCenter.setImageResource(R.drawable.ic_filled_circle_violet);
                break;
            case 2:
                mImgRight.setImageResource(R.drawable.ic_filled_circle_violet);
                break;
        }
    }

    @Override
    public void displayTrackInfo(Track track) {
        // A null track is ignored and leaves the title, end time and seek bar range unchanged.
        if (track == null)
            return;
        if (mActionBar != null)
            mActionBar.setTitle(track.getTitle());
        // Duration is in milliseconds, and integer division truncates, so 245300 ms becomes 245
        // seconds before LuzUtil splits it into parts.
        int dInSecond = track.getDuration() / 1000;
        String h = LuzUtil.getHour(dInSecond);
        String m = LuzUtil.getMin(dInSecond);
        String s = LuzUtil.getSecond(dInSecond);
        // The hour part is dropped when LuzUtil.getHour returns "0", giving m:s instead of h:m:s.
        String duration = "0".equals(h) ? String.format("%s:%s", m, s) : String.format("%s:%s:%s", h, m, s);
        mTxtEnd.setText(duration);
        // The seek bar range is the raw millisecond duration, so progress passed to
        // setSeekBarProgress is read on the same scale.
        mSeekBar.setMax(track.getDuration());
    }

    @Override
    public FragmentManager getViewFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public ViewPager getViewPager() {
        return mViewPager;
    }

    /* handle status bar */
    protected void initStatusBar(View toolbar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup rootView = findViewById(android.R.id.content);
            View parentView = rootView.getChildAt(0);
            setFitsSystemWindows(parentView, false, true);
            clipToStatusBar(toolbar);
        }
    }

    /**
     * A null view is ignored. The padding argument is the flag value set, and recursive reaches
     * only the direct children, not deeper descendants.
     */
    protected void setFitsSystemWindows(@Nullable View view, boolean padding, boolean recursive) {
        if (view == null)
            return;
        view.setFitsSystemWindows(padding);
        if (recursive) {
            if (view instanceof ViewGroup) {
                ViewGroup cvg = (ViewGroup) view;
                int c = cvg.getChildCount();
                for (int i = 0; i < c; i++) {
                    View cv = cvg.getChildAt(i);
                    cv.setFitsSystemWindows(padding);
                }
            }
        }
    }

    /**
     * Adds the status bar height to both the layout height and the top padding, so the content
     * area keeps its size below the bar. For example, a 56px toolbar with a 24px status bar
     * becomes 80px tall with 24px top padding.
     */
    protected void clipToStatusBar(View view) {
        int statusBarHeight = getStatusBarHeight(this);
        view.getLayoutParams().height += statusBarHeight;
        view.setPadding(0, statusBarHeight, 0, 0);
    }

    /**
     * Looks up the platform dimen "status_bar_height" by name. If that resource is not found it
     * returns 0, and clipToStatusBar then leaves the toolbar unchanged.
     */
    protected int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * On KitKat the status bar is made translucent. On Lollipop and later that flag is cleared
     * again, the window draws the bar background in the given colour, and the stable and
     * fullscreen layout flags keep content under the bar.
     */
    protected void setStatusBarImmersiveMode(@ColorInt int color) {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getAttributes().systemUiVisibility |=
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Clearing the translucent flag set just above is needed on Lollipop and later, since
            // setStatusBarColor has no effect while FLAG_TRANSLUCENT_STATUS is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The window is finally handed to LuzUtil.setStatusBar in TRANSPARENT mode.
            LuzUtil.setStatusBar(window, LuzUtil.StatusBarMode.TRANSPARENT);
        }
    }

    /**
     * Every case falls through to the superclass, whose return value is passed back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves the same as the back button.
                onBackPressed();
                break;

            case R.id.action_volume:
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if(audioManager!=null)
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                break;

            case R.id.action_alarm:
                mDetailPresenter.showTimerDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_detail, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means no bus events reach the presenter while it unbinds its service
        // and tears down.
        EventBus.getDefault().unregister(mDetailPresenter);
        mDetailPresenter.unbindService();
        mDetailPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public View getLayoutPlayer() {
        return mLayoutPlayer;
    }

    @Override
    public void showBottomPlayerInfo(Track track) {
    }

    /**
     * Every call leaves the player bar visible, whatever the state. Pausing and stopped both show
     * the play icon with the loading indicator hidden.
     */
    @Override
    public void showBottomPlayerState(int state) {
        // Other values only change the bar's visibility.
        switch (state) {
            case MediaPlayerService.STATE_BUFFERING:
                mImgPlayPause.setVisibility(View.GONE);
                mPbPlayer.setVisibility(View.VISIBLE);
                break;
            case MediaPlayerService.STATE_PLAYING:
                mImgPlayPause.setImageResource(R.drawable.ic_pause_simple_white);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                break;
            case MediaPlayerService.STATE_PAUSING:
                mImgPlayPause.setImageResource(R.drawable.ic_play_simple_white);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                break;
            case MediaPlayerService.STATE_STOP:
                mImgPlayPause.setImageResource(R.drawable.ic_play_simple_white);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                break;
        }

        if (mLayoutPlayer.getVisibility() != View.VISIBLE)
            mLayoutPlayer.setVisibility(View.VISIBLE);
    }

    /**
     * Only looks up views and sets no listeners. Each image view is searched for inside its own
     * container view, so the layout must nest them that way.
     */
    @Override
    public void initBottomPlayerControl(View layoutPlayer) {
        mViewBack = layoutPlayer.findViewById(R.id.layoutPrev);
        mViewNext = layoutPlayer.findViewById(R.id.layoutNext);

        mViewPlayPause = layoutPlayer.findViewById(R.id.layoutPlayPause);
        mImgPlayPause = mViewPlayPause.findViewById(R.id.imgPlayPause);

        mViewShuffle = layoutPlayer.findViewById(R.id.layoutShuffle);
        mImgShuffle = mViewShuffle.findViewById(R.id.imgShuffle);

        mViewRepeat = layoutPlayer.findViewById(R.id.layoutRepeat);
        mImgRepeat = mViewRepeat.findViewById(R.id.imgRepeat);

        mPbPlayer = layoutPlayer.findViewById(R.id.pbPlayerLoading);
    }

    @Override
    public void setMenuOption2(int imageResource, int textResource) {
    }

    /**
     * Expects a non-null track. The pane is filled first, then made visible, then its content
     * slides in.
     */
    @Override
    public void showOptionView(Track track) {
        // Uses the artwork URL when it is present, otherwise the bundled music drawable. fit()
        // scales the image to the avatar view's size.
        if (!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
            Picasso.with(this).load(track.getArtworkURL()).fit().into(mImgAvatar);
        } else {
            Picasso.with(this).load(R.drawable.music).fit().into(mImgAvatar);
        }
        if (track.getMiniUser() != null) {
            mTxtUserName.setText(track.getMiniUser().getUserName());
        } else {
            // The name is cleared when there is no mini user, so an earlier track's name is not
            // left showing.
            mTxtUserName.setText("");
        }
        int dInSecond = track.getDuration() / 1000;
        String h = LuzUtil.getHour(dInSecond);
        String m = LuzUtil.getMin(dInSecond);
        String s = LuzUtil.getSecond(dInSecond);
        String duration = "0".equals(h) ? String.format("%s:%s", m, s) : String.format("%s:%s:%s", h, m, s);
        mTxtDuration.setText(duration);
        mTxtTrackTitle.setText(track.getTitle());
        // The play count is shown in the short form given by LuzUtil.shortStringOf.
        mTxtPlayCount.setText(LuzUtil.shortStringOf(track.getPlaybackCount()));

        // The animation is loaded on first use and reused on later openings.
        if (mAnimBottomUp == null)
            mAnimBottomUp = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom_option_pane);
        mOptionView.setVisibility(View.VISIBLE);
        mContentOptionView.startAnimation(mAnimBottomUp);
    }

    @Override
    public void hideOptionView() {
        // The slide-out animation and its listener are created once. The listener hides the whole
        // pane only when the animation ends, so isShowingOptionView stays true while it plays.
        if (mAnimBottomDown == null) {
            mAnimBottomDown = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom_option_pane);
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
    public boolean isShowingOptionView() {
        // Both VISIBLE and INVISIBLE count as showing; only GONE, set at the end of the slide-out,
        // counts as hidden.
        return mOptionView.getVisibility() != View.GONE;
    }

    @Override
    public View getOptionViewPane() {
        return mOptionView;
    }

    @Override
    public View getViewNext() {
        return mViewNext;
    }

    @Override
    public View getViewPrev() {
        return mViewBack;
    }

    @Override
    public View getViewPlayPause() {
        return mViewPlayPause;
    }

    @Override
    public View getViewShuffle() {
        return mViewShuffle;
    }

    @Override
    public ImageView getImageShuffle() {
        return mImgShuffle;
    }

    @Override
    public View getViewRepeat() {
        return mViewRepeat;
    }

    @Override
    public ImageView getImageRepeat() {
        return mImgRepeat;
    }

    @Override
    public void setSeekBarMax(int max) {
        mSeekBar.setMax(max);
    }

    @Override
    public void setSeekBarProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The transparent status bar is applied once the window is attached, after the layout
        // flags set in onCreate.
        setStatusBarImmersiveMode(Color.TRANSPARENT);
    }

    @Override
    public void setPlayStart(String start) {
        mTxtStart.setText(start);
    }

    @Override
    public void setPlayEnd(String end) {
        mTxtEnd.setText(end);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font handling to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

/*
 * Drives the full-screen player: it wires the view pager's left list page, center cover page and
 * right comment page, the transport buttons and the option buttons to a bound MediaPlayerService,
 * and mirrors the player's state back into those views. User actions are never applied to the
 * player directly; they are posted as MediaControlEvent or MediaPlayEvent on the default EventBus,
 * and MediaServiceEvent posts come back through onMediaMessageEvent on the main thread. setView
 * must run first, because it creates the adapters, takes the page views and starts the bind.
 * onServiceConnected then fills the pages, retrying through handlers until each page reports that
 * its view is initialized. A 100 ms handler loop updates the seek bar and elapsed time while
 * playing, and onDestroy cancels all pending runnables.
 */
package com.bradebex.musiclover.presenter.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.adapter.DetailViewPagerAdapter;
import com.bradebex.musiclover.adapter.MusicRvAdapter;
import com.bradebex.musiclover.dao.MusicService;
import com.bradebex.musiclover.dao.SQLiteManager;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.fragment.CommentFragment;
import com.bradebex.musiclover.media.LocalBinder;
import com.bradebex.musiclover.media.MediaControlEvent;
import com.bradebex.musiclover.media.MediaPlayEvent;
import com.bradebex.musiclover.media.MediaPlayerService;
import com.bradebex.musiclover.media.MediaServiceEvent;
import com.bradebex.musiclover.presenter.BottomPlayerPresenter;
import com.bradebex.musiclover.presenter.DetailPresenter;
import com.bradebex.musiclover.scentity.ScTrack;
import com.bradebex.musiclover.util.AppConst;
import com.bradebex.musiclover.util.LuzUtil;
import com.bradebex.musiclover.view.BottomPlayerView;
import com.bradebex.musiclover.view.CenterPlayerView;
import com.bradebex.musiclover.view.DetailView;
import com.bradebex.musiclover.view.LeftPlayerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetailPresenterImpl implements DetailPresenter, MusicRvAdapter.MusicRowEventListener,
        View.OnClickListener, BottomPlayerPresenter
{
    private Context mContext;
    private Activity mActivity;
    private DetailView mDetailView;
    private MusicRvAdapter mMusicRvAdapter;
    /**
     * Set in onServiceConnected and null before then; most methods below read it without a null
     * check.
     */
    private MediaPlayerService mPlayer;
    /**
     * setView binds only while this is false; it turns true in onServiceConnected and false in
     * onServiceDisconnected.
     */
    private boolean mServiceBound = false;
    private DetailViewPagerAdapter mDetailViewPagerAdapter;

    /**
     * Database access, used in this class only to store favorites.
     */
    private MusicService musicService;

    /**
     * Page views owned by mDetailViewPagerAdapter; they are read from it once in setView and
     * reused for the presenter's lifetime.
     */
    private LeftPlayerView mLeftView;
    private CenterPlayerView mCenterView;
    private CommentFragment mRightFragment;

    /**
     * mContext is used for the bind, the dialog inflation and the Glide loads, while activity is
     * passed only to MusicRvAdapter; the music service is built over the writable database from
     * the application context.
     */
    public DetailPresenterImpl(Context mContext, Activity activity)
    {
        this.mContext = mContext;
        this.mActivity = activity;
        musicService = MusicService.getInstance(SQLiteManager.getInstance(mContext.getApplicationContext()).getWritableDatabase());
    }

    @Override
    public void setView(DetailView mDetailView)
    {
        this.mDetailView = mDetailView;

        // The pager adapter must exist before the three page views can be read from it below.
        mDetailViewPagerAdapter = new DetailViewPagerAdapter(mDetailView.getViewFragmentManager(), mContext);
        mMusicRvAdapter = new MusicRvAdapter(mContext, mActivity, true, false);
        // Row taps, more clicks and add clicks in the left list come back to onRowClick,
        // onMoreClick and onAddClick.
        mMusicRvAdapter.setRowListener(this);

        mLeftView = mDetailViewPagerAdapter.getLeftPlayerView();
        mCenterView = mDetailViewPagerAdapter.getCenterPlayerView();
        mRightFragment = mDetailViewPagerAdapter.getCommentFragment();

        // Pages up to three positions from the current one stay created, so swiping does not
        // recreate the pages whose references are held above.
        mDetailView.getViewPager().setOffscreenPageLimit(3);
        mDetailView.getViewPager().setAdapter(this.mDetailViewPagerAdapter);
        // setCurrentItem runs before the listener is added, so the indicator is not updated for
        // this first selection; only later page changes reach displayPageIndicator.
        mDetailView.getViewPager().setCurrentItem(1);
        mDetailView.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                DetailPresenterImpl.this.mDetailView.displayPageIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Every transport, shuffle, repeat and cover click goes to onClick, which dispatches by
        // view id.
        mDetailView.getViewPlayPause().setOnClickListener(this);
        mDetailView.getViewPrev().setOnClickListener(this);
        mDetailView.getViewNext().setOnClickListener(this);

        mDetailView.getViewShuffle().setOnClickListener(this);
        mDetailView.getViewRepeat().setOnClickListener(this);

        mCenterView.setOnClickListener(this);

        // Binding is asynchronous; nothing that needs mPlayer can run until onServiceConnected,
        // and BIND_AUTO_CREATE creates the service if it is not already running.
        if (!mServiceBound) {
            Intent intent = new Intent(mContext, MediaPlayerService.class);
            mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The four option cases act on mPlayer.getCurrentTrack(), so they depend on the service
     * already being connected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.layoutPlayPause:
                onClickPlayPauseButton();
                break;
            case R.id.layoutNext:
                onClickNextButton();
                break;
            case R.id.layoutPrev:
                onClickPrevButton();
                break;
            case R.id.layoutShuffle:
                onClickShuffleButton();
                break;
            case R.id.layoutRepeat:
                onClickRepeatButton();
                break;
            case R.id.viewOption1: /* Add to Favorite */
                // A null conversion result is skipped, and the toast shows only when
                // addFavoriteTrack returns true, so a failed insert is silent.
                ScTrack itemFavor = ScTrack.fromTrack(mPlayer.getCurrentTrack());
                if ((itemFavor!=null)&&musicService.addFavoriteTrack(itemFavor))
                    Toast.makeText(mContext, R.string.msg_added_favorite, Toast.LENGTH_SHORT).show();
                break;
            case R.id.viewOption2: /* Add to Playlist */
                MusicRvAdapter.showAdd2PlaylistDialog(mContext, mPlayer.getCurrentTrack());
                break;
            case R.id.viewOption3: /* Share */
                LuzUtil.shareTrack(mContext, mPlayer.getCurrentTrack());
                break;
            case R.id.viewOption4: /* Download */
                // Download performs no action here; it only shows a message.
                Toast.makeText(mContext, R.string.msg_cannot_download, Toast.LENGTH_SHORT).show();
                break;
            default: break;
        }
    }

    /**
     * Main-thread EventBus subscriber that maps each service action to four things: the bottom
     * player state, the cover animation, the progress loop and the list's playing flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaMessageEvent(MediaServiceEvent event) {
        switch (event.getAction())
        {
            case MediaServiceEvent.ACTION_START: /* MediaPlayer Started */
                mDetailView.showBottomPlayerState(MediaPlayerService.STATE_PLAYING);
                mCenterView.startAnimation();
                // Starts the 100 ms progress loop. rSeekBar keeps reposting itself only while the
                // player is playing.
                seekBarHandler.postDelayed(rSeekBar, 100);
                mMusicRvAdapter.setPlaying(true);
                break;

            case MediaServiceEvent.ACTION_STOP: /* MediaPlayer Stopped */
                mDetailView.showBottomPlayerState(MediaPlayerService.STATE_STOP);
                mCenterView.stopAnimation();
                seekBarHandler.removeCallbacks(rSeekBar);
                mMusicRvAdapter.setPlaying(false);
                break;

            // Same as pause for the UI, but the bottom player shows STATE_PAUSING.
            case MediaServiceEvent.ACTION_PAUSE:
                mDetailView.showBottomPlayerState(MediaPlayerService.STATE_PAUSING);
                mCenterView.stopAnimation();
                seekBarHandler.removeCallbacks(rSeekBar);
                mMusicRvAdapter.setPlaying(false);
                break;

            // No callback removal here. The next rSeekBar tick stops on its own because the state
            // is no longer STATE_PLAYING.
            case MediaServiceEvent.ACTION_BUFFER: /* MediaPlayer Buffering */
                mDetailView.showBottomPlayerState(MediaPlayerService.STATE_BUFFERING);
                mCenterView.stopAnimation();
                mMusicRvAdapter.setPlaying(false);
                break;

            // A new track starts in the not-playing display. The animation and progress loop
            // resume only on a later ACTION_START.
            case MediaServiceEvent.ACTION_CHANGE_TRACK: /* Media Track Changed */
                // Reloads the cover, icons and comments for the new track and moves the list's
                // highlight to it, using the track carried by the event rather than asking
                // mPlayer.
                displayTrackInfo(event.getTrack());
                mMusicRvAdapter.setPlayingTrack(event.getTrack());
                mDetailView.showBottomPlayerInfo(event.getTrack());
                mCenterView.stopAnimation();
                seekBarHandler.removeCallbacks(rSeekBar);
                mMusicRvAdapter.setPlaying(false);
                break;

            default: break;
        }
    }

    /**
     * The more button of a list row opens the option view for that row's track.
     */
    @Override
    public void onMoreClick(int position, Track track) {
        mDetailView.showOptionView(track);
    }

    @Override
    public void onAddClick(int position, Track track) {
        // MediaPlayEvent takes a list, so the single track is wrapped in a one-element list.
        List<Track> list = new ArrayList<>(1);
        list.add(track);
        // Takes this one track out of the queue with play event 3, then drops its row from this list.
        MediaPlayEvent event = new MediaPlayEvent(3, list);
        EventBus.getDefault().post(event);
        mMusicRvAdapter.removeData(track);
    }

    /**
     * Tapping the row that is already playing does nothing. Any other row asks the service to
     * switch, and the list and display update at once without waiting for ACTION_CHANGE_TRACK; if
     * mPlayer is still null, the equality check is skipped.
     */
    @Override
    public void onRowClick(int position, Track track) {
        if (mPlayer!=null && mPlayer.getCurrentTrack()!=null && track.equals(mPlayer.getCurrentTrack()))
            return;

        MediaControlEvent event = new MediaControlEvent(MediaControlEvent.ACTION_CHANGE);
        // A track of type 1 is identified by its local id and every other type by getId, so a
        // type-1 track with local id 42 is sent as 42 whatever its getId returns.
        event.setTrackId(track.getTrackType() == 1 ? track.getLocalId() : track.getId());
        EventBus.getDefault().post(event);

        mMusicRvAdapter.setPlayingTrack(track);
        displayTrackInfo(track);
    }

    /**
     * Fills the header and the cover page, then sets the shuffle and repeat icons from the
     * service's current modes and refreshes the comments. A null track skips only the artwork
     * load, and the other views still receive it as null; mPlayer is read without a check, so the
     * service must be connected.
     */
    @Override
    public void displayTrackInfo(Track track) {
        mDetailView.displayTrackInfo(track);
        mCenterView.displayTrackInfo(track);

        if (track!=null&&!LuzUtil.isNullOrEmpty(track.getArtworkURL500())) {
            // Both listeners return false, so Glide still puts the image into the cover view. The
            // animation resumes after a load or a failure only if the player is playing.
            Glide.with(mContext).load(track.getArtworkURL500())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (mPlayer.getState() == MediaPlayerService.STATE_PLAYING)
                                mCenterView.startAnimation();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (mPlayer.getState() == MediaPlayerService.STATE_PLAYING)
                                mCenterView.startAnimation();
                            return false;
                        }
                    })
                    .apply(RequestOptions.fitCenterTransform())
                    .into(mCenterView.getImageCover());
        }
        else {
            // With no artwork URL the animation starts at once, also only while playing.
            if (mPlayer.getState() == MediaPlayerService.STATE_PLAYING)
                mCenterView.startAnimation();
        }

        // set Shuffle icon
        if (mPlayer.getShuffle() == MediaPlayerService.SHUFFLE_ON)
            mDetailView.getImageShuffle().setImageResource(R.drawable.ic_shuffle_violet);
        else mDetailView.getImageShuffle().setImageResource(R.drawable.ic_shuffle_white);
        // Comments are refreshed for every displayed track, including one set by onRowClick before
        // the service reports the change.
        mRightFragment.refreshComment(track);

        // set Repeat icon
        switch (mPlayer.getRepeatMode()) {
            case MediaPlayerService.REPEAT_OFF:
                mDetailView.getImageRepeat().setImageResource(R.drawable.ic_repeat_white);
                break;
            case MediaPlayerService.REPEAT_ONE:
                mDetailView.getImageRepeat().setImageResource(R.drawable.ic_repeat_one_new);
                break;
            case MediaPlayerService.REPEAT_ALL:
                mDetailView.getImageRepeat().setImageResource(R.drawable.ic_repeat_all);
                break;
            default:
                break;
        }

    }

    /**
     * Fills the left page with the player's whole queue and highlights the current track. The
     * layout manager and adapter are set again on each call, so a repeated call rebuilds the list
     * rather than appending to it.
     */
    private void displayLeftInfo()
    {
        if (mPlayer == null) return;

        mLeftView.getRvMusic().setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mLeftView.getRvMusic().setAdapter(mMusicRvAdapter);

        mMusicRvAdapter.refreshData(mPlayer.getAllTracks(), true);
        Track currentTrack = mPlayer.getCurrentTrack();
        if (currentTrack!=null)
            mMusicRvAdapter.setPlayingTrack(currentTrack);
    }

    /**
     * Both handlers use the looper of the thread that constructs this presenter, and each retries
     * one display step until its page exists.
     */
    private final Handler hDisplayLeft = new Handler();
    private final Handler hDisplayCenter = new Handler();

    /**
     * Polls every 200 ms until the left page reports its view initialized, then fills it once.
     * onServiceConnected posts the first attempt after 300 ms, and onDestroy cancels any pending
     * retry.
     */
    private final Runnable rDisplayLeft = new Runnable() {
        @Override
        public void run() {
            if (mLeftView.isViewInitialized())
                displayLeftInfo();
            else
                hDisplayLeft.postDelayed(rDisplayLeft, 200);
        }
    };

    /**
     * Polls every 200 ms until the center page is ready, then shows the player's current track. It
     * relies on mPlayer, which is set before this runnable is first posted.
     */
    private final Runnable rDisplayCenter = new Runnable() {
        @Override
        public void run() {
            if (mCenterView.isViewInitialized())
                displayTrackInfo(mPlayer.getCurrentTrack());
            else
                hDisplayCenter.postDelayed(rDisplayCenter, 200);
        }
    };

    /**
     * Transport buttons change no UI here; the display follows when the service answers with a
     * MediaServiceEvent.
     */
    @Override
    public void onClickPlayPauseButton() {
        // media event (play or pause)
        MediaControlEvent event = new MediaControlEvent(MediaControlEvent.ACTION_PLAYPAUSE);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onClickNextButton() {
        MediaControlEvent event = new MediaControlEvent(MediaControlEvent.ACTION_NEXT);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onClickPrevButton() {
        MediaControlEvent event = new MediaControlEvent(MediaControlEvent.ACTION_BACK);
        EventBus.getDefault().post(event);
    }

    /**
     * The icon shows the state after the toggle, so it is set opposite to the current value before
     * ACTION_SHUFFLE flips it.
     */
    private void onClickShuffleButton() {
        // change shuffle button icon
        if (mPlayer.getShuffle() == MediaPlayerService.SHUFFLE_OFF)
            mDetailView.getImageShuffle().setImageResource(R.drawable.ic_shuffle_violet);
        else
            mDetailView.getImageShuffle().setImageResource(R.drawable.ic_shuffle_white);

        MediaControlEvent event = new MediaControlEvent(MediaControlEvent.ACTION_SHUFFLE);
        EventBus.getDefault().post(event);
    }

    /**
     * The icon is advanced before ACTION_REPEAT is posted, in the order OFF, ALL, ONE and back to
     * OFF; for example, REPEAT_ALL shows the repeat-one icon, and the next displayTrackInfo resets
     * the icon from the service's actual mode.
     */
    private void onClickRepeatButton() {
        // change repeat button icon to the next mode
        switch (mPlayer.getRepeatMode()) {
            case MediaPlayerService.REPEAT_OFF:
                mDetailView.getImageRepeat().setImageResource(R.drawable.ic_repeat_all);
                break;
            case MediaPlayerService.REPEAT_ONE:
                mDetailView.getImageRepeat().setImageResource(R.drawable.ic_repeat_white);
                break;
            case MediaPlayerService.REPEAT_ALL:
                mDetailView.getImageRepeat().setImageResource(R.drawable.ic_repeat_one_new);
                break;
            default:
                break;
        }

        MediaControlEvent event = new MediaControlEvent(MediaControlEvent.ACTION_REPEAT);
        EventBus.getDefault().post(event);
    }

    private final Handler seekBarHandler = new Handler();
    /**
     * Runs on seekBarHandler every 100 ms and stops itself once the state is no longer
     * STATE_PLAYING.
     */
    private final Runnable rSeekBar = new Runnable() {
        @Override
        public void run() {
            // The position is in milliseconds, and integer division drops the remainder, so 125400
            // ms becomes 125 s.
            int currentPos = mPlayer.getCurrentPlayPosition();
            int timeInSecond = currentPos / 1000;

            // The seek bar receives the raw millisecond value, not seconds.
            mDetailView.setSeekBarProgress(currentPos);

            String h = LuzUtil.getHour(timeInSecond), m = LuzUtil.getMin(timeInSecond), s = LuzUtil.getSecond(timeInSecond);
            // The hour field is left out only when getHour returns exactly the string "0";
            // otherwise the hour-minute-second form is used.
            String time = !"0".equals(h) ? String.format("%s:%s:%s", h, m, s) : String.format("%s:%s", m, s);

            mDetailView.setPlayStart(time);
            // Reposting only while playing ends the loop after a pause or stop, even without
            // removeCallbacks.
            if (mPlayer.getState() == MediaPlayerService.STATE_PLAYING)
                seekBarHandler.postDelayed(rSeekBar, 100);
        }
    };

    /**
     * On connect, stores the service and fills both pages, deferring each page to its retry
     * runnable if its view is not ready. It then syncs the bottom controls and the list's playing
     * flag with the current state.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocalBinder binder = (LocalBinder) service;
            mPlayer = binder.getService();
            mServiceBound = true;

            if (mLeftView.isViewInitialized())
                displayLeftInfo();
            else
                hDisplayLeft.postDelayed(rDisplayLeft, 300);

            if (mCenterView.isViewInitialized())
                displayTrackInfo(mPlayer.getCurrentTrack());
            else
                hDisplayCenter.postDelayed(rDisplayCenter, 300);

            // update MediaControlView buttons
            mDetailView.showBottomPlayerState(mPlayer.getState());

            // Covers playback that is already running when the bind completes; apart from
            // ACTION_START, this is the only place that starts the progress loop.
            if (mPlayer.getState() == MediaPlayerService.STATE_PLAYING) {
                seekBarHandler.postDelayed(rSeekBar, 100);
                mMusicRvAdapter.setPlaying(true);
            }
            else
                mMusicRvAdapter.setPlaying(false);

        }

        // Android calls this when the connection is lost, not after unbindService.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServiceBound = false;
        }
    };

    /**
     * Both BottomPlayerPresenter methods do nothing here; the bottom controls are updated through
     * mDetailView in onMediaMessageEvent and onServiceConnected.
     */
    @Override
    public void setBottomPlayerView(BottomPlayerView bottomPlayerView) {

    }

    @Override
    public void showPlayingTrack() {

    }

    /**
     * Shows a sleep timer dialog whose seek bar runs from 0 to TIMER_PROGRESS. The minutes shown
     * and sent are always progress plus TIMER_START, so the smallest choice, at progress 0, is
     * TIMER_START itself.
     */
    @Override
    public void showTimerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // Inflated without a parent because the dialog supplies its own container through setView.
        View layoutView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.sleeptimer_dialog, null);
        final TextView txtTimer = layoutView.findViewById(R.id.txtTimer);
        final SeekBar bar = layoutView.findViewById(R.id.seekBarTimer);
        bar.setMax(AppConst.TIMER_PROGRESS);
        bar.setProgress(AppConst.TIMER_DEFAULT);

        final String msg = mContext.getResources().getString(R.string.msg_sleep_timer);
        // The initial label uses the same offset as the listener, so the text matches the bar
        // before any drag.
        txtTimer.setText(String.format(msg, String.valueOf(AppConst.TIMER_DEFAULT + AppConst.TIMER_START)));

        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtTimer.setText(String.format(msg, String.valueOf(progress + AppConst.TIMER_START)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        builder.setTitle(R.string.title_sleep_timer);
        builder.setView(layoutView);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK sets the timer to the minutes shown; Cancel only closes the dialog.
                MediaControlEvent event = new MediaControlEvent(MediaControlEvent.ACTION_TIMER);
                // The bar is read when OK is pressed, so the value sent is the one on screen at
                // that moment.
                event.setTimerMinute(bar.getProgress() + AppConst.TIMER_START);
                EventBus.getDefault().post(event);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void unbindService() {
        // Android throws IllegalArgumentException when asked to unbind a connection that is not
        // bound, so this call must follow the bind made in setView.
        mContext.unbindService(mServiceConnection);
    }

    @Override
    public void onDestroy() {
        // Cancels every pending display retry and the progress loop so that none of them touches
        // the views or mPlayer afterwards; unbinding is left to unbindService.
        hDisplayCenter.removeCallbacks(rDisplayCenter);
        hDisplayLeft.removeCallbacks(rDisplayLeft);
        seekBarHandler.removeCallbacks(rSeekBar);
    }
}

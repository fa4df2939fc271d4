/*
 * Binds to MediaPlayerService when constructed and drives a bottom player bar from the service's
 * state. Once the connection callback hands back the service instance, the bar shows the current
 * track and its state. Later changes arrive as EventBus events, which update only the track info
 * or only the play state. Clicks on the bar's buttons are posted as MediaControlEvent objects
 * rather than calls on the service, and a tap on the bar itself opens DetailActivity.
 * setBottomPlayerView should run before events arrive, and unbindService releases the binding made
 * in the constructor.
 */
package com.bradebex.musiclover.presenter.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.activity.DetailActivity;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.media.LocalBinder;
import com.bradebex.musiclover.media.MediaControlEvent;
import com.bradebex.musiclover.media.MediaPlayEvent;
import com.bradebex.musiclover.media.MediaPlayerService;
import com.bradebex.musiclover.media.MediaServiceEvent;
import com.bradebex.musiclover.presenter.BottomPlayerPresenter;
import com.bradebex.musiclover.view.BottomPlayerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchPresenterImpl implements BottomPlayerPresenter, View.OnClickListener {
    private String TAG = getClass().getSimpleName();

    /**
     * Null until onServiceConnected runs; onClick and showPlayingTrack both check for null before
     * reading it.
     */
    private MediaPlayerService mPlayer;
    private boolean mServiceBound = false;

    private BottomPlayerView mBottomPlayerView;
    private Context mContext;

    /**
     * The same object is passed to bindService and unbindService, so the connection stays paired
     * with this presenter.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to MediaPlayerService, cast the IBinder and get the service instance
            LocalBinder binder = (LocalBinder) service;
            mPlayer = binder.getService();
            mServiceBound = true;

            // If binding completes before setBottomPlayerView, nothing is shown here;
            // showPlayingTrack can fill the bar in later.
            Track track = mPlayer.getCurrentTrack();
            if (track != null && mBottomPlayerView != null) {
                mBottomPlayerView.showBottomPlayerInfo(track);
                mBottomPlayerView.showBottomPlayerState(mPlayer.getState());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; mPlayer still holds the last service reference.
            mServiceBound = false;
        }
    };

    public SearchPresenterImpl(Context context){
        mContext = context;
        if (!mServiceBound) {
            // BIND_AUTO_CREATE starts the service if it is not running. Binding is asynchronous,
            // so mPlayer is still null when the constructor returns.
            mContext.bindService(new Intent(mContext, MediaPlayerService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void setBottomPlayerView(BottomPlayerView bottomPlayerView) {
        mBottomPlayerView = bottomPlayerView;
        // The layout returned by the view must contain the three button ids below, or the
        // setOnClickListener calls fail on null.
        View playerLayout = mBottomPlayerView.getLayoutPlayer();
        View playerPlayPause = playerLayout.findViewById(R.id.playerPlayPause);
        View playerNext = playerLayout.findViewById(R.id.playerNext);
        View playerPrev = playerLayout.findViewById(R.id.playerPrev);

        // One listener serves all four views, and onClick tells them apart by view id.
        playerLayout.setOnClickListener(this);
        playerPlayPause.setOnClickListener(this);
        playerNext.setOnClickListener(this);
        playerPrev.setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaPlayEvent(MediaPlayEvent event) {
        // Only mode 0 updates the bar. It expects a non-empty track list and shows its first entry
        // as buffering until the service reports another state.
        if(event.getMode() == 0){
            Track track = event.getTracks().get(0);
            mBottomPlayerView.showBottomPlayerInfo(track);
            mBottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_BUFFERING);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaMessageEvent(MediaServiceEvent event) {
        // A track change updates only the info, and every other known action updates only the
        // state. Unknown actions are ignored, as is any event that arrives before a view is set.
        switch (event.getAction()) {
            case MediaServiceEvent.ACTION_CHANGE_TRACK:
                if(mBottomPlayerView != null){
                    mBottomPlayerView.showBottomPlayerInfo(event.getTrack());
                }
                break;

            case MediaServiceEvent.ACTION_START:
                if(mBottomPlayerView != null) {
                    mBottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_PLAYING);
                }
                break;

            case MediaServiceEvent.ACTION_STOP:
                if(mBottomPlayerView != null) {
                    mBottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_STOP);
                }
                break;

            case MediaServiceEvent.ACTION_PAUSE:
                if(mBottomPlayerView != null) {
                    mBottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_PAUSING);
                }
                break;

            case MediaServiceEvent.ACTION_BUFFER:
                if(mBottomPlayerView != null) {
                    mBottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_BUFFERING);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playerPlayPause:
                onClickPlayPauseButton();
                break;
            case R.id.playerNext:
                onClickNextButton();
                break;
            case R.id.playerPrev:
                onClickPrevButton();
                break;

            // mPlayer is null until the service has connected; the screen then opens with no track.
            case R.id.layoutPlayer:
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("INTENT_PARAM_TRACK", mPlayer == null ? null : mPlayer.getCurrentTrack());
                mContext.startActivity(intent);
        }
    }

    /**
     * Does nothing before the service connects or while it has no current track.
     */
    @Override
    public void showPlayingTrack() {
        if(mPlayer != null){
            Track track = mPlayer.getCurrentTrack();
            if(track != null) {
                mBottomPlayerView.showBottomPlayerInfo(track);
                mBottomPlayerView.showBottomPlayerState(mPlayer.getState());
            }
        }
    }

    @Override
    public void onClickPlayPauseButton() {
        // Posted to the default bus, so the presenter never calls the service directly.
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
     * Must be called once for the constructor's binding, since Android throws
     * IllegalArgumentException when unbinding a connection that is not bound.
     */
    public void unbindService(){
        mContext.unbindService(mServiceConnection);
    }
}

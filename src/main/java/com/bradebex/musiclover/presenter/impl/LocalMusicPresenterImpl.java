/*
 * Presents the device's local music list and a bottom mini-player bar. loadLocalMusic checks the
 * read-storage permission and either asks for it or queries tracks on a background AsyncTask,
 * whose result fills the RecyclerView adapter and stops the swipe-refresh spinner. The constructor
 * binds to MediaPlayerService only to read the current track and state, and onDestroy unbinds it.
 * Playback commands go out as EventBus events, not direct service calls, and service updates come
 * back through onMediaMessageEvent. Several callbacks use localMusicView and bottomPlayerView
 * without null checks, so both setters should run before loading completes or service events
 * arrive.
 */
package com.bradebex.musiclover.presenter.impl;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.activity.DetailActivity;
import com.bradebex.musiclover.adapter.MusicRvAdapter;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.media.LocalBinder;
import com.bradebex.musiclover.media.MediaControlEvent;
import com.bradebex.musiclover.media.MediaPlayEvent;
import com.bradebex.musiclover.media.MediaPlayerService;
import com.bradebex.musiclover.media.MediaServiceEvent;
import com.bradebex.musiclover.presenter.BottomPlayerPresenter;
import com.bradebex.musiclover.presenter.LocalMusicPresenter;
import com.bradebex.musiclover.service.LocalService;
import com.bradebex.musiclover.view.BottomPlayerView;
import com.bradebex.musiclover.view.LocalMusicView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One object serves as the presenter, the click listener for the mini-player views, the
 * swipe-refresh listener and the adapter's row listener, so all UI callbacks of the screen meet
 * here.
 */
public class LocalMusicPresenterImpl implements LocalMusicPresenter, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        MusicRvAdapter.MusicRowEventListener, BottomPlayerPresenter {
    // Used to check "READ_EXTERNAL_STORAGE" permission
    private static final int PERMISSION_READ_STORAGE = 1;

    private MusicRvAdapter musicRvAdapter;
    private LinearLayoutManager layoutManager;
    private BottomPlayerView bottomPlayerView;
    private LocalMusicView localMusicView;
    /**
     * Set only once the service connection succeeds and null before that, so readers such as
     * onClick must allow for null.
     */
    private MediaPlayerService mPlayer;

    private Context mContext;
    private Activity mActivity;
    private Fragment mFragment;
    private LocalService localService;

    // Connect/Disconnect
    private boolean mServiceBound = false;
    /**
     * Runs asynchronously after bindService in the constructor; until onServiceConnected fires,
     * mPlayer and mServiceBound keep their defaults.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // We've bound to MediaPlayerService, cast the IBinder and get MediaPlayerService instance
            LocalBinder binder = (LocalBinder) service;
            mPlayer = binder.getService();
            mServiceBound = true;

            // A service with no current track leaves the bar as it is; a freshly opened screen
            // shows the track already playing only if the bar view was set before the connection
            // arrived.
            if (bottomPlayerView != null && mPlayer.getCurrentTrack() != null) {
                bottomPlayerView.showBottomPlayerInfo(mPlayer.getCurrentTrack());
                bottomPlayerView.showBottomPlayerState(mPlayer.getState());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; mPlayer keeps its last reference after a disconnect.
            mServiceBound = false;
        }
    };

    /**
     * Context serves permission checks, toasts, activity starts and binding, while the fragment is
     * used solely to request the storage permission.
     */
    public LocalMusicPresenterImpl(Context context, Activity activity, Fragment fragment) {
        mContext = context;
        mActivity = activity;
        mFragment = fragment;
        localService = LocalService.getInstance(context);
        musicRvAdapter = new MusicRvAdapter(context, activity, false, true);
        musicRvAdapter.setRowListener(this);
        musicRvAdapter.setLocal(true);

        // The flag is always false on a fresh instance, so every construction issues a bind that
        // onDestroy must balance with unbindService.
        if (!mServiceBound) {
            mContext.bindService(new Intent(context, MediaPlayerService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void loadLocalMusic() {
        //Check permission
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Runtime permission requests exist only from API 23; the answer comes back through
            // onRequestPermissionsResult, which the hosting fragment must forward here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mFragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}
                        , PERMISSION_READ_STORAGE);
            }
        } else {
            // THREAD_POOL_EXECUTOR lets the MediaStore query run in parallel with other AsyncTasks
            // instead of queuing behind them on the serial executor.
            new LoadLocalMusicAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The clicked track is wrapped in a one-element list and sent with code 2; addNowPlaying sends
     * the same shape with code 1, and the MediaPlayEvent subscriber decides what each code does.
     * The position is not used.
     */
    @Override
    public void onRowClick(int position, Track track) {
        List<Track> trackList = new ArrayList<>(1);
        trackList.add(track);

        MediaPlayEvent mpe = new MediaPlayEvent(2, trackList);
        EventBus.getDefault().post(mpe);
    }

    /**
     * Queues the track via addNowPlaying, then shows a centred short toast as confirmation.
     */
    @Override
    public void onAddClick(int position, Track track) {
        addNowPlaying(track);

        Toast toast = Toast.makeText(mContext, R.string.msg_added_now_playing, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onMoreClick(int position, Track track) {

    }

    /**
     * Control buttons only post a MediaControlEvent, so they work even before this presenter has a
     * bound mPlayer.
     */
    @Override
    public void onClickPlayPauseButton() {
        MediaControlEvent ctrEvent = new MediaControlEvent(MediaControlEvent.ACTION_PLAYPAUSE);
        EventBus.getDefault().post(ctrEvent);
    }

    @Override
    public void onClickNextButton() {
        MediaControlEvent ctrEvent = new MediaControlEvent(MediaControlEvent.ACTION_NEXT);
        EventBus.getDefault().post(ctrEvent);
    }

    @Override
    public void onClickPrevButton() {
        MediaControlEvent ctrEvent = new MediaControlEvent(MediaControlEvent.ACTION_BACK);
        EventBus.getDefault().post(ctrEvent);
    }

    /**
     * Dispatches on view id because setBottomPlayerView registers this one listener on the whole
     * bar and its three buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutPlayer:
                Intent intent = new Intent(mContext, DetailActivity.class);
                // mPlayer is null until the service has connected; the screen then opens with no
                // track.
                intent.putExtra("INTENT_PARAM_TRACK", mPlayer == null ? null : mPlayer.getCurrentTrack());
                mContext.startActivity(intent);
                break;
            case R.id.playerPlayPause:
                onClickPlayPauseButton();
                break;
            case R.id.playerNext:
                onClickNextButton();
                break;
            case R.id.playerPrev:
                onClickPrevButton();
                break;
        }
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, so views can be updated directly; the four
     * playback actions map to player states, while ACTION_CHANGE_TRACK changes the shown track
     * info instead of the state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaMessageEvent(MediaServiceEvent msgEvent) {
        switch (msgEvent.getAction()) {
            case MediaServiceEvent.ACTION_START:
                bottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_PLAYING);
                break;
            case MediaServiceEvent.ACTION_STOP:
                bottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_STOP);
                break;
            case MediaServiceEvent.ACTION_PAUSE:
                bottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_PAUSING);
                break;
            case MediaServiceEvent.ACTION_BUFFER:
                bottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_BUFFERING);
                break;
            case MediaServiceEvent.ACTION_CHANGE_TRACK:
                bottomPlayerView.showBottomPlayerInfo(msgEvent.getTrack());
                break;
        }
    }

    /**
     * Requests can be cancelled, which yields an empty grantResults, so the length check comes
     * first and a cancel is treated as a denial. A denial also stops the spinner that onRefresh
     * started.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_READ_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new LoadLocalMusicAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Toast.makeText(mContext, R.string.msg_no_permission, Toast.LENGTH_LONG).show();
                localMusicView.getSwipeRefreshLayout().setRefreshing(false);
            }
        }
    }

    /**
     * A pull to refresh goes through the full permission check again before reloading.
     */
    @Override
    public void onRefresh() {
        loadLocalMusic();
    }


    @Override
    public void showPlayingTrack() {

    }

    /**
     * Called after the bar layout exists, because the three buttons are looked up inside
     * getLayoutPlayer's view.
     */
    @Override
    public void setBottomPlayerView(BottomPlayerView bottomPlayerView) {
        this.bottomPlayerView = bottomPlayerView;
        View layoutPlayer = this.bottomPlayerView.getLayoutPlayer();

        View playPauseButton = layoutPlayer.findViewById(R.id.playerPlayPause);
        View nextButton = layoutPlayer.findViewById(R.id.playerNext);
        View prevButton = layoutPlayer.findViewById(R.id.playerPrev);

        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        layoutPlayer.setOnClickListener(this);
    }

    /**
     * Attaches a vertical, non-reversed layout manager and the adapter built in the constructor,
     * so a later refreshData shows up in this list.
     */
    @Override
    public void setLocalMusicView(@NonNull LocalMusicView localMusicView) {
        this.localMusicView = localMusicView;
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        localMusicView.getRvMusic().setLayoutManager(layoutManager);
        localMusicView.getRvMusic().setAdapter(musicRvAdapter);

        localMusicView.getSwipeRefreshLayout().setOnRefreshListener(this);
    }

    private void addNowPlaying(Track track) {
        List<Track> trackList = new ArrayList<>(1);
        trackList.add(track);

        MediaPlayEvent mpe = new MediaPlayEvent(1, trackList);
        EventBus.getDefault().post(mpe);
    }

    /**
     * Must follow the constructor's bindService; without it the service connection stays bound to
     * the dead context.
     */
    @Override
    public void onDestroy() {
        mContext.unbindService(mServiceConnection);
    }

    /**
     * Inner non-static class, so it reaches localService, musicRvAdapter and localMusicView
     * through the presenter instance.
     */
    private class LoadLocalMusicAsyncTask extends AsyncTask<Void, Void, List<Track>> {

        @Override
        protected List<Track> doInBackground(Void... params) {
            // Runs off the main thread; the MediaStore TITLE column name is handed to LocalService
            // as the ordering argument for the query.
            return localService.getAllLocalTrack(MediaStore.Audio.AudioColumns.TITLE);
        }

        @Override
        protected void onPostExecute(List<Track> list) {
            // onPostExecute runs on the main thread, so the adapter and spinner can be touched
            // directly.
            musicRvAdapter.refreshData(list, true);
            localMusicView.getSwipeRefreshLayout().setRefreshing(false);
        }
    }


}

/*
 * Runs the favorites screen: it loads the saved favorite tracks from the local database on a
 * background thread into a MusicRvAdapter, and it handles row taps, the per-track option pane and
 * the bottom player controls. The constructor binds to MediaPlayerService, and onDestroy unbinds
 * it; once connected, the bottom player shows the service's current track. Playback commands and
 * new play lists go out as EventBus events, not as calls on the service, and player state comes
 * back through onMediaMessageEvent. mOptionTrack is the state shared between opening the option
 * pane and acting on its entries. setTrackFavoriteView and setMusicWithOptionView must run before
 * rows can be loaded or their option pane opened.
 */
package com.bradebex.musiclover.presenter.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.activity.DetailActivity;
import com.bradebex.musiclover.adapter.MusicRvAdapter;
import com.bradebex.musiclover.dao.MusicService;
import com.bradebex.musiclover.dao.SQLiteManager;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.media.LocalBinder;
import com.bradebex.musiclover.media.MediaControlEvent;
import com.bradebex.musiclover.media.MediaPlayEvent;
import com.bradebex.musiclover.media.MediaPlayerService;
import com.bradebex.musiclover.media.MediaServiceEvent;
import com.bradebex.musiclover.presenter.BottomPlayerPresenter;
import com.bradebex.musiclover.presenter.FavoritePresenter;
import com.bradebex.musiclover.service.SoundCloud;
import com.bradebex.musiclover.util.AppConst;
import com.bradebex.musiclover.util.LuzUtil;
import com.bradebex.musiclover.util.SoundCloudUtil;
import com.bradebex.musiclover.view.BottomPlayerView;
import com.bradebex.musiclover.view.MusicWithOptionView;
import com.bradebex.musiclover.view.TrackFavoriteView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FavoritePresenterImpl implements FavoritePresenter, BottomPlayerPresenter, MusicRvAdapter.MusicRowEventListener, View.OnClickListener {

    /**
     * Favorites store built on the writable SQLite database in the constructor; read by the load
     * task and written by the remove option.
     */
    private MusicService musicService;
    private TrackFavoriteView trackFavoriteView;
    private BottomPlayerView bottomPlayerView;
    private MusicWithOptionView musicWithOptionView;
    private MusicRvAdapter musicRvAdapter;
    private Context mContext;
    private Activity mActivity;
    private MediaPlayerService mPlayer;
    /**
     * Set true when the service connects and false if it disconnects.
     */
    private boolean mServiceBound = false;
    /**
     * Track whose option pane is open: set by onMoreClick, read by the three option entries in
     * onClick, and cleared only after a successful removal.
     */
    private Track mOptionTrack;
    /**
     * Defines callbacks for service binding,
     * passed to bindService()
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to the player service, cast the IBinder
            // and get the player instance
            LocalBinder binder = (LocalBinder) service;
            // mPlayer stays null until this callback runs, so code reading it before the bind
            // completes has to check for null, as the layoutPlayer click does.
            mPlayer = binder.getService();
            mServiceBound = true;

            // The view may not be attached yet and the service may have no track loaded; in either
            // case the bar keeps what it shows until a MediaServiceEvent arrives.
            if (bottomPlayerView != null && mPlayer.getCurrentTrack() != null) {
                bottomPlayerView.showBottomPlayerInfo(mPlayer.getCurrentTrack());
                bottomPlayerView.showBottomPlayerState(mPlayer.getState());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mServiceBound = false;
        }
    };

    public FavoritePresenterImpl(Context context, Activity activity) {
        this.mContext = context;
        this.mActivity = activity;

        // Get Data
        musicService = MusicService.getInstance(SQLiteManager.getInstance(mContext.getApplicationContext()).getWritableDatabase());

        //Binding to the service
        if (!mServiceBound) {
            // BIND_AUTO_CREATE starts the service if needed, but the connection callback comes
            // later, so mPlayer is still null when the constructor returns.
            mContext.bindService(new Intent(mContext, MediaPlayerService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void setTrackFavoriteView(TrackFavoriteView trackFavoriteView) {
        this.trackFavoriteView = trackFavoriteView;
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

        // Set up Adapter
        musicRvAdapter = new MusicRvAdapter(mContext, mActivity, false, true);
        musicRvAdapter.setFavorite(true);
        // The adapter reaches the view before the listener is set and before loading starts, so
        // the async result always has an adapter to fill.
        this.trackFavoriteView.initRvTrackFavorite(musicRvAdapter, layoutManager);
        musicRvAdapter.setRowListener(this);
        loadFavoriteTracks();
    }

    @Override
    public void loadFavoriteTracks() {
        // THREAD_POOL_EXECUTOR runs the read in parallel, not queued behind other AsyncTasks on
        // the default serial executor.
        new LoadTrackAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        // Pairs with the bind in the constructor.
        mContext.unbindService(mServiceConnection);
    }

    @Override
    public void showPlayingTrack() {

    }

    @Override
    public void setMusicWithOptionView(MusicWithOptionView musicWithOptionView) {
        this.musicWithOptionView = musicWithOptionView;
        // On this screen the pane's favorite entry is relabelled as remove with a grey icon, and
        // its click removes the track in onClick.
        this.musicWithOptionView.setOptionFavoriteText(mContext.getResources().getString(R.string.lbl_menu_remove_favorite));
        this.musicWithOptionView.setOptionFavoriteImage(R.drawable.ic_favorite_grey);

        View optionViewPane = this.musicWithOptionView.getOptionViewPane();
        View addFavoriteView = optionViewPane.findViewById(R.id.viewAddFavorite);
        View addPlaylistView = optionViewPane.findViewById(R.id.viewAddPlaylist);
        View shareView = optionViewPane.findViewById(R.id.viewShare);
        // Each entry is wired only if the pane layout contains it, so a layout without one of them
        // does not throw.
        if (addFavoriteView != null)
            addFavoriteView.setOnClickListener(this);
        if (addPlaylistView != null)
            addPlaylistView.setOnClickListener(this);
        if (shareView != null)
            shareView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewAddFavorite:
                musicWithOptionView.hideOptionView();
                // A second tap while the pane slides out finds the track already removed.
                if (mOptionTrack != null && musicService.removeFavoriteTrack(mOptionTrack.getId())) {
                    // The row leaves the list only when the database delete reports success;
                    // otherwise the row and mOptionTrack stay as they are.
                    musicRvAdapter.removeData(mOptionTrack);
                    mOptionTrack = null;
                }
                break;
            case R.id.viewAddPlaylist:
                musicWithOptionView.hideOptionView();
                // Uses whatever track onMoreClick stored; this entry and share leave mOptionTrack
                // set.
                MusicRvAdapter.showAdd2PlaylistDialog(mContext, mOptionTrack);
                break;
            case R.id.viewShare:
                musicWithOptionView.hideOptionView();
                shareTrack(mOptionTrack);
                break;
            case R.id.layoutPlayer:
                Intent intent = new Intent(mContext, DetailActivity.class);
                // Sends a null extra when the service is not yet bound, because mPlayer is still
                // null.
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
            default:
                break;
        }
    }

    @Override
    public void setBottomPlayerView(BottomPlayerView bottomPlayerView) {
        this.bottomPlayerView = bottomPlayerView;
        // Unlike the option pane, no null checks: the player layout must contain all three
        // buttons.
        View playerLayout = bottomPlayerView.getLayoutPlayer();
        View playPauseView = playerLayout.findViewById(R.id.playerPlayPause);
        View nextView = playerLayout.findViewById(R.id.playerNext);
        View prevView = playerLayout.findViewById(R.id.playerPrev);
        playPauseView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        prevView.setOnClickListener(this);
        // The whole bar listens too, so a tap outside the three buttons reaches the layoutPlayer
        // case and opens DetailActivity.
        playerLayout.setOnClickListener(this);
    }

    @Override
    public void onMoreClick(int position, Track track) {
        mOptionTrack = track;
        musicWithOptionView.showOptionView(mOptionTrack);
    }

    @Override
    public void onRowClick(int position, Track track) {
        // Add Playing
        addFirstPlaying(track);
    }

    @Override
    public void onAddClick(int position, Track track) {
        addNowPlaying(track);
    }

    @Override
    public void onClickPrevButton() {
        // The three control buttons never touch mPlayer directly; they post an event for the
        // player side to handle, so they do not depend on the bind having completed.
        MediaControlEvent controlEvent = new MediaControlEvent(MediaControlEvent.ACTION_BACK);
        EventBus.getDefault().post(controlEvent);
    }

    @Override
    public void onClickPlayPauseButton() {
        MediaControlEvent controlEvent = new MediaControlEvent(MediaControlEvent.ACTION_PLAYPAUSE);
        EventBus.getDefault().post(controlEvent);
    }

    @Override
    public void onClickNextButton() {
        MediaControlEvent controlEvent = new MediaControlEvent(MediaControlEvent.ACTION_NEXT);
        EventBus.getDefault().post(controlEvent);
    }

    // Maps service actions to bottom player states
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaMessageEvent(MediaServiceEvent event) {
        switch (event.getAction()) {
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
                bottomPlayerView.showBottomPlayerInfo(event.getTrack());
                break;
            default:
                break;
        }
    }

    /**
     * Tracks read back from the database have no permalink, so it is read from /tracks/{id}
     * first, as MusicRvAdapter fills id-only rows.
     */
    private void shareTrack(final Track track) {
        // A track that already has a permalink is shared at once with no network call.
        if (!LuzUtil.isNullOrEmpty(track.getPermalinkUrl())) {
            LuzUtil.shareTrack(mContext, track);
            return;
        }
        // The client id comes from remote config; on success the permalink is written into the
        // passed track object, so sharing the same object again skips the request.
        SoundCloud.getService().getTrackFullInfo(
                FirebaseRemoteConfig.getInstance().getString(AppConst.CONFIG_NEW_CLIENT_ID),
                track.getId(), new Callback<Track>() {
                    @Override
                    public void success(Track trackDetail, Response response) {
                        track.setPermalinkUrl(trackDetail.getPermalinkUrl());
                        LuzUtil.shareTrack(mContext, track);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the error goes to SoundCloudUtil with the activity, and
                        // nothing is shared.
                        SoundCloudUtil.onError(error, mActivity);
                    }
                });
    }

    private void addFirstPlaying(Track track) {
        List<Track> trackList = new ArrayList<>(1);
        trackList.add(track);
        // The same event shape as addNowPlaying, a one-element list, with a different first
        // argument.
        MediaPlayEvent playEvent = new MediaPlayEvent(2, trackList);
        EventBus.getDefault().post(playEvent);
    }

    private void addNowPlaying(Track track) {
        List<Track> trackList = new ArrayList<>(1);
        trackList.add(track);
        MediaPlayEvent playEvent = new MediaPlayEvent(1, trackList);
        EventBus.getDefault().post(playEvent);

        // Centred short toast confirming the add; the row-tap path shows none.
        Toast toast = Toast.makeText(mContext, R.string.msg_added_now_playing, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private class LoadTrackAsyncTask extends AsyncTask<Void, Void, List<Track>> {

        @Override
        protected List<Track> doInBackground(Void... voids) {
            // Runs off the main thread; the arguments 0 and 100 are fixed, so the screen shows one
            // batch with no paging.
            return musicService.getFavoriteTrack(0, 100);
        }

        @Override
        protected void onPostExecute(List<Track> tracks) {
            // Runs on the main thread; the adapter's data is refreshed with the result, and an
            // empty result shows the empty-list message instead.
            musicRvAdapter.refreshData(tracks, true);
            trackFavoriteView.showEmptyMessage(tracks.size() > 0 ? false : true);
        }
    }
}

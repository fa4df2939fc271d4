/*
 * Presents a paged list of SoundCloud chart tracks (top or hot, by genre), together with a row
 * option pane and a bottom mini player bound to MediaPlayerService. Scrolling near the end of the
 * list, initData and refreshData all go through appendMusic, which picks the chart endpoint; its
 * Retrofit callbacks append tracks to the shared adapter and advance mOffset. Playback commands go
 * out as MediaPlayEvent and MediaControlEvent on the default EventBus. Player state comes back
 * through onMediaMessageEvent, but only between registerMediaEvent and unregisterMediaEvent.
 * setMusicWithOptionView, setMusicType and setGenre must run before initView or initData, because
 * those methods use the view and the paging fields without checks.
 */
package com.bradebex.musiclover.presenter.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.activity.DetailActivity;
import com.bradebex.musiclover.activity.MainActivity;
import com.bradebex.musiclover.adapter.MusicRvAdapter;
import com.bradebex.musiclover.dao.MusicService;
import com.bradebex.musiclover.dao.SQLiteManager;
import com.bradebex.musiclover.entity.Chart;
import com.bradebex.musiclover.entity.ChartItem;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.media.LocalBinder;
import com.bradebex.musiclover.media.MediaControlEvent;
import com.bradebex.musiclover.media.MediaPlayEvent;
import com.bradebex.musiclover.media.MediaPlayerService;
import com.bradebex.musiclover.media.MediaServiceEvent;
import com.bradebex.musiclover.presenter.BottomPlayerPresenter;
import com.bradebex.musiclover.presenter.MusicWithOptionPresenter;
import com.bradebex.musiclover.scentity.ScTrack;
import com.bradebex.musiclover.service.SCServiceV2;
import com.bradebex.musiclover.service.SoundCloud;
import com.bradebex.musiclover.util.AppConfig;
import com.bradebex.musiclover.util.AppConst;
import com.bradebex.musiclover.util.LuzUtil;
import com.bradebex.musiclover.util.SoundCloudUtil;
import com.bradebex.musiclover.view.BottomPlayerView;
import com.bradebex.musiclover.view.MusicWithOptionView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Serves as the list presenter, the click handler for both panes, the bottom player presenter and
 * the adapter's row listener, so a single instance receives every UI callback of the screen.
 */
public class MusicWithOptionPresenterImpl implements MusicWithOptionPresenter, View.OnClickListener,
        BottomPlayerPresenter, MusicRvAdapter.MusicRowEventListener {

    /**
     * The most-used methods call this view without null checks, so setMusicWithOptionView has to
     * come first.
     */
    private MusicWithOptionView mMusicWithOptionView;
    private MusicRvAdapter mMusicRvAdapter;
    private Context mContext;
    private Activity mActivity;
    /**
     * This stays null when the database fails to open in the constructor; the favorite action
     * checks for that.
     */
    private MusicService musicService;
    private SCServiceV2 scServiceV2;
    private LinearLayoutManager mLayoutManager;

    /**
     * Set to true only by the scroll listener and cleared by both chart callbacks, so a fast
     * scroll cannot start a second page request while one is in flight.
     */
    private boolean mIsLoading = false;
    private int mMusicType;
    private String mGenre;
    /**
     * Index of the next page to request. It grows by the number of tracks actually received, not
     * by mLimit: with a limit of 20 and 18 tracks returned, it moves from 0 to 18.
     */
    private int mOffset = 0;
    private int mLimit = AppConfig.CONFIG_HOME_ITEM_REQUEST;

    /**
     * Snapshot of the layout manager taken on each downward scroll and used only for the
     * end-of-list test.
     */
    private int mPastVisibleItems, mVisibleItemCount, mTotalItemCount;
    /**
     * Holds the track whose option pane is open; onMoreClick sets it and every option action in
     * onClick reads it.
     */
    private Track mOptionTrack;

    private SharedPreferences mSharedPref;
    private FirebaseRemoteConfig mRemoteConfig;

    // Bottom player
    private BottomPlayerView mBottomPlayerView;
    /**
     * Stays null until onServiceConnected runs, so callers check it before use.
     */
    private MediaPlayerService mPlayer;
    private boolean mServiceBound = false;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The cast holds only while the service is in-process and returns a LocalBinder from
            // onBind.
            LocalBinder binder = (LocalBinder) service;
            mPlayer = binder.getService();
            mServiceBound = true;

            // Show current playing media info and state
            if (mBottomPlayerView != null && mPlayer.getCurrentTrack() != null) {
                mBottomPlayerView.showBottomPlayerInfo(mPlayer.getCurrentTrack());
                mBottomPlayerView.showBottomPlayerState(mPlayer.getState());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServiceBound = false;
        }
    };

    public MusicWithOptionPresenterImpl(Context context, Activity activity) {
        this.mContext = context;
        this.mActivity = activity;

        mSharedPref = mContext.getSharedPreferences("com.bradebex.musiclover.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        scServiceV2 = SoundCloud.getServiceV2();

        // The last flag is true for every host activity except MainActivity.
        mMusicRvAdapter = new MusicRvAdapter(mContext, mActivity, false, !(mActivity instanceof MainActivity));
        mMusicRvAdapter.setRowListener(this);

        // A database failure is swallowed so the list still works; only the favorite action loses
        // its storage.
        try {
            SQLiteDatabase db = SQLiteManager.getInstance(context.getApplicationContext()).getWritableDatabase();
            musicService = MusicService.getInstance(db);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Bind to service
        if (!mServiceBound) {
            Intent playerIntent = new Intent(mContext, MediaPlayerService.class);
            mContext.bindService(playerIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void initView() {
        mMusicWithOptionView.hideOptionView();

        // Init music recycler view
        mLayoutManager = new LinearLayoutManager(mContext);
        // The layout manager is kept in a field because the scroll listener reads its counts.
        mMusicWithOptionView.getRvMusic().setLayoutManager(mLayoutManager);
        mMusicWithOptionView.getRvMusic().setAdapter(mMusicRvAdapter);

        mMusicWithOptionView.getRvMusic().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls and layout passes with dy of 0 never trigger paging.
                if(dy > 0)
                {
                    mVisibleItemCount = mLayoutManager.getChildCount();
                    mTotalItemCount = mLayoutManager.getItemCount();
                    mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (!mIsLoading) {
                        // This triggers once the last item is visible. For example, with 5
                        // children visible, the first visible item at 15 and 20 items in total, 5
                        // + 15 >= 20 requests the page at mOffset.
                        if ((mVisibleItemCount + mPastVisibleItems) >= mTotalItemCount) {

                            mIsLoading = true;
                            mMusicWithOptionView.showProgress();
                            appendMusic(mMusicType, mGenre, mOffset, mLimit);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        // The adapter is not cleared here, so this method suits the first load; refreshData is the
        // path that empties the list.
        mOffset = 0;
        mMusicWithOptionView.showProgress();
        appendMusic(mMusicType, mGenre, mOffset, mLimit);
    }

    @Override
    public void refreshData() {
        mOffset = 0;
        mMusicWithOptionView.showProgress();
        // The adapter is emptied before the request goes out, so the reloaded first page does not
        // append after the old rows.
        mMusicRvAdapter.refreshData(new ArrayList<Track>(), false);
        appendMusic(mMusicType, mGenre, mOffset, mLimit);
    }

    @Override
    public void onRefresh() {
        // The refresh gesture takes the same path as refreshData.
        refreshData();
    }

    @Override
    public void onRowClick(int position, Track track) {
        if (mBottomPlayerView != null) {
            mBottomPlayerView.showBottomPlayerInfo(track);
            // Shows the tapped track and the buffering state at once, before the player reports
            // back through EventBus.
            mBottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_BUFFERING);
        }
        // Starting playback is left to whatever handles the posted event; this presenter only
        // updates the bottom view optimistically.
        addFirstPlaying(track);
    }

    @Override
    public void onAddClick(int position, Track track) {
        addNowPlaying(track);
        // The option pane reuses this method with position -1, so the toast appears for both the
        // row button and the pane action.
        Toast toast = Toast.makeText(mContext, R.string.msg_added_now_playing, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    @Override
    public void onMoreClick(int position, Track track) {
        // The track is stored because the pane's click handlers get only a View and need it to
        // know which track to act on.
        mOptionTrack = track;
        mMusicWithOptionView.showOptionView(track);
    }

    private void appendTopMusic(String genre, int offset, int limit) {
        // The client id is read from remote config on every request, so a fetched update applies
        // from the next page.
        scServiceV2.getTopMusicByGenre(mRemoteConfig.getString("new_soundcloud_client_id"), genre, offset, limit, new Callback<Chart>() {
            @Override
            public void success(Chart chart, Response response) {
                // A page asked for before refreshData restarted the list at offset 0 is dropped.
                if (offset != mOffset) return;
                // Each chart item is reduced to its track before the adapter sees it.
                ArrayList<Track> tracks = new ArrayList<>();
                for (ChartItem item : chart.getChartItems()) {
                    tracks.add(item.getTrack());
                }

                // An empty page leaves mOffset unchanged, so the next end-of-list scroll asks for
                // the same offset again.
                mOffset += tracks.size();
                mMusicRvAdapter.appendData(tracks);
                mMusicWithOptionView.hideProgress();
                mIsLoading = false;
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure mOffset is not advanced, so the next end-of-list scroll retries the
                // same page.
                mMusicWithOptionView.hideProgress();
                mIsLoading = false;
                SoundCloudUtil.onError(error, mActivity);
            }
        });
    }

    private void appendHotMusic(String genre, int offset, int limit) {
        // Follows the same paging and stale-response flow as appendTopMusic, but against the hot
        // chart endpoint.
        scServiceV2.getHotMusicByGenre(mRemoteConfig.getString("new_soundcloud_client_id"), genre, offset, limit, new Callback<Chart>() {
            @Override
            public void success(Chart chart, Response response) {
                // A response whose captured offset no longer matches mOffset belongs to a list
                // that has since been reset, so it is dropped.
                if (offset != mOffset) return;
                ArrayList<Track> tracks = new ArrayList<>();
                for (ChartItem item : chart.getChartItems()) {
                    tracks.add(item.getTrack());
                }

                mOffset += tracks.size();
                mMusicRvAdapter.appendData(tracks);
                mMusicWithOptionView.hideProgress();
                mIsLoading = false;
            }

            @Override
            public void failure(RetrofitError error) {
                mMusicWithOptionView.hideProgress();
                mIsLoading = false;
                SoundCloudUtil.onError(error, mActivity);
            }
        });
    }

    private void appendMusic(int musicType, String genre, int offset, int limit) {
        // Any other type sends no request, so the progress indicator and mIsLoading stay as their
        // callers set them.
        switch (musicType) {
            case AppConst.TYPE_TOP_MUSIC:
                appendTopMusic(genre, offset, limit);
                break;
            case AppConst.TYPE_HOT_MUSIC:
                appendHotMusic(genre, offset, limit);
                break;
        }
    }

    /**
     * Runs on the main thread because it touches views. Events arrive only between
     * registerMediaEvent and unregisterMediaEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaMessageEvent(MediaServiceEvent event){
        // Playback-state actions change only the state display, while ACTION_CHANGE_TRACK changes
        // only the track info. Each branch checks for the bottom view, because events can arrive
        // before setBottomPlayerView.
        switch (event.getAction()) {
            case MediaServiceEvent.ACTION_START:
                if (mBottomPlayerView != null) {
                    mBottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_PLAYING);
                }
                break;
            case MediaServiceEvent.ACTION_STOP:
                if (mBottomPlayerView != null) {
                    mBottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_STOP);
                }
                break;
            case MediaServiceEvent.ACTION_PAUSE:
                if (mBottomPlayerView != null) {
                    mBottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_PAUSING);
                }
                break;
            case MediaServiceEvent.ACTION_BUFFER:
                if (mBottomPlayerView != null) {
                    mBottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_BUFFERING);
                }
                break;
            case MediaServiceEvent.ACTION_CHANGE_TRACK:
                if (mBottomPlayerView != null) {
                    mBottomPlayerView.showBottomPlayerInfo(event.getTrack());
                }
                break;
        }
    }

    @Override
    public void onClickPlayPauseButton() {
        // Playback commands go over the default EventBus, so none of these buttons needs the bound
        // mPlayer reference.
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

    @Override
    public void setMusicWithOptionView(MusicWithOptionView musicWithOptionView) {
        mMusicWithOptionView = musicWithOptionView;
        // The option pane's listeners are wired here, once per view assignment.
        setOptionViewEventListener(mMusicWithOptionView.getOptionViewPane());
    }

    @Override
    public void setBottomPlayerView(BottomPlayerView bottomPlayerView) {
        mBottomPlayerView = bottomPlayerView;

        // Init bottom player
        View viewBottomPlayerPane = mBottomPlayerView.getLayoutPlayer();
        View playPauseView = viewBottomPlayerPane.findViewById(R.id.playerPlayPause);
        View nextView = viewBottomPlayerPane.findViewById(R.id.playerNext);
        View prevView = viewBottomPlayerPane.findViewById(R.id.playerPrev);

        // All three buttons and the pane itself route to onClick, where a tap on the pane opens
        // DetailActivity.
        playPauseView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        prevView.setOnClickListener(this);
        viewBottomPlayerPane.setOnClickListener(this);
    }

    private void setOptionViewEventListener(View viewPane) {
        View viewAddPlaying = viewPane.findViewById(R.id.viewAddPlaying);
        View viewAddFavorite = viewPane.findViewById(R.id.viewAddFavorite);
        View viewAddPlaylist = viewPane.findViewById(R.id.viewAddPlaylist);
        View viewShare = viewPane.findViewById(R.id.viewShare);

        // Each action is wired only if the layout contains it, so a layout may leave out any of
        // the four.
        if (viewAddPlaying != null) {
            viewAddPlaying.setOnClickListener(this);
        }
        if (viewAddFavorite != null) {
            viewAddFavorite.setOnClickListener(this);
        }
        if (viewAddPlaylist != null) {
            viewAddPlaylist.setOnClickListener(this);
        }
        if (viewShare != null) {
            viewShare.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Player event
            case R.id.layoutPlayer:
                Intent intent = new Intent(mContext, DetailActivity.class);
                // When the service is not yet connected, DetailActivity receives a null track.
                intent.putExtra("INTENT_PARAM_TRACK", mPlayer == null ? null : mPlayer.getCurrentTrack());

                // The timestamp defaults to 0, so on first use the elapsed time is large and the
                // ad path is taken. For example, with a 600000 ms interval and a check 120000 ms
                // ago, 120000 < 600000 and the activity opens directly. This class only reads the
                // preference and never writes it.
                long lastCheckShowAd = mSharedPref.getLong("PREF_LAST_CHECK_SHOW_AD", 0L);
                long adInterval = mRemoteConfig.getLong("new_ad_interval");

                if ((System.currentTimeMillis() - lastCheckShowAd) < adInterval) {
                    mContext.startActivity(intent);
                }
                else if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).showAdBeforeActivity(intent);
                }
                else {
                    mContext.startActivity(intent);
                }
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
            case R.id.viewAddPlaying:
                mMusicWithOptionView.hideOptionView();
                // Reuses the row's add path, including its toast; -1 marks a call that did not
                // come from a list position.
                onAddClick(-1, mOptionTrack);
                break;
            case R.id.viewAddFavorite:
                // Hide option view pane
                mMusicWithOptionView.hideOptionView();

                // Prepare track for save
                ScTrack scTrack = ScTrack.fromTrack(mOptionTrack);
                // Returning here skips the favorite save when the track cannot be converted; the
                // pane is already hidden.
                if (scTrack == null) {
                    return;
                }

                // Save favorite track to storage
                if (musicService != null && musicService.addFavoriteTrack(scTrack)) {
                    Toast.makeText(mContext, R.string.msg_added_favorite, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.viewAddPlaylist:
                // Hide option view pane
                mMusicWithOptionView.hideOptionView();

                // Show add to playlist dialog
                MusicRvAdapter.showAdd2PlaylistDialog(mContext, mOptionTrack);
                break;
            case R.id.viewShare:
                // Hide option view pane
                mMusicWithOptionView.hideOptionView();
                LuzUtil.shareTrack(mContext, mOptionTrack);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Check if option view pane is on
        if (mMusicWithOptionView.isShowingOptionView()) {
            mMusicWithOptionView.hideOptionView();
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the bound flag so that onRestoreInstanceState can restore it.
        outState.putBoolean("INSTANCE_STATE_KEY_SERVICE_STATUS", mServiceBound);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Without a saved bundle, the flag keeps its current value.
        if (savedInstanceState != null) {
            mServiceBound = savedInstanceState.getBoolean("INSTANCE_STATE_KEY_SERVICE_STATUS", false);
        }
    }

    @Override
    public void setMusicType(int musicType) {
        mMusicType = musicType;
    }

    @Override
    public void setGenre(String genre) {
        mGenre = genre;
    }

    @Override
    public void setLimit(int limit) {
        mLimit = limit;
    }

    @Override
    public void onDestroy() {
        // The constructor's bind stays registered before it connects and after a disconnect, so
        // it is always released here (the flag says only whether it is connected).
        mContext.unbindService(mServiceConnection);
    }

    // Bottom player
    @Override
    public void registerMediaEvent() {
        // greenrobot EventBus rejects a second register of the same subscriber, so each call must
        // be paired with unregisterMediaEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregisterMediaEvent() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Wraps the track in a one-element list and posts it with code 2; addNowPlaying differs only
     * in passing 1.
     */
    private void addFirstPlaying(Track track) {
        List<Track> tracks = new ArrayList<>(1);
        tracks.add(track);

        MediaPlayEvent event = new MediaPlayEvent(2, tracks);
        EventBus.getDefault().post(event);
    }

    private void addNowPlaying(Track track) {
        List<Track> tracks = new ArrayList<>(1);
        tracks.add(track);

        MediaPlayEvent event = new MediaPlayEvent(1, tracks);
        EventBus.getDefault().post(event);
    }

    @Override
    public void showPlayingTrack() {
        // This does nothing until the service connects. Once a track is playing, the bottom view
        // must already be set, because it is used without a check.
        if (mPlayer != null) {
            Track currentTrack = mPlayer.getCurrentTrack();
            if (currentTrack != null) {
                mBottomPlayerView.showBottomPlayerInfo(currentTrack);
                mBottomPlayerView.showBottomPlayerState(mPlayer.getState());
            }
        }
    }

    @Override
    public void unbindService() {
        // Clears the flag, but mPlayer keeps its last reference.
        mContext.unbindService(mServiceConnection);
        mServiceBound = false;
    }
}

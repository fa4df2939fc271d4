/*
 * Presents one playlist's detail screen: it feeds the playlist's tracks to a RecyclerView adapter
 * in pages, binds to MediaPlayerService to fill a bottom player bar, and turns row, header,
 * option-menu and player clicks into EventBus posts or database calls. mOffset, mLimit and
 * mIsLoading are shared by both scroll listeners and by playAllTracksOfPlaylist, so mOffset must
 * always equal the number of playlist tracks already handed to the adapter. setView must run
 * before loadPlaylistInfo, because loadPlaylistInfo uses the view right away. setSavedPlaylist
 * must run before setBottomPlayerView for the remove option to appear. The constructor's
 * bindService call is undone by unbindService.
 */
package com.bradebex.musiclover.presenter.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.activity.DetailActivity;
import com.bradebex.musiclover.adapter.MusicRvAdapter;
import com.bradebex.musiclover.dao.MusicService;
import com.bradebex.musiclover.dao.SQLiteManager;
import com.bradebex.musiclover.entity.Playlist;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.media.LocalBinder;
import com.bradebex.musiclover.media.MediaControlEvent;
import com.bradebex.musiclover.media.MediaPlayEvent;
import com.bradebex.musiclover.media.MediaPlayerService;
import com.bradebex.musiclover.media.MediaServiceEvent;
import com.bradebex.musiclover.presenter.BottomPlayerPresenter;
import com.bradebex.musiclover.presenter.PlaylistDetailPresenter;
import com.bradebex.musiclover.scentity.ScTrack;
import com.bradebex.musiclover.util.AppConfig;
import com.bradebex.musiclover.util.LuzUtil;
import com.bradebex.musiclover.view.BottomPlayerView;
import com.bradebex.musiclover.view.PlaylistDetailView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The presenter is its own listener for adapter row events and for every clickable view it wires
 * up, and onClick tells them apart by view id.
 */
public class PlaylistDetailPresenterImpl
        implements PlaylistDetailPresenter, BottomPlayerPresenter, MusicRvAdapter.MusicRowEventListener, View.OnClickListener{
    private String TAG = getClass().getSimpleName();
    private MusicService musicService;
    private Context mContext;
    private Activity mActivity;
    private PlaylistDetailView mPlaylistDetailView;
    private MusicRvAdapter mMusicRvAdapter;
    private Playlist mPlaylist;
    private Track mCurrentTrack;
    private BottomPlayerView mBottomPlayerView;
    private MediaPlayerService mPlayer;
    private LinearLayoutManager mLayoutManager;
    private boolean isSavedPlaylist = false;
    private boolean mIsLoading = false;
    /**
     * Index into playlist.getTracks() where the next page starts, which is also the count of
     * tracks already given to the adapter.
     */
    private int mOffset = 0;
    /**
     * -1 means the app bar's scroll range has not been measured yet; it is read once, on the first
     * offset change.
     */
    private int mScrollRange = -1;
    private int mVisibleItemCount;
    private int mTotalItemCount;
    private int mPastVisibleItems;
    /**
     * Page size for both the first load and each later page.
     */
    private int mLimit = AppConfig.CONFIG_DEFAULT_PLAYLIST_TRACK;

    private boolean mServiceBound = false;
    /**
     * bindService connects asynchronously, so mPlayer stays null and mServiceBound false until
     * onServiceConnected runs.
     */
    private ServiceConnection mServiceConnection= new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocalBinder binder = (LocalBinder) service;
            mPlayer = binder.getService();
            mServiceBound = true;

            // If the bottom bar was set before the connection, it is filled here; if it is set
            // afterwards, showPlayingTrack covers that case.
            if (mBottomPlayerView!=null && mPlayer.getCurrentTrack()!=null) {
                mBottomPlayerView.showBottomPlayerInfo(mPlayer.getCurrentTrack());
                mBottomPlayerView.showBottomPlayerState(mPlayer.getState());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mServiceBound = false;
        }
    };

    public PlaylistDetailPresenterImpl(final Context context, final Activity activity) {
        this.mContext = context;
        this.mActivity = activity;

        mMusicRvAdapter = new MusicRvAdapter(context, activity, false, true);
        mMusicRvAdapter.setRowListener(this);

        musicService = MusicService.getInstance(SQLiteManager
                .getInstance(context.getApplicationContext()).getWritableDatabase());

        // The field starts false, so the constructor always binds with BIND_AUTO_CREATE, which
        // creates the service if it is not running.
        if (!mServiceBound) {
            Intent mediaService = new Intent(this.mContext, MediaPlayerService.class);
            this.mContext.bindService(mediaService, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void loadPlaylistInfo(Playlist playlist) {
        mPlaylist = playlist;

        //Load header and title
        mPlaylistDetailView.displayPlaylistCover(playlist);

        //Load track list
        List<Track> tracks;
        // Example: with mLimit 20 and 50 tracks, only subList(0, 20) is shown and mOffset becomes
        // 20; with 12 tracks, all 12 are shown and mOffset becomes 12.
        if (playlist.getTracks().size() <= mLimit) {
            tracks = playlist.getTracks();
        } else {
            tracks = playlist.getTracks().subList(0, mLimit);
        }
        mOffset = tracks.size();
        mMusicRvAdapter.refreshData(tracks, true);
    }

    @Override
    public void setView(final PlaylistDetailView view) {
        this.mPlaylistDetailView = view;

        //set RecyclerView
        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        view.getRvMusic().setLayoutManager(mLayoutManager);
        view.getRvMusic().setNestedScrollingEnabled(false);
        view.getRvMusic().setAdapter(mMusicRvAdapter);
        // Nested scrolling is switched off above, so the surrounding NestedScrollView usually does
        // the scrolling; both this listener and the one below run the same paging steps.
        view.getRvMusic().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy > 0) can trigger a new page.
                if(dy <= 0) ; //dy > 0 -> scrolled down; dy < 0 -> scrolled up
                else {
                    mVisibleItemCount = mLayoutManager.getChildCount();
                    mTotalItemCount = mLayoutManager.getItemCount();
                    mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                    Log.d(TAG, mVisibleItemCount+", "+mTotalItemCount+", "+mPastVisibleItems);

                    // The end of the list is reached when the first visible position plus the
                    // visible count covers the total, e.g. 12 + 8 >= 20.
                    if (!mIsLoading && mVisibleItemCount + mPastVisibleItems >= mTotalItemCount) {
                        //Loading new page
                        int totalLeft = mPlaylist.getTrackCount() - mOffset;
                        if (totalLeft > 0) {
                            // The append runs synchronously, so mIsLoading is set and cleared
                            // within this one call; it only blocks re-entry during the append.
                            mIsLoading = true;
                            int limit = (mLimit<totalLeft) ? mLimit : totalLeft;

                            List<Track> tracks = mPlaylist.getTracks().subList(mOffset, mOffset + limit);
                            //add to list
                            mMusicRvAdapter.appendData(tracks);
                            mOffset += limit;
                            mIsLoading = false;
                        }
                    }
                }
            }
        });

        setOptionViewEventListener(view.getOptionViewPane());

        //Handle AppBarLayout layout, show action bar title when collapsed
        view.getAppBarLayout().addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // The range is cached after the first measurement, so a later change in header
                // height is not picked up.
                if (mScrollRange  == -1) {
                    mScrollRange  = appBarLayout.getTotalScrollRange();
                }
                int currentOffset = Math.abs(offset);
                // The bar counts as collapsed only when the absolute offset exactly equals the
                // full range; otherwise the title is replaced with a single space.
                if(mScrollRange == currentOffset) {
                    //Collapsed
                    String title = (mPlaylist==null) ? "" : mPlaylist.getTitle();
                    view.displayActionBarTitle(title);
                } else {
                    //Expanded, hide ActionBar title
                    view.displayActionBarTitle(" ");
                }
            }

        });

        //Set link to play all tracks
        view.getHeaderView().setOnClickListener(this);

        //Set load more when scroll down
        view.getScrollView().setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // if it can no longer scroll down, the bottom has been reached
                if (!ViewCompat.canScrollVertically(v, 1)) {
                    if(!mIsLoading) {
                        //Loading new page
                        int totalLeft = mPlaylist.getTrackCount() - mOffset;
                        if (totalLeft > 0) {
                            mIsLoading = true;
                            int limit = (mLimit<totalLeft) ? mLimit : totalLeft;

                            List<Track> tracks = mPlaylist.getTracks().subList(mOffset, mOffset + limit);
                            //add to list
                            mMusicRvAdapter.appendData(tracks);
                            mOffset += limit;
                            mIsLoading = false;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRowClick(int position, Track track) {
        // The tapped track is shown as buffering at once, before the service reports any state of
        // its own.
        if (mBottomPlayerView!=null) {
            mBottomPlayerView.showBottomPlayerInfo(track);
            mBottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_BUFFERING);
        }
        // Playback of the row is requested only through the EventBus post, not through mPlayer.
        addFirstPlaying(track);
    }

    @Override
    public void onAddClick(int position, Track track) {
        // The add request is posted first, and the centered toast is then shown whether or not
        // anything acts on the event.
        addNowPlaying(track);
        Toast toast =  Toast.makeText(mContext, R.string.msg_added_now_playing, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onMoreClick(int position, Track track) {
        // Kept for the option menu, which acts on the last track whose menu was opened.
        mCurrentTrack = track;
        // The option pane's clicks come back through onClick and act on the mCurrentTrack stored
        // above.
        mPlaylistDetailView.showOptionView(track);
    }

    /**
     * Delivered on the main thread, so the bottom bar can be updated directly; each service action
     * maps to one bar state, and a track change updates only the shown track info.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaMessageEvent(MediaServiceEvent event) {
        switch (event.getAction()) {
            case MediaServiceEvent.ACTION_START: {
                if (mBottomPlayerView != null) {
                    mBottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_PLAYING);
                }
                break;
            }
            case MediaServiceEvent.ACTION_STOP: {
                if (mBottomPlayerView != null) {
                    mBottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_STOP);
                }
                break;
            }
            case MediaServiceEvent.ACTION_PAUSE: {
                if (mBottomPlayerView != null) {
                    mBottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_PAUSING);
                }
                break;
            }
            case MediaServiceEvent.ACTION_BUFFER: {
                if (mBottomPlayerView != null) {
                    mBottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_BUFFERING);
                }
                break;
            }
            case MediaServiceEvent.ACTION_CHANGE_TRACK: {
                if (mBottomPlayerView != null) {
                    mBottomPlayerView.showBottomPlayerInfo(event.getTrack());
                }
                break;
            }
            // Actions not listed leave the bar unchanged.
            default:
                //do nothing;
        }
    }

    @Override
    public void onClickPlayPauseButton() {
        //Send event to music service
        MediaControlEvent e = new MediaControlEvent(MediaControlEvent.ACTION_PLAYPAUSE);
        // Playback controls are sent as EventBus posts instead of calls on mPlayer, so they do not
        // depend on the service being connected.
        EventBus.getDefault().post(e);

    }

    @Override
    public void onClickNextButton() {
        MediaControlEvent e = new MediaControlEvent(MediaControlEvent.ACTION_NEXT);
        EventBus.getDefault().post(e);

    }

    @Override
    public void onClickPrevButton() {
        MediaControlEvent e = new MediaControlEvent(MediaControlEvent.ACTION_BACK);
        EventBus.getDefault().post(e);

    }

    @Override
    public void onClick(View view) {
        // One listener covers the bottom player buttons, the player bar itself, the playlist
        // header and the four option-menu entries.
        switch (view.getId()) {
            case R.id.playerPlayPause: {
                onClickPlayPauseButton();
                break;
            }
            case R.id.playerNext: {
                onClickNextButton();
                break;
            }
            case R.id.playerPrev: {
                onClickPrevButton();
                break;
            }
            case R.id.layoutPlayer:{
                Intent intent = new Intent(mContext, DetailActivity.class);
                // The playing track; mPlayer is null until the service has connected.
                intent.putExtra("INTENT_PARAM_TRACK", mPlayer == null ? null : mPlayer.getCurrentTrack());
                mContext.startActivity(intent);
                break;
            }

            case R.id.layoutPlaylistHeader: {
                playAllTracksOfPlaylist();
                break;
            }

            /*Option menu*/
            case R.id.viewAddPlaying: {
                mPlaylistDetailView.hideOptionView();
                onAddClick(-1, mCurrentTrack);
                break;
            }
            case R.id.viewAddFavorite: {
                mPlaylistDetailView.hideOptionView();
                // If fromTrack returns null, the option pane is closed and nothing else happens;
                // the toast shows only when addFavoriteTrack reports success.
                ScTrack add = ScTrack.fromTrack(mCurrentTrack);
                if (add!=null) {
                    if (musicService.addFavoriteTrack(add) ) {
                        Toast.makeText(mContext, R.string.msg_added_favorite, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case R.id.viewAddPlaylist: {
                mPlaylistDetailView.hideOptionView();
                // For a saved playlist this entry removes the track after a confirmation, and for
                // any other playlist it opens the add-to-playlist dialog.
                if(isSavedPlaylist) {
                    showRemoveTrackFromPlaylist(mContext, mPlaylist.getLocalId(), mCurrentTrack);

                } else {
                    MusicRvAdapter.showAdd2PlaylistDialog(mContext, mCurrentTrack);
                }

                break;
            }
            case R.id.viewShare: {
                mPlaylistDetailView.hideOptionView();
                LuzUtil.shareTrack(mContext, mCurrentTrack);
                break;
            }
        }
    }

    private void playAllTracksOfPlaylist() {
        // Posts the tracks loaded into the adapter so far, then those not paged in yet. The copy
        // keeps later list changes out of the posted event.
        List<Track> tracks = new ArrayList<>();
        tracks.addAll(mMusicRvAdapter.getAllTracks());
        // Example: 50 tracks with mOffset 20 gives the adapter's 20 plus subList(20, 50), the
        // other 30; playback is requested from index 0.
        tracks.addAll(mPlaylist.getTracks().subList(mOffset, mPlaylist.getTracks().size()));
        MediaPlayEvent e = new MediaPlayEvent(0, tracks);
        EventBus.getDefault().post(e);
    }

    @Override
    public void showPlayingTrack() {
        // mBottomPlayerView is not null-checked, so setBottomPlayerView must have been called
        // before this.
        if (mPlayer != null) {
            Track track = mPlayer.getCurrentTrack();
            if(track!=null) {
                mBottomPlayerView.showBottomPlayerInfo(track);
                mBottomPlayerView.showBottomPlayerState(mPlayer.getState());
            }
        }
    }

    /**
     * Each option view is null-checked, so a pane that lacks one of them still gets the other
     * listeners.
     */
    private void setOptionViewEventListener(View viewPlaylistDialog) {
        View viewAddPlaying = viewPlaylistDialog.findViewById(R.id.viewAddPlaying);
        View viewAddFavorite = viewPlaylistDialog.findViewById(R.id.viewAddFavorite);
        View viewAddPlaylist = viewPlaylistDialog.findViewById(R.id.viewAddPlaylist);
        View viewShare = viewPlaylistDialog.findViewById(R.id.viewShare);
        if (viewAddPlaying!=null) {
            viewAddPlaying.setOnClickListener(this);
        }
        if (viewAddFavorite!=null) {
            viewAddFavorite.setOnClickListener(this);
        }
        if (viewAddPlaylist!=null) {
            viewAddPlaylist.setOnClickListener(this);
        }
        if (viewShare!=null) {
            viewShare.setOnClickListener(this);
        }
    }

    /**
     * Wraps the track in a one-element list and posts it with first argument 2; addNowPlaying
     * below differs only by passing 1.
     */
    private void addFirstPlaying(Track track) {
        List<Track> tracks = new ArrayList<>(1);
        tracks.add(track);
        MediaPlayEvent e = new MediaPlayEvent(2, tracks);
        EventBus.getDefault().post(e);
    }

    private void addNowPlaying(Track track) {
        List<Track> tracks = new ArrayList<>(1);
        tracks.add(track);
        MediaPlayEvent e = new MediaPlayEvent(1, tracks);
        EventBus.getDefault().post(e);
    }

    @Override
    public void setBottomPlayerView(BottomPlayerView bottomPlayer) {

        mBottomPlayerView = bottomPlayer;
        // Reads the flag at this moment, so setSavedPlaylist must already have been called.
        if (isSavedPlaylist) {
            mBottomPlayerView.setMenuOption2(R.drawable.ic_remove_circle_outline_grey, R.string.popup_remove_from_playlist);
        }

        View layoutPlayer = bottomPlayer.getLayoutPlayer();
        // These three views are not null-checked, so the player layout must contain all of them.
        View playerPlayPause = layoutPlayer.findViewById(R.id.playerPlayPause);
        View playerNext = layoutPlayer.findViewById(R.id.playerNext);
        View playerPrev = layoutPlayer.findViewById(R.id.playerPrev);

        playerPlayPause.setOnClickListener(this);
        playerNext.setOnClickListener(this);
        playerPrev.setOnClickListener(this);
        layoutPlayer.setOnClickListener(this);
    }

    @Override
    public void unbindService() {
        // An explicit unbind does not call onServiceDisconnected, so the flag is reset by hand
        // here.
        mContext.unbindService(mServiceConnection);
        mServiceBound = false;
    }

    @Override
    public void setSavedPlaylist(boolean isSavedPlaylist) {
        this.isSavedPlaylist = isSavedPlaylist;
    }

    /**
     * On confirmation, builds a TYPE_ONLINE ScTrack carrying only the track's id and duration,
     * removes it from the stored playlist, then drops the same track from the adapter.
     */
    private void showRemoveTrackFromPlaylist(Context context, final long playlistId, final Track track)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.popup_confirm_remove);
        builder.setMessage(R.string.popup_confirm_remove_content);
        builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ScTrack scTrack = new ScTrack();
                scTrack.setTrackType(ScTrack.TYPE_ONLINE);
                scTrack.setTrackId(track.getId());
                scTrack.setDuration(track.getDuration());

                musicService.removeTrackFromPlaylist(playlistId, scTrack);
                // The row is removed from the adapter right after the removeTrackFromPlaylist
                // call, whatever that call returned; mOffset is not changed.
                mMusicRvAdapter.removeData(track);
            }
        });

        builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing no only closes the dialog, leaving the database and the list unchanged.
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


}

/*
 * Searches SoundCloud playlists and lists them in a RecyclerView, opening a detail screen on a row
 * tap and offering play, save and share from an option pane. setView wires the layout manager, the
 * adapter, this object as scroll listener, the swipe-refresh listener and the option buttons, so
 * it must run before refreshData or any scrolling. Paging mirrors the track search: refreshData
 * restarts at offset 0, onScrolled appends further pages, mIsLoading and the captured keyword and
 * offset guard the appends, and mOffset grows by each page's size. Saving copies a playlist and
 * its tracks into the local database on an AsyncTask.
 */
package com.bradebex.musiclover.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.activity.PlaylistDetailActivity2;
import com.bradebex.musiclover.adapter.PlaylistRvAdapter;
import com.bradebex.musiclover.dao.MusicService;
import com.bradebex.musiclover.dao.SQLiteManager;
import com.bradebex.musiclover.entity.Playlist;
import com.bradebex.musiclover.entity.PlaylistSearchResult;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.media.MediaPlayEvent;
import com.bradebex.musiclover.presenter.SearchPlaylistPresenter;
import com.bradebex.musiclover.scentity.ScPlaylist;
import com.bradebex.musiclover.scentity.ScTrack;
import com.bradebex.musiclover.service.SCServiceV2;
import com.bradebex.musiclover.service.SoundCloud;
import com.bradebex.musiclover.util.AppConfig;
import com.bradebex.musiclover.util.LuzUtil;
import com.bradebex.musiclover.util.SoundCloudUtil;
import com.bradebex.musiclover.view.PlaylistWithOptionView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchPlaylistPresenterImpl extends RecyclerView.OnScrollListener
        implements SearchPlaylistPresenter,
        PlaylistRvAdapter.OnPlaylistRowListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private PlaylistWithOptionView mPlaylistWithOptionView;

    private Context mContext;

    private Activity mActivity;

    private FirebaseRemoteConfig mRemoteConfig;

    private LinearLayoutManager mLayoutManager;

    private int mVisibleItemCount;

    private int mTotalItemCount;

    private int mPastVisibleItems;

    /**
     * Holds the keyword of the latest refreshData; onRefresh and onScrolled reuse it, and page
     * callbacks compare against it to drop pages from an older search.
     */
    private String mKeyword = "";

    private SCServiceV2 soundCloudV2;

    /**
     * Stays true while a scroll-triggered page is pending, so further scroll events do not start
     * another request; refreshData does not change it.
     */
    private boolean mIsLoading = false;

    /**
     * Index of the next playlist result to request, reset to 0 by refreshData and advanced by the
     * size of each page received.
     */
    private int mOffset = 0;

    private int mLimit = AppConfig.CONFIG_DEFAULT_SEARCH_SIZE;

    private PlaylistRvAdapter mPlaylistRvAdapter;

    /**
     * Playlist whose option pane is open, set by onMoreClick and used by every option button in
     * onClick.
     */
    private Playlist mOptionPlaylist;

    private MusicService musicService;

    public SearchPlaylistPresenterImpl(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        soundCloudV2 = SoundCloud.getServiceV2();
        mPlaylistRvAdapter = new PlaylistRvAdapter(mContext);
        mPlaylistRvAdapter.setOnPlaylistRowListener(this);
        musicService = MusicService.getInstance(SQLiteManager.getInstance(mContext).getWritableDatabase());
    }

    @Override
    public void refreshData(String keyword) {
        mKeyword = keyword;
        mOffset = 0;
        mPlaylistWithOptionView.showProgress();
        // Clearing the list before the request keeps the previous keyword's playlists from showing
        // while the new search runs.
        mPlaylistRvAdapter.refreshData(new ArrayList<Playlist>(), true);
        soundCloudV2.searchPlaylist(mRemoteConfig.getString("new_soundcloud_client_id"),
                keyword, mOffset, mLimit, new Callback<PlaylistSearchResult>() {
            @Override
            public void success(PlaylistSearchResult playlists, Response response) {
                mPlaylistRvAdapter.refreshData(playlists.getPlaylists(), true);
                mPlaylistWithOptionView.hideProgress();
                // Starting from 0, a page of 20 playlists moves the offset to 20, where the next
                // scroll load continues.
                mOffset += playlists.getPlaylists().size();
            }

            @Override
            public void failure(RetrofitError error) {
                mPlaylistWithOptionView.hideProgress();
                // After a failure the list stays empty and mOffset stays 0; a swipe refresh reruns
                // the same keyword.
                SoundCloudUtil.onError(error, mActivity);
            }
        });
    }

    @Override
    public void onRowClick(Playlist playlist) {
        Intent intent = new Intent(mContext, PlaylistDetailActivity2.class);
        // The playlist goes in as an extra, so its type has to be one an Intent can carry; the
        // detail activity reads these two keys.
        intent.putExtra("INTENT_PARAM_PLAYLIST", playlist);
        intent.putExtra("INTENT_PARAM_TYPE", 0);
        mContext.startActivity(intent);
    }

    @Override
    public void onMoreClick(Playlist playlist) {
        mOptionPlaylist = playlist;
        // Opening the pane is skipped when no view has been attached yet, but the playlist is
        // still remembered.
        if (mPlaylistWithOptionView != null) {
            mPlaylistWithOptionView.showOptionView(playlist);
        }
    }

    @Override
    public void setView(PlaylistWithOptionView view) {
        this.mPlaylistWithOptionView = view;
        mLayoutManager = new LinearLayoutManager(mContext);
        mPlaylistWithOptionView.getRvPlaylist().setLayoutManager(mLayoutManager);
        mPlaylistWithOptionView.getRvPlaylist().setAdapter(mPlaylistRvAdapter);
        // This object is itself the scroll listener, so its onScrolled below drives paging.
        mPlaylistWithOptionView.getRvPlaylist().addOnScrollListener(this);
        mPlaylistWithOptionView.getSwipeRefreshLayout().setOnRefreshListener(this);
        View viewAddToQueue = mPlaylistWithOptionView.getOptionView().findViewById(R.id.viewAddPlaying);
        View viewAddToPlaylist = mPlaylistWithOptionView.getOptionView().findViewById(R.id.viewAddPlaylist);
        View viewShare = mPlaylistWithOptionView.getOptionView().findViewById(R.id.viewShare);
        // All three button ids must exist in the option layout, because the lookups are used here
        // without null checks.
        viewAddToQueue.setOnClickListener(this);
        viewAddToPlaylist.setOnClickListener(this);
        viewShare.setOnClickListener(this);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Forwards the state change to the RecyclerView's own onScrollStateChanged hook.
        recyclerView.onScrollStateChanged(newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Check if scrolling down or up
        if (dy <= 0) {
            return;
        }
        // For example, 8 attached rows with the first visible at 12 in a list of 20 give 8 + 12 >=
        // 20, so the next page is requested; at first position 11 the sum is 19 and nothing loads.
        mVisibleItemCount = mLayoutManager.getChildCount();
        mTotalItemCount = mLayoutManager.getItemCount();
        mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
        if (!mIsLoading) {
            if ((mVisibleItemCount + mPastVisibleItems) >= mTotalItemCount) {
                mIsLoading = true;
                mPlaylistWithOptionView.showProgress();
                // These captured values let success recognise a page requested before a refresh or
                // keyword change.
                final String keyword = mKeyword;
                final int offset = mOffset;
                soundCloudV2.searchPlaylist(mRemoteConfig.getString("new_soundcloud_client_id"), mKeyword,
                        mOffset, mLimit, new Callback<PlaylistSearchResult>() {
                    @Override
                    public void success(PlaylistSearchResult playlists, Response response) {
                        // A page of another keyword, or asked before refreshData restarted the
                        // list, belongs to an older search and is dropped.
                        if (!keyword.equals(mKeyword) || offset != mOffset) {
                            mIsLoading = false;
                            return;
                        }
                        // Pages are appended after the existing rows, and the offset advances by
                        // the count actually returned, so a short page of 5 at offset 20 moves it
                        // to 25.
                        mPlaylistRvAdapter.appendData(playlists.getPlaylists());
                        mPlaylistWithOptionView.hideProgress();
                        mOffset += playlists.getPlaylists().size();
                        mIsLoading = false;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mPlaylistWithOptionView.hideProgress();
                        // Only the flag is reset, so the next downward scroll requests the same
                        // offset again.
                        mIsLoading = false;
                        SoundCloudUtil.onError(error, mActivity);
                    }
                });
            }
        }
    }

    /**
     * Runs on a background thread through SaveOnlinePlaylistAsyncTask, because it writes the
     * playlist row and then one row per track.
     */
    private void saveOnlinePlaylist(Playlist playlist) {
        ScPlaylist scPlaylist = new ScPlaylist();
        scPlaylist.setArtworkURL(playlist.getArtworkURL());
        // e.g. a duration of 215000 gives 215 seconds. The tracks below carry no duration, so
        // addTrackToPlaylist does not count them again (id-only rows have none anyway).
        scPlaylist.setDurationSec((int) playlist.getDuration() / 1000);
        scPlaylist.setTitle(playlist.getTitle());
        scPlaylist.setCreatedAt(System.currentTimeMillis());
        scPlaylist.setPlaylistType(0);
        long id = musicService.createPlaylist(0, scPlaylist);
        // A negative id means no playlist row was created, so no tracks are added.
        if (id < 0) return;
        // Tracks are added in playlist order, each marked online and keeping only its id, title,
        // artwork and uploader.
        for (Track t : playlist.getTracks()) {
            ScTrack track = new ScTrack();
            track.setTrackType(ScTrack.TYPE_ONLINE);
            track.setArtworkUrl(t.getArtworkURL());
            // A track with no mini user is stored with an empty uploader name and id.
            track.setUserName(t.getMiniUser() == null ? "" : t.getMiniUser().getUserName());
            track.setUserId(t.getMiniUser() == null ? "" : t.getMiniUser().getId());
            track.setTitle(t.getTitle());
            track.setTrackId(t.getId());
            musicService.addTrackToPlaylist(id, track);
        }
    }

    private void playAllTracksOfPlaylist() {
        // Posts the whole track list of the option playlist as a single event on the default
        // EventBus.
        MediaPlayEvent event = new MediaPlayEvent(0, mOptionPlaylist.getTracks());
        EventBus.getDefault().post(event);
    }

    /**
     * Wraps saveOnlinePlaylist so the database writes stay off the UI thread; any exception is
     * printed and turned into a false result.
     */
    private class SaveOnlinePlaylistAsyncTask extends AsyncTask<Playlist, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Playlist... params) {
            try {
                saveOnlinePlaylist(params[0]);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            // The toast appears before the save starts, so it does not depend on whether the save
            // succeeds.
            Toast.makeText(mContext, R.string.msg_added_playlist, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Nothing to do
        }
    }

    @Override
    public void onRefresh() {
        refreshData(mKeyword);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewAddPlaying:
                mPlaylistWithOptionView.hideOptionView();
                playAllTracksOfPlaylist();
                break;
            case R.id.viewAddPlaylist:
                mPlaylistWithOptionView.hideOptionView();
                // The playlist is passed as a parameter at tap time, so a later onMoreClick cannot
                // change which one is saved. The thread-pool executor lets several saves run at
                // once instead of queuing one after another.
                new SaveOnlinePlaylistAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        mOptionPlaylist);
                break;
            case R.id.viewShare:
                mPlaylistWithOptionView.hideOptionView();
                // Shares the playlist's title together with its permalink.
                LuzUtil.share(mContext, mOptionPlaylist.getTitle(), mOptionPlaylist.getPermalinkUrl());
                break;
        }
    }

}

/*
 * Shows SoundCloud track search results in a RecyclerView and turns row and option-pane taps into
 * playback events, favorites, playlist dialogs and shares. setView must run before initView,
 * refreshData or any click, because all of them use the stored view. refreshData restarts a search
 * at offset 0, and the scroll listener that initView installs fetches further pages of mLimit
 * results, with mIsLoading blocking overlapping loads. Both paths advance mOffset by the size of
 * each page received. A "more" tap stores the track in mOptionTrack, and the option pane's click
 * handler later acts on that stored track.
 */
package com.bradebex.musiclover.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.adapter.MusicRvAdapter;
import com.bradebex.musiclover.dao.MusicService;
import com.bradebex.musiclover.dao.SQLiteManager;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.entity.TrackSearchResult;
import com.bradebex.musiclover.media.MediaPlayEvent;
import com.bradebex.musiclover.presenter.SearchMusicPresenter;
import com.bradebex.musiclover.scentity.ScTrack;
import com.bradebex.musiclover.service.SCServiceV2;
import com.bradebex.musiclover.service.SoundCloud;
import com.bradebex.musiclover.util.AppConfig;
import com.bradebex.musiclover.util.LuzUtil;
import com.bradebex.musiclover.util.SoundCloudUtil;
import com.bradebex.musiclover.view.MusicWithOptionView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchMusicPresenterImpl implements SearchMusicPresenter,
        View.OnClickListener,
        MusicRvAdapter.MusicRowEventListener{

    private MusicWithOptionView mMusicWithOptionView;

    private Context mContext;

    private Activity mActivity;

    private FirebaseRemoteConfig mRemoteConfig;

    private MusicRvAdapter mMusicRvAdapter;

    private LinearLayoutManager mLayoutManager;

    /**
     * Holds the layout manager's child count from the latest downward scroll; it is only read
     * inside onScrolled.
     */
    private int mVisibleItemCount;

    private int mTotalItemCount;

    private int mPastVisibleItems;

    /**
     * Holds the keyword of the latest refreshData. Paged loads and onRefresh reuse it, and page
     * callbacks compare against it to drop results from an older search.
     */
    private String mKeyword = "";

    private SCServiceV2 soundCloudV2;

    /**
     * Stays true while a scroll-triggered page load is pending, so further scroll events do not
     * start another load; refreshData leaves it untouched.
     */
    private boolean mIsLoading = false;

    /**
     * Index of the next search result to request: refreshData resets it to 0 and each received
     * page advances it by the page's actual size.
     */
    private int mOffset = 0;

    private int mLimit = AppConfig.CONFIG_DEFAULT_SEARCH_SIZE;

    /**
     * Track whose option pane is open; onMoreClick sets it and onClick acts on it.
     */
    private Track mOptionTrack;

    private MusicService musicService;

    public SearchMusicPresenterImpl(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        mMusicRvAdapter = new MusicRvAdapter(mContext, mActivity, false, false);
        mMusicRvAdapter.setRowListener(this);
        soundCloudV2 = SoundCloud.getServiceV2();
        // The writable database is opened once here, and onClick's favorite writes go through it.
        musicService = MusicService.getInstance(SQLiteManager.getInstance(context.getApplicationContext())
                .getWritableDatabase());
    }

    @Override
    public void initView() {
        // The option pane starts hidden; only onMoreClick shows it.
        mMusicWithOptionView.hideOptionView();
        mLayoutManager = new LinearLayoutManager(mContext);
        mMusicWithOptionView.getRvMusic().setLayoutManager(mLayoutManager);
        mMusicWithOptionView.getRvMusic().setAdapter(mMusicRvAdapter);
        mMusicWithOptionView.getRvMusic().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Check if scrolling down or up
                if (dy <= 0) {
                    return;
                }

                // For example, 10 attached rows with the first visible at position 40 in a list of
                // 50 give 10 + 40 >= 50, so a load starts; with the first visible at 39 the sum is
                // 49 and nothing happens.
                mVisibleItemCount = mLayoutManager.getChildCount();
                mTotalItemCount = mLayoutManager.getItemCount();
                mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                if (!mIsLoading) {
                    if ((mVisibleItemCount + mPastVisibleItems) >= mTotalItemCount) {
                        mIsLoading = true;
                        mMusicWithOptionView.showProgress();
                        // The keyword and offset are captured at request time so that success can
                        // tell whether the page still belongs to the current search.
                        final String keyword = mKeyword;
                        final int offset = mOffset;
                        soundCloudV2.searchTrack(mRemoteConfig.getString("new_soundcloud_client_id"),
                                mKeyword, mOffset, mLimit, new Callback<TrackSearchResult>() {
                            @Override
                            public void success(TrackSearchResult tracks, Response response) {
                                // A page of another keyword, or asked before refreshData restarted
                                // the list, belongs to an older search and is dropped.
                                if (!keyword.equals(mKeyword) || offset != mOffset) {
                                    mIsLoading = false;
                                    return;
                                }
                                // Pages are appended after the existing rows. Counting the
                                // returned tracks keeps the offset exact: a short page of 7 at
                                // offset 20 moves it to 27.
                                mMusicRvAdapter.appendData(tracks.getTracks());
                                mMusicWithOptionView.hideProgress();
                                mOffset += tracks.getTracks().size();
                                mIsLoading = false;
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                mMusicWithOptionView.hideProgress();
                                // Clearing the flag without changing mOffset lets the next
                                // downward scroll retry the same page.
                                mIsLoading = false;
                                SoundCloudUtil.onError(error, mActivity);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void refreshData(String keyword) {
        mKeyword = keyword;
        // Restarting at 0 also makes a pending page load that was captured at a later offset fail
        // its staleness check.
        mOffset = 0;
        mMusicWithOptionView.showProgress();
        // The list is emptied before the request, so old results are not shown while the new
        // search runs.
        mMusicRvAdapter.refreshData(new ArrayList<Track>(), false);
        soundCloudV2.searchTrack(mRemoteConfig.getString("new_soundcloud_client_id"),
                keyword, mOffset, mLimit, new Callback<TrackSearchResult>() {
            @Override
            public void success(TrackSearchResult tracks, Response response) {
                mMusicRvAdapter.refreshData(tracks.getTracks(), true);
                mMusicWithOptionView.hideProgress();
                // Starting from 0, a first page of 20 results leaves mOffset at 20, which is where
                // the next scroll load resumes.
                mOffset += tracks.getTracks().size();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the list stays empty and mOffset stays 0, so a swipe refresh through
                // onRefresh starts the search again.
                mMusicWithOptionView.hideProgress();
                SoundCloudUtil.onError(error, mActivity);
            }
        });
    }

    @Override
    public void onRowClick(int pos, Track track) {
        addFirstPlaying(track);
    }

    @Override
    public void onAddClick(int pos, Track track) {
        addNowPlaying(track);
        Toast toast = Toast.makeText(mContext, R.string.msg_added_now_playing, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0 ,0);
        toast.show();
    }

    @Override
    public void onMoreClick(int pos, Track track) {
        // The track is stored before the pane opens, because the pane's buttons only receive the
        // view, not the track.
        mOptionTrack = track;
        mMusicWithOptionView.showOptionView(track);
    }

    @Override
    public void onRefresh() {
        this.refreshData(mKeyword);
    }

    @Override
    public void setView(MusicWithOptionView view) {
        this.mMusicWithOptionView = view;
        // The option-pane buttons are wired once, each time a view is attached.
        setOptionViewEventListener(view.getOptionViewPane());
    }

    @Override
    public void onClick(View v) {
        ScTrack track;
        switch (v.getId()) {
            case R.id.viewAddPlaying:
                mMusicWithOptionView.hideOptionView();
                // -1 stands for "no row", since the tap comes from the option pane; onAddClick
                // does not read pos.
                onAddClick(-1, mOptionTrack);
                break;
            case R.id.viewAddFavorite:
                mMusicWithOptionView.hideOptionView();
                track = ScTrack.fromTrack(mOptionTrack);
                // When fromTrack yields null, nothing is stored and no toast appears.
                if (track == null) break;
                // The confirmation toast is shown only when addFavoriteTrack reports true.
                if (musicService.addFavoriteTrack(track)) {
                    Toast.makeText(mContext, R.string.msg_added_favorite, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.viewAddPlaylist:
                mMusicWithOptionView.hideOptionView();
                MusicRvAdapter.showAdd2PlaylistDialog(mContext, mOptionTrack);
                break;
            case R.id.viewShare:
                mMusicWithOptionView.hideOptionView();
                LuzUtil.shareTrack(mContext, mOptionTrack);
                break;
        }
    }

    /**
     * Wraps the single track in a one-element list and posts it on the default EventBus, so any
     * MediaPlayEvent subscriber receives it; it differs from addNowPlaying only in the first
     * constructor argument.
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

    private void setOptionViewEventListener(View optionViewPane) {
        View viewAddToQueue = optionViewPane.findViewById(R.id.viewAddPlaying);
        View viewAddToFav = optionViewPane.findViewById(R.id.viewAddFavorite);
        View viewAddToPlaylist = optionViewPane.findViewById(R.id.viewAddPlaylist);
        View viewShare = optionViewPane.findViewById(R.id.viewShare);

        // The null checks allow option layouts that lack some of these buttons; a missing button
        // is simply left unwired.
        if (viewAddToQueue != null) {
            viewAddToQueue.setOnClickListener(this);
        }
        if (viewAddToFav != null) {
            viewAddToFav.setOnClickListener(this);
        }
        if (viewAddToPlaylist != null) {
            viewAddToPlaylist.setOnClickListener(this);
        }
        if (viewShare != null) {
            viewShare.setOnClickListener(this);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells the caller that the back press closed the pane and was consumed.
        if (mMusicWithOptionView.isShowingOptionView()) {
            mMusicWithOptionView.hideOptionView();
            return true;
        }
        return false;
    }

}

/*
 * Runs the home screen header: it loads the top and hot SoundCloud charts into two list adapters,
 * sets up the genre shortcuts, and opens the detail screens behind an ad check. setHomeHeaderView
 * must be called before initTopList, initHotList or initGenreView, because each of those reads
 * views from mHomeHeaderView straight away. Each chart request's callback fills its adapter and
 * then sets a loaded flag, which the matching play-all click handler checks before posting a
 * MediaPlayEvent on the default EventBus. Every navigation path uses the same gate: it compares a
 * stored timestamp with a remote-config interval, and when the interval has passed inside
 * MainActivity, it hands the intent to MainActivity.showAdBeforeActivity instead of starting it.
 */
package com.bradebex.musiclover.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.activity.GenreActivity;
import com.bradebex.musiclover.activity.MainActivity;
import com.bradebex.musiclover.activity.MusicByGenreActivity;
import com.bradebex.musiclover.activity.MusicWithOptionActivity;
import com.bradebex.musiclover.adapter.HomeMusicRvAdapter;
import com.bradebex.musiclover.entity.Chart;
import com.bradebex.musiclover.entity.ChartItem;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.media.MediaPlayEvent;
import com.bradebex.musiclover.presenter.HomeHeaderPresenter;
import com.bradebex.musiclover.service.SCServiceV2;
import com.bradebex.musiclover.service.SoundCloud;
import com.bradebex.musiclover.util.AppConfig;
import com.bradebex.musiclover.util.AppConst;
import com.bradebex.musiclover.util.SoundCloudUtil;
import com.bradebex.musiclover.view.HomeHeaderView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Serves as the presenter, as the click listener for the genre label and images (sorted by view id
 * in onClick), and as the item listener for both chart adapters.
 */
public class HomeHeaderPresenterImpl implements HomeHeaderPresenter, View.OnClickListener, HomeMusicRvAdapter.HomeItemListener {

    /**
     * Kept next to mContext so that errors can be shown through SoundCloudUtil and the ad route
     * can be chosen by checking for MainActivity.
     */
    private Activity mActivity;
    private Context mContext;

    private HomeHeaderView mHomeHeaderView;

    /**
     * Only read here, for the key PREF_LAST_CHECK_SHOW_AD; nothing in this class writes it.
     */
    private SharedPreferences mSharedPref;
    private FirebaseRemoteConfig mRemoteConfig;
    private SCServiceV2 scServiceV2;

    /**
     * Two separate adapters so the top and hot lists keep their own tracks; both report item taps
     * back to this presenter.
     */
    private HomeMusicRvAdapter mTopMusicRvAdapter;
    private HomeMusicRvAdapter mHotMusicRvAdapter;

    /**
     * Set to true when the chart request finishes, whether it succeeded or failed; until then the
     * play-all tap for that list is ignored.
     */
    private boolean isTopListLoaded = false;
    private boolean isHotListLoaded = false;

    /**
     * Looks up the preferences, remote config and SoundCloud service once, so every later call
     * reuses the same instances.
     */
    public HomeHeaderPresenterImpl(Context context, Activity activity) {
        this.mContext = context;
        this.mActivity = activity;

        mSharedPref = this.mContext.getSharedPreferences("com.bradebex.musiclover.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        scServiceV2 = SoundCloud.getServiceV2();

        mTopMusicRvAdapter = new HomeMusicRvAdapter(mContext);
        mHotMusicRvAdapter = new HomeMusicRvAdapter(mContext);

        // Add listener
        mTopMusicRvAdapter.setHomeItemListener(this);
        // Wires both adapters to onHomeCoverClick and onHomeInfoClick, so a tap on either list
        // goes through the same handling.
        mHotMusicRvAdapter.setHomeItemListener(this);
    }

    @Override
    public void setHomeHeaderView(HomeHeaderView view) {
        // Must come before any init call; without it, the first getHeaderView() call throws a
        // NullPointerException.
        this.mHomeHeaderView = view;
    }

    @Override
    public void initTopList() {
        // Set actionTop listener
        TextView actionTop = mHomeHeaderView.getHeaderView().findViewById(R.id.lblMoreTop);
        // The "more" label opens the full top list through showTopMusic, so it goes through the
        // same ad gate.
        actionTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopMusic();
            }
        });

        // Get top list
        scServiceV2.getTopMusicByGenre(mRemoteConfig.getString("new_soundcloud_client_id"),
                "soundcloud:genres:all-music",
                0,
                AppConfig.CONFIG_HOME_ITEM_COUNT,
                new Callback<Chart>() {
                    // Runs when the chart arrives. The adapter is attached to the RecyclerView
                    // only here, so the list has no adapter until the first successful response.
                    @Override
                    public void success(Chart data, Response response) {
                        // Get tracks
                        List<Track> tracks = new ArrayList<>();
                        // Keeps chart order and adds each item's track; an empty chart gives an
                        // empty list, and the header then shows nothing.
                        for (ChartItem c : data.getChartItems()) {
                            tracks.add(c.getTrack());
                        }

                        // Map data to view
                        mHomeHeaderView.getRvTopMusic().setAdapter(mTopMusicRvAdapter);
                        // Refreshes right after attaching, so the RecyclerView shows the new
                        // tracks.
                        mTopMusicRvAdapter.refreshData(tracks);

                        // Hide loading progress
                        mHomeHeaderView.hideTopLoading();

                        // Set last, so play-all is only allowed after the adapter already holds
                        // the tracks.
                        isTopListLoaded = true;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Also marked as loaded on failure, so play-all is not blocked for good;
                        // it then plays whatever the adapter holds, which may be nothing.
                        isTopListLoaded = true;

                        // Show error
                        SoundCloudUtil.onError(error, mActivity);
                    }
                });

        // Play the whole top list
        View topAction = mHomeHeaderView.getHeaderView().findViewById(R.id.viewTopMusic);
        // Plays the whole top list as one queue when the header area is tapped.
        topAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the chart request is still running.
                if(!isTopListLoaded){
                    return;
                }

                // A new list, so a later refreshData on the adapter does not change the list in
                // the event already posted.
                List<Track> tracks = new ArrayList<>();
                tracks.addAll(mTopMusicRvAdapter.getAllTracks());
                // Posts 0 and the full list to the default EventBus; whichever subscriber handles
                // MediaPlayEvent does the playing.
                MediaPlayEvent mediaPlayEvent = new MediaPlayEvent(0, tracks);
                EventBus.getDefault().post(mediaPlayEvent);
            }
        });
    }

    @Override
    public void initHotList() {
        // Set actionHot listener
        TextView actionHot = mHomeHeaderView.getHeaderView().findViewById(R.id.lblMoreHot);
        // Works like the top list's "more" label, but goes through showHotMusic.
        actionHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHotMusic();
            }
        });

        // Get hot list
        scServiceV2.getHotMusicByGenre(mRemoteConfig.getString("new_soundcloud_client_id"),
                "soundcloud:genres:all-music",
                0,
                AppConfig.CONFIG_HOME_ITEM_COUNT,
                new Callback<Chart>() {
                    // Same flow as the top chart success callback, but for the hot RecyclerView,
                    // the hot adapter and the hot loading indicator.
                    @Override
                    public void success(Chart data, Response response) {
                        // Get tracks
                        List<Track> tracks = new ArrayList<>();
                        for (ChartItem c : data.getChartItems()) {
                            tracks.add(c.getTrack());
                        }

                        // Map data to view
                        mHomeHeaderView.getRvHotMusic().setAdapter(mHotMusicRvAdapter);
                        mHotMusicRvAdapter.refreshData(tracks);

                        // Hide loading progress
                        mHomeHeaderView.hideHotLoading();

                        // Set last, as with the top list, so play-all only sees a filled adapter.
                        isHotListLoaded = true;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Marked as loaded on failure too, so the hot play-all tap is not blocked
                        // after an error.
                        isHotListLoaded = true;

                        // Show error
                        SoundCloudUtil.onError(error, mActivity);
                    }
                });

        // Play the whole hot list
        View hotAction = mHomeHeaderView.getHeaderView().findViewById(R.id.viewHotMusic);
        // Plays the whole hot list as one queue; it checks isHotListLoaded, not the top flag.
        hotAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isHotListLoaded){
                    return;
                }

                // Copies into a new list, for the same reason as the top play-all handler.
                List<Track> tracks = new ArrayList<>();
                tracks.addAll(mHotMusicRvAdapter.getAllTracks());
                MediaPlayEvent mediaPlayEvent = new MediaPlayEvent(0, tracks);
                EventBus.getDefault().post(mediaPlayEvent);
            }
        });
    }

    /**
     * Sends the "more" label and all six genre images to this class's onClick, which tells them
     * apart by view id. Each image is loaded through Glide with fitCenter, so the artwork fits
     * inside its ImageView without cropping.
     */
    @Override
    public void initGenreView() {
        TextView actionMoreGenre = mHomeHeaderView.getHeaderView().findViewById(R.id.lblMoreGenre);
        View layoutGenre = mHomeHeaderView.getHeaderView().findViewById(R.id.layoutGenre);

        // The label opens GenreActivity through the lblMoreGenre case of onClick.
        actionMoreGenre.setOnClickListener(this);

        ImageView rockImg = layoutGenre.findViewById(R.id.imgRock);
        Glide.with(mContext).load(R.drawable.genre_rock)
                .apply(RequestOptions.fitCenterTransform())
                .into(rockImg);
        // Each genre image id has its own case in onClick, which sets the genre key and title to
        // show.
        rockImg.setOnClickListener(this);

        ImageView hiphopImg = layoutGenre.findViewById(R.id.imgHipHop);
        Glide.with(mContext).load(R.drawable.genre_hiphop)
                .apply(RequestOptions.fitCenterTransform())
                .into(hiphopImg);
        hiphopImg.setOnClickListener(this);

        ImageView popImg = layoutGenre.findViewById(R.id.imgPop);
        Glide.with(mContext).load(R.drawable.genre_pop)
                .apply(RequestOptions.fitCenterTransform())
                .into(popImg);
        popImg.setOnClickListener(this);

        ImageView countryImg = layoutGenre.findViewById(R.id.imgCountry);
        Glide.with(mContext).load(R.drawable.genre_country)
                .apply(RequestOptions.fitCenterTransform())
                .into(countryImg);
        countryImg.setOnClickListener(this);

        ImageView latinImg = layoutGenre.findViewById(R.id.imgLatin);
        Glide.with(mContext).load(R.drawable.genre_latin)
                .apply(RequestOptions.fitCenterTransform())
                .into(latinImg);
        latinImg.setOnClickListener(this);

        ImageView edmImg = layoutGenre.findViewById(R.id.imgEdm);
        Glide.with(mContext).load(R.drawable.genre_edm)
                .apply(RequestOptions.fitCenterTransform())
                .into(edmImg);
        edmImg.setOnClickListener(this);
    }

    /**
     * Opens MusicWithOptionActivity for the all-music top chart. When no timestamp is stored,
     * lastShowAd is 0, so the difference is the current epoch time and the ad route is taken.
     * Example: lastShowAd = 1,000,000, now = 1,030,000, interval = 60,000; 30,000 < 60,000, so the
     * screen opens directly.
     */
    @Override
    public void showTopMusic() {
        Intent intent = new Intent(mContext, MusicWithOptionActivity.class);
        intent.putExtra("INTENT_PARAM_MUSIC_TYPE", AppConst.TYPE_TOP_MUSIC);
        intent.putExtra("INTENT_PARAM_GENRE", "soundcloud:genres:all-music");
        intent.putExtra("INTENT_PARAM_TITLE_ACTION_BAR", mContext.getResources().getString(R.string.lbl_home_top));

        // Check ad
        long lastShowAd = mSharedPref.getLong("PREF_LAST_CHECK_SHOW_AD", 0);
        long minInterval = mRemoteConfig.getLong("new_ad_interval");

        // Outside MainActivity, the screen opens directly even when the interval has passed; this
        // class never updates the timestamp itself.
        if (System.currentTimeMillis() - lastShowAd >= minInterval) {
            if (mActivity instanceof MainActivity) {
                ((MainActivity)mActivity).showAdBeforeActivity(intent);
            } else {
                mContext.startActivity(intent);
            }
        } else {
            mContext.startActivity(intent);
        }
    }

    /**
     * Same as showTopMusic, but it passes TYPE_HOT_MUSIC and the hot title, so the same activity
     * shows the hot chart.
     */
    @Override
    public void showHotMusic() {
        Intent intent = new Intent(mContext, MusicWithOptionActivity.class);
        intent.putExtra("INTENT_PARAM_MUSIC_TYPE", AppConst.TYPE_HOT_MUSIC);
        intent.putExtra("INTENT_PARAM_GENRE", "soundcloud:genres:all-music");
        intent.putExtra("INTENT_PARAM_TITLE_ACTION_BAR", mContext.getResources().getString(R.string.lbl_home_hot));

        // Check ad
        long lastShowAd = mSharedPref.getLong("PREF_LAST_CHECK_SHOW_AD", 0);
        long minInterval = mRemoteConfig.getLong("new_ad_interval");

        if (System.currentTimeMillis() - lastShowAd >= minInterval) {
            if (mActivity instanceof MainActivity) {
                ((MainActivity)mActivity).showAdBeforeActivity(intent);
            } else {
                mContext.startActivity(intent);
            }
        } else {
            mContext.startActivity(intent);
        }
    }

    /**
     * A cover tap hands the single tapped track to addNowPlaying.
     */
    @Override
    public void onHomeCoverClick(Track track) {
        addNowPlaying(track);
    }

    /**
     * Taps on the info area are accepted but do nothing.
     */
    @Override
    public void onHomeInfoClick(Track track) {

    }

    /**
     * Wraps the one track in a list and posts it with 2 as the first argument, so it reaches the
     * same EventBus subscribers as the play-all handlers.
     */
    private void addNowPlaying(Track track) {
        List<Track> tracks = new ArrayList<>(1);
        tracks.add(track);
        MediaPlayEvent mediaPlayEvent = new MediaPlayEvent(2, tracks);
        EventBus.getDefault().post(mediaPlayEvent);
    }

    /**
     * Picks the target activity by clicked view id; every case then runs the same ad gate as
     * showTopMusic.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.lblMoreGenre:
                // The genre overview screen gets no extras; it chooses its own content.
                intent = new Intent(mContext, GenreActivity.class);

                // Check ad
                long lastShowAd = mSharedPref.getLong("PREF_LAST_CHECK_SHOW_AD", 0);
                long minInterval = mRemoteConfig.getLong("new_ad_interval");

                if (System.currentTimeMillis() - lastShowAd >= minInterval) {
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity)mActivity).showAdBeforeActivity(intent);
                    } else {
                        mContext.startActivity(intent);
                    }
                } else {
                    mContext.startActivity(intent);
                }
                break;
            case R.id.imgRock:
                intent = new Intent(mContext, MusicByGenreActivity.class);
                // The genre key sets which SoundCloud chart the genre screen loads, and the title
                // fills its action bar.
                intent.putExtra("INTENT_PARAM_GENRE", "soundcloud:genres:rock");
                intent.putExtra("INTENT_PARAM_TITLE_ACTION_BAR", "Rock");

                // Check ad
                lastShowAd = mSharedPref.getLong("PREF_LAST_CHECK_SHOW_AD", 0);
                // lastShowAd and minInterval are declared in the lblMoreGenre case; switch cases
                // share one scope, so later cases reuse those names but must assign them before
                // reading them.
                minInterval = mRemoteConfig.getLong("new_ad_interval");

                if (System.currentTimeMillis() - lastShowAd >= minInterval) {
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity)mActivity).showAdBeforeActivity(intent);
                    } else {
                        mContext.startActivity(intent);
                    }
                } else {
                    mContext.startActivity(intent);
                }
                break;
            case R.id.imgHipHop:
                intent = new Intent(mContext, MusicByGenreActivity.class);
                // The key and title here need not match the image name; the title is written as
                // the app shows it.
                intent.putExtra("INTENT_PARAM_GENRE", "soundcloud:genres:hiphoprap");
                intent.putExtra("INTENT_PARAM_TITLE_ACTION_BAR", "Hip-hop & Rap");

                // Check ad
                lastShowAd = mSharedPref.getLong("PREF_LAST_CHECK_SHOW_AD", 0);
                minInterval = mRemoteConfig.getLong("new_ad_interval");

                if (System.currentTimeMillis() - lastShowAd >= minInterval) {
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity)mActivity).showAdBeforeActivity(intent);
                    } else {
                        mContext.startActivity(intent);
                    }
                } else {
                    mContext.startActivity(intent);
                }
                break;
            case R.id.imgPop:
                intent = new Intent(mContext, MusicByGenreActivity.class);
                intent.putExtra("INTENT_PARAM_GENRE", "soundcloud:genres:pop");
                intent.putExtra("INTENT_PARAM_TITLE_ACTION_BAR", "Pop");

                // Check ad
                lastShowAd = mSharedPref.getLong("PREF_LAST_CHECK_SHOW_AD", 0);
                minInterval = mRemoteConfig.getLong("new_ad_interval");

                if (System.currentTimeMillis() - lastShowAd >= minInterval) {
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity)mActivity).showAdBeforeActivity(intent);
                    } else {
                        mContext.startActivity(intent);
                    }
                } else {
                    mContext.startActivity(intent);
                }
                break;
            case R.id.imgCountry:
                intent = new Intent(mContext, MusicByGenreActivity.class);
                intent.putExtra("INTENT_PARAM_GENRE", "soundcloud:genres:country");
                intent.putExtra("INTENT_PARAM_TITLE_ACTION_BAR", "Country");

                // Check ad
                lastShowAd = mSharedPref.getLong("PREF_LAST_CHECK_SHOW_AD", 0);
                minInterval = mRemoteConfig.getLong("new_ad_interval");

                if (System.currentTimeMillis() - lastShowAd >= minInterval) {
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity)mActivity).showAdBeforeActivity(intent);
                    } else {
                        mContext.startActivity(intent);
                    }
                } else {
                    mContext.startActivity(intent);
                }
                break;
            case R.id.imgLatin:
                intent = new Intent(mContext, MusicByGenreActivity.class);
                intent.putExtra("INTENT_PARAM_GENRE", "soundcloud:genres:latin");
                intent.putExtra("INTENT_PARAM_TITLE_ACTION_BAR", "Latin");

                // Check ad
                lastShowAd = mSharedPref.getLong("PREF_LAST_CHECK_SHOW_AD", 0);
                minInterval = mRemoteConfig.getLong("new_ad_interval");

                if (System.currentTimeMillis() - lastShowAd >= minInterval) {
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity)mActivity).showAdBeforeActivity(intent);
                    } else {
                        mContext.startActivity(intent);
                    }
                } else {
                    mContext.startActivity(intent);
                }
                break;
            case R.id.imgEdm:
                intent = new Intent(mContext, MusicByGenreActivity.class);
                // The last genre case; it uses the same gate as the cases above it.
                intent.putExtra("INTENT_PARAM_GENRE", "soundcloud:genres:danceedm");
                intent.putExtra("INTENT_PARAM_TITLE_ACTION_BAR", "Dance & EDM");

                // Check ad
                lastShowAd = mSharedPref.getLong("PREF_LAST_CHECK_SHOW_AD", 0);
                minInterval = mRemoteConfig.getLong("new_ad_interval");

                if (System.currentTimeMillis() - lastShowAd >= minInterval) {
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity)mActivity).showAdBeforeActivity(intent);
                    } else {
                        mContext.startActivity(intent);
                    }
                } else {
                    mContext.startActivity(intent);
                }
                break;
            // Any other view id that reaches this listener is ignored.
            default:
                break;
        }
    }
}

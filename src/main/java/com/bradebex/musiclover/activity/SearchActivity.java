/*
 * Runs a music search screen: typing in the search view shows debounced SoundCloud suggestions,
 * and submitting a query or tapping a suggestion hides the suggestions and sends the same keyword
 * to a tracks fragment and a playlist fragment shown in tabs. The keyword field is the shared
 * state between the text listener, the delayed autocomplete task, row clicks and the search step.
 * A bottom mini-player is driven by a presenter that receives EventBus events and calls back into
 * this activity to show play state and track info. A banner slot holds an AdMob view and a
 * Facebook view, and only one of them is visible at a time.
 */
package com.bradebex.musiclover.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.adapter.AutocompleteRvAdapter;
import com.bradebex.musiclover.adapter.SearchViewPagerAdapter;
import com.bradebex.musiclover.entity.QueryResult;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.fragment.SearchMusicFragment;
import com.bradebex.musiclover.fragment.SearchPlaylistFragment;
import com.bradebex.musiclover.media.MediaPlayerService;
import com.bradebex.musiclover.presenter.impl.SearchPresenterImpl;
import com.bradebex.musiclover.service.SCServiceV2;
import com.bradebex.musiclover.service.SoundCloud;
import com.bradebex.musiclover.util.AppConst;
import com.bradebex.musiclover.util.LuzUtil;
import com.bradebex.musiclover.util.SoundCloudUtil;
import com.bradebex.musiclover.view.BottomPlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SearchActivity extends AppCompatActivity implements
        AutocompleteRvAdapter.SearchRowListener, BottomPlayerView {
    /**
     * Spins the player cover a full turn about its own centre, at constant speed and without end;
     * it is started only in the playing state.
     */
    private RotateAnimation anim;
    private FirebaseRemoteConfig mRemoteConfig;
    private SCServiceV2 soundCloudV2;
    private SearchView mSearchView;
    private View mLayoutResult, mViewLineSpacer, mLayoutAutocomplete;
    private RecyclerView mRvAutocomplete;
    private AutocompleteRvAdapter mAutoRvAdapter;
    private SearchViewPagerAdapter searchViewPagerAdapter;
    private SearchMusicFragment musicFragment;
    private SearchPlaylistFragment playlistFragment;
    private TabLayout mTabResult;
    private ViewPager mResultViewPager;
    private AdView fbAdViewSearch;
    private RelativeLayout mLayoutAdsSearch;
    private com.google.android.gms.ads.AdView mAdViewSearch;
    protected SearchPresenterImpl mSearchPresenterImpl;

    protected CircleImageView mImgPlayerCover;
    protected TextView mTxtPlayerTitle;
    protected ImageView mImgBack, mImgNext, mImgPlayPause;
    protected ProgressBar mPbPlayer;
    protected View mLayoutPlayer;

    /**
     * Handler and runnable debounce autocomplete: each text change cancels the pending run and
     * posts a new one, so only the last pause in typing triggers a request.
     */
    private final Handler autocompleteHandler = new Handler();
    private final Runnable autocompleteRunnable = new Runnable() {
        @Override
        public void run() {
            doAutocomplete();
        }
    };
    /**
     * Latest query text, written by the text listener, submit and row clicks; the autocomplete
     * task reads it when it runs, not when it was posted.
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        anim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(AppConst.ROTATE_TIME_MILISECONDS);

        // The layout must be set before any findViewById below, and the remote config must exist
        // before setupBannerAd reads its rate.
        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        soundCloudV2 = SoundCloud.getServiceV2();

        mSearchView = findViewById(R.id.searchView);
        mLayoutResult = findViewById(R.id.layoutResult);
        mLayoutAutocomplete = findViewById(R.id.layoutAutocomplete);
        mRvAutocomplete = findViewById(R.id.rvQuickSearch);
        mTabResult = findViewById(R.id.tabSearch);
        // Looked up inside the result layout rather than the whole window.
        mResultViewPager = mLayoutResult.findViewById(R.id.resultViewPager);
        mLayoutAdsSearch = findViewById(R.id.layoutAdsSearch);
        mAdViewSearch = (com.google.android.gms.ads.AdView) mLayoutAdsSearch.findViewById(R.id.adViewSearch);
        mViewLineSpacer = findViewById(R.id.viewLineSpacer);

        setupSearchView();
        setupBannerAd();
        setupRecyclerView();
        setupResultView();

        View bottomPlayerView = findViewById(R.id.layoutPlayer);
        // The presenter must exist before initBottomPlayerControl, because that method sets it as
        // the click listener; in the reverse order the player controls would get a null listener.
        mSearchPresenterImpl = new SearchPresenterImpl(this);
        EventBus.getDefault().register(mSearchPresenterImpl);
        initBottomPlayerControl(bottomPlayerView);
        mSearchPresenterImpl.setBottomPlayerView(this);
    }

    @Override
    public void initBottomPlayerControl(View bottomPlayerView) {
        // View.findViewById also matches the view itself, so this works whether the id names the
        // passed view or a child of it.
        mLayoutPlayer = bottomPlayerView.findViewById(R.id.layoutPlayer);

        mImgPlayerCover = mLayoutPlayer.findViewById(R.id.imgPlayerTrackImage);
        mTxtPlayerTitle = mLayoutPlayer.findViewById(R.id.txtPlayerTrackTitle);
        mImgBack = mLayoutPlayer.findViewById(R.id.playerPrev);
        mImgNext = mLayoutPlayer.findViewById(R.id.playerNext);
        mImgPlayPause = mLayoutPlayer.findViewById(R.id.playerPlayPause);
        mPbPlayer = mLayoutPlayer.findViewById(R.id.pbPlayerLoading);

        // All four player controls share the presenter as their one click handler, which tells
        // them apart by view.
        mLayoutPlayer.setOnClickListener(mSearchPresenterImpl);
        mImgPlayPause.setOnClickListener(mSearchPresenterImpl);
        mImgBack.setOnClickListener(mSearchPresenterImpl);
        mImgNext.setOnClickListener(mSearchPresenterImpl);
    }

    /**
     * The track fragment is added first, so it is tab 0; onBackPressed relies on this order.
     */
    private void setupResultView() {
        searchViewPagerAdapter = new SearchViewPagerAdapter(getSupportFragmentManager());
        musicFragment = new SearchMusicFragment();
        searchViewPagerAdapter.addFragment
                (musicFragment, getResources().getString(R.string.lbl_tab_track));

        playlistFragment = new SearchPlaylistFragment();
        searchViewPagerAdapter.addFragment(
                playlistFragment, getResources().getString(R.string.lbl_tab_playlist));
        mResultViewPager.setAdapter(searchViewPagerAdapter);
        mTabResult.setupWithViewPager(mResultViewPager);
    }

    private void setupRecyclerView() {
        mRvAutocomplete.setLayoutManager(new LinearLayoutManager(this));
        mAutoRvAdapter = new AutocompleteRvAdapter(this);
        mAutoRvAdapter.setSearchRowListener(this);
        mRvAutocomplete.setAdapter(mAutoRvAdapter);
    }

    /**
     * Empty text never posts the task, but this guard also stops a request if the text was cleared
     * after posting. The request asks for 10 suggestions from offset 0, using the client id held
     * in remote config.
     */
    private void doAutocomplete() {
        if ("".equals(keyword))
            return;
        soundCloudV2.queries(keyword, mRemoteConfig.getString("new_soundcloud_client_id"), 10, 0, new retrofit.Callback<QueryResult>() {
            @Override
            public void success(QueryResult queryResult, Response response) {
                // Runs on success only; failures go to the shared SoundCloud error handler, and
                // the current list stays unchanged.
                mAutoRvAdapter.refresh(queryResult.getResults(), true);
            }

            @Override
            public void failure(RetrofitError error) {
                SoundCloudUtil.onError(error, SearchActivity.this);
            }
        });
    }

    /**
     * Switches from the suggestion view to the tabbed results, then hides the soft keyboard
     * through whichever view holds focus; with no focused view that step is skipped.
     */
    private void doSearchClick() {
        mLayoutAutocomplete.setVisibility(View.GONE);
        mLayoutAdsSearch.setVisibility(View.GONE);
        mViewLineSpacer.setVisibility(View.GONE);
        mLayoutResult.setVisibility(View.VISIBLE);
        mTabResult.setVisibility(View.VISIBLE);
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Clearing focus from the search view and moving it to the results keeps the keyboard from
        // coming back up.
        mSearchView.clearFocus();
        mLayoutResult.requestFocus();
        mTabResult.requestFocus();
        // Both tabs search the same keyword at once, so switching tabs shows results without a new
        // request.
        musicFragment.doSearch(keyword);
        playlistFragment.doSearch(keyword);
    }

    /**
     * @param state MediaPlayerService's STATE_STOP, STATE_BUFFERING, STATE_PLAYING or
     *              STATE_PAUSING
     */
    @Override
    public void showBottomPlayerState(int state) {
        // Only the playing state starts the cover spin; stop, buffering and pausing clear it.
        // Buffering swaps the play button for the progress bar. A state outside these four changes
        // no controls but still shows the player.
        switch (state) {
            case MediaPlayerService.STATE_STOP:
                mImgPlayPause.setImageResource(R.drawable.ic_play_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                mImgPlayerCover.setAnimation(null);
                break;
            case MediaPlayerService.STATE_BUFFERING:
                mImgPlayPause.setVisibility(View.GONE);
                mPbPlayer.setVisibility(View.VISIBLE);
                mImgPlayerCover.setAnimation(null);
                break;
            case MediaPlayerService.STATE_PLAYING:
                mImgPlayPause.setImageResource(R.drawable.ic_pause_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                mImgPlayerCover.startAnimation(anim);
                break;
            case MediaPlayerService.STATE_PAUSING:
                mImgPlayPause.setImageResource(R.drawable.ic_play_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                mImgPlayerCover.setAnimation(null);
                break;
        }
        if (mLayoutPlayer.getVisibility() != View.VISIBLE) {
            mLayoutPlayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showBottomPlayerInfo(Track trackInfo) {
        // A null track leaves the old title and cover but still shows the player. A null or empty
        // artwork URL falls back to the bundled music image.
        if (trackInfo != null) {
            mTxtPlayerTitle.setText(trackInfo.getTitle());
            if (!LuzUtil.isNullOrEmpty(trackInfo.getArtworkURL())) {
                Glide.with(this).load(trackInfo.getArtworkURL()).
                        apply(RequestOptions.fitCenterTransform()).into(mImgPlayerCover);
            } else {
                Glide.with(this).load(R.drawable.music).apply(RequestOptions.fitCenterTransform()).into(mImgPlayerCover);
            }
        }
        if (mLayoutPlayer.getVisibility() != View.VISIBLE) {
            mLayoutPlayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setMenuOption2(int imageResource, int textResource) {

    }

    /**
     * Picks which banner to show first. With a rate of 4, the Facebook banner is chosen only when
     * the current millisecond count divides by 4, so on about one launch in four. A rate of 0
     * makes the modulo throw ArithmeticException; the catch absorbs it and AdMob is shown.
     */
    private void setupBannerAd() {
        boolean isShowFb = false;
        try {
            long rate = mRemoteConfig.getLong("ad_facebook_rate");
            if (System.currentTimeMillis() % rate == 0) {
                isShowFb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        fbAdViewSearch = new AdView(this, getResources().getString(R.string.fb_ad_banner_bottom),
                AdSize.BANNER_HEIGHT_50);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centres the Facebook banner in the ad slot.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mLayoutAdsSearch.addView(fbAdViewSearch, layoutParams);
        // Both networks load every time, whichever is chosen, so each can stand in for the other.
        fbAdViewSearch.loadAd();
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdViewSearch.loadAd(adRequest);

        // When AdMob fails to load, the slot switches to the Facebook banner.
        mAdViewSearch.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                switchAdsSearch(0);
            }
        });

        fbAdViewSearch.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // When Facebook reports an error, the slot switches to the AdMob banner.
                switchAdsSearch(1);
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        if (isShowFb) {
            switchAdsSearch(0);
        } else {
            switchAdsSearch(1);
        }
    }

    /**
     * Position 0 shows only Facebook and position 1 shows only AdMob; any other value changes
     * nothing.
     */
    private void switchAdsSearch(int position) {
        switch (position) {
            case 0:
                mAdViewSearch.setVisibility(View.GONE);
                fbAdViewSearch.setVisibility(View.VISIBLE);
                break;
            case 1:
                fbAdViewSearch.setVisibility(View.GONE);
                mAdViewSearch.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setupSearchView() {
        // Opens the search view expanded, so the field is ready for typing at once.
        mSearchView.setIconified(false);
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Closing the search view is treated as a back press: it first closes an open
                // option view and otherwise leaves the screen.
                onBackPressed();
                return true;
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                keyword = query;
                doSearchClick();
                // Returning false leaves the SearchView's default submit handling in place after
                // the search has started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                keyword = newText;
                autocompleteHandler.removeCallbacks(autocompleteRunnable);
                // Cleared text hides suggestions, ads, spacer and tabs but leaves the result
                // layout as it was.
                if ("".equals(newText)) {
                    mLayoutAutocomplete.setVisibility(View.GONE);
                    mLayoutAdsSearch.setVisibility(View.GONE);
                    mViewLineSpacer.setVisibility(View.GONE);
                    mTabResult.setVisibility(View.GONE);
                } else {
                    mTabResult.setVisibility(View.GONE);
                    mLayoutResult.setVisibility(View.GONE);
                    mLayoutAutocomplete.setVisibility(View.VISIBLE);
                    mLayoutAdsSearch.setVisibility(View.VISIBLE);
                    mViewLineSpacer.setVisibility(View.VISIBLE);
                    // Waits 300 ms; typing "abc" quickly cancels the runs for "a" and "ab" and
                    // sends one request for "abc".
                    autocompleteHandler.postDelayed(autocompleteRunnable, 300);
                }
                return false;
            }
        });
    }

    @Override
    public View getLayoutPlayer() {
        return mLayoutPlayer;
    }

    @Override
    public void onSearchRowClick(String keyword) {
        this.keyword = keyword;
        // Passing false sets the text without firing the submit listener; the search is started by
        // doSearchClick just below instead.
        mSearchView.setQuery(keyword, false);
        doSearchClick();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow follows the same path as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Tab 0 is the track fragment and any other tab is the playlist fragment. A visible option
        // view takes the back press first, and the screen closes only when none is open.
        if (mTabResult.getSelectedTabPosition() == 0) {
            if (musicFragment.isShowingOptionView()) {
                musicFragment.hideOptionView();
                return;
            }
        } else {
            if (playlistFragment.isShowingOptionView()) {
                playlistFragment.hideOptionView();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the mini-player from the presenter on start and again on resume, so it matches
        // playback that changed while this screen was hidden.
        mSearchPresenterImpl.showPlayingTrack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSearchPresenterImpl.showPlayingTrack();
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate's registration and drops any pending autocomplete run, so no request or
        // adapter update fires after the activity is gone.
        EventBus.getDefault().unregister(mSearchPresenterImpl);
        autocompleteHandler.removeCallbacks(autocompleteRunnable);
        mSearchPresenterImpl.unbindService();
        if (fbAdViewSearch != null) {
            fbAdViewSearch.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its custom fonts apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

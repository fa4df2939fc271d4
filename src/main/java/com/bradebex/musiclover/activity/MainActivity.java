/*
 * Sets up the main screen: the saved theme, a remote config fetch, and four pages in a ViewPager
 * tied to the tabs, with home first. While alive it is registered on the EventBus and turns each
 * NotificationEvent into the playback notification, whose buttons send broadcasts to
 * MediaPlayerService.PlayerReceiver. A push intent of type hot_track, arriving at start or through
 * onNewIntent, fetches that track and starts the player service. showAdBeforeActivity opens
 * another screen only after an interstitial closes or fails to load.
 */
package com.bradebex.musiclover.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.adapter.SearchViewPagerAdapter;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.fragment.FavoriteFragment;
import com.bradebex.musiclover.fragment.HomeFragment;
import com.bradebex.musiclover.fragment.LocalMusicFragment;
import com.bradebex.musiclover.fragment.MyPlaylistFragment;
import com.bradebex.musiclover.media.MediaControlEvent;
import com.bradebex.musiclover.media.MediaPlayerService;
import com.bradebex.musiclover.media.NotificationEvent;
import com.bradebex.musiclover.service.SoundCloud;
import com.bradebex.musiclover.util.AppConst;
import com.bradebex.musiclover.util.SoundCloudUtil;
import com.bradebex.musiclover.util.ThemeUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The start screen: Home, Favorites, My playlists and Local music pages, with search in the
 * toolbar.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The home page instance, kept so resume can refresh its playing track and back can close its
     * option view. Both check getView first, because its view may not exist yet.
     */
    private HomeFragment mHomeFragment;
    private SharedPreferences mSharedPref;
    /**
     * Set in onCreate before the EventBus registration, so onNotificationEvent never runs with it
     * unset.
     */
    private NotificationManager mNotificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSharedPref = getSharedPreferences(AppConst.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        String theme = mSharedPref.getString("THEME_NAME", "VIOLET");
        setTheme(ThemeUtil.getMainActivityThemeId(theme));
        // The pages are made anew below and handed to their presenters, so no fragment is
        // restored from an earlier instance (a rotation would bring back ones nothing fills).
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // fetch(0) allows no cached result, so every start asks the server. The values are
        // activated when the task completes, whether it succeeded or not, and the listener is
        // bound to this activity's lifecycle.
        remoteConfig.fetch(0).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                remoteConfig.activateFetched();
            }
        });

        mHomeFragment = new HomeFragment();
        Bundle homeArgs = new Bundle();
        homeArgs.putInt(AppConst.INTENT_PARAM_MUSIC_TYPE, AppConst.TYPE_HOT_MUSIC);
        homeArgs.putString(AppConst.INTENT_PARAM_GENRE, AppConst.GENRE_ALL_MUSIC);
        mHomeFragment.setArguments(homeArgs);

        SearchViewPagerAdapter adapter = new SearchViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(mHomeFragment, getString(R.string.lbl_tab_home));
        adapter.addFragment(new FavoriteFragment(), getString(R.string.lbl_tab_favorite));
        adapter.addFragment(new MyPlaylistFragment(), getString(R.string.lbl_tab_my_playlist));
        adapter.addFragment(new LocalMusicFragment(), getString(R.string.lbl_tab_local_music));
        ViewPager viewPager = findViewById(R.id.viewPagerMain);
        // With four pages, a limit of three keeps every page alive once created, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabMain)).setupWithViewPager(viewPager);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        EventBus.getDefault().register(this);

        playNotifiedTrack(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A push that arrives while this activity exists comes here. getIntent still returns the
        // old intent, so the new one is passed on directly.
        playNotifiedTrack(intent);
    }

    /**
     * A "hot_track" push notification opens this screen with the track's id: the track is fetched
     * and MediaPlayerService plays it (mode 2, append and play).
     */
    private void playNotifiedTrack(Intent intent) {
        // Any other intent, including a normal launch without the extra, stops here. equals is
        // called on the constant, so a missing extra just returns.
        if (!AppConst.NOTIFY_TYPE_HOT_TRACK.equals(intent.getStringExtra(AppConst.NOTIFY_DATA_TYPE))) {
            return;
        }
        // The client id is read from the currently active remote config on each call.
        SoundCloud.getService().getTrackFullInfo(
                FirebaseRemoteConfig.getInstance().getString(AppConst.CONFIG_NEW_CLIENT_ID),
                intent.getStringExtra(AppConst.NOTIFY_DATA_ITEM_ID), new Callback<Track>() {
                    @Override
                    public void success(Track track, Response response) {
                        Intent playIntent = new Intent(MainActivity.this, MediaPlayerService.class);
                        playIntent.putExtra("INTENT_PARAM_TRACK", track);
                        playIntent.putExtra("INTENT_PARAM_PLAY_MODE", 2);
                        startService(playIntent);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Failures are handed to SoundCloudUtil with this activity, and nothing is
                        // played.
                        SoundCloudUtil.onError(error, MainActivity.this);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Matches the register in onCreate; without it, the bus would keep delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Mode 0 shows or updates the playback notification; mode 1 (closed from the notification)
     * cancels it and stops playback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationEvent(NotificationEvent event) {
        if (event.getMode() == 1) {
            // The notification with the player's fixed id is removed first. Then a close event
            // marked as coming from the notification is posted.
            mNotificationManager.cancel(MediaPlayerService.NOTIFICATION_ID);
            MediaControlEvent closeEvent = new MediaControlEvent(MediaControlEvent.ACTION_CLOSE);
            closeEvent.setCloseFromNotification(true);
            EventBus.getDefault().post(closeEvent);
            return;
        }
        // Only STATE_PLAYING shows a pause button; any other state shows play.
        boolean isPlaying = event.getState() == MediaPlayerService.STATE_PLAYING;
        // The text is the uploader's user name, or empty when the track has no user. Tapping the
        // body reopens MainActivity.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_music)
                .setContentTitle(event.getTrack().getTitle())
                .setContentText(event.getTrack().getMiniUser() != null
                        ? event.getTrack().getMiniUser().getUserName() : "")
                .setContentIntent(PendingIntent.getActivity(this, 0,
                        new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.lbl_previous), playerIntent("2"))
                .addAction(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        getString(isPlaying ? R.string.lbl_pause : R.string.lbl_play), playerIntent("0"))
                .addAction(android.R.drawable.ic_media_next, getString(R.string.lbl_next), playerIntent("1"))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.lbl_close), playerIntent("6"));
        // The same id is used every time, so each event replaces the shown notification instead of
        // adding another.
        mNotificationManager.notify(MediaPlayerService.NOTIFICATION_ID, builder.build());
    }

    /**
     * All buttons share request code 0. Their differing action strings (previous 2, play or pause
     * 0, next 1, close 6) keep the PendingIntents apart, because matching compares actions.
     * FLAG_UPDATE_CURRENT reuses an existing one.
     */
    private PendingIntent playerIntent(String action) {
        Intent intent = new Intent(this, MediaPlayerService.PlayerReceiver.class).setAction(action);
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_music, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search item is handled here; other items go to the superclass.
        if (item.getItemId() == R.id.menuSearch) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the home view may not be created yet, so the track display is
        // refreshed only once it exists.
        if (mHomeFragment.getView() != null) {
            mHomeFragment.showPlayingTrack();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the home page's option view when it is showing; only a second back
        // leaves.
        if (mHomeFragment.getView() != null && mHomeFragment.isShowingOptionView()) {
            mHomeFragment.hideOptionView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Records the time of this ad check, then opens the screen once the interstitial is closed or
     * could not be loaded.
     */
    public void showAdBeforeActivity(final Intent intent) {
        // The time is stored before the ad loads, so it is recorded even when no ad is shown.
        mSharedPref.edit().putLong(AppConst.PREF_LAST_CHECK_SHOW_AD, System.currentTimeMillis()).apply();
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A loaded ad is shown at once, and the screen then opens from onAdClosed.
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                startActivity(intent);
            }

            @Override
            public void onAdClosed() {
                startActivity(intent);
            }
        });
        // Loading is asynchronous: the intent starts only from a listener callback, never within
        // this call.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context for Calligraphy, as GenreActivity does.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

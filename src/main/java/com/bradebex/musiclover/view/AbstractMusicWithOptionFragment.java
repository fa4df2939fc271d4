/*
 * Base fragment for list screens that also carry a bottom mini-player bar. onCreateView loads the
 * private preferences and the remote config. A subclass must then call initBottomPlayerControl
 * with its inflated root before any show method runs, because those methods use the bar's views
 * without null checks. Subclasses assign the protected presenters. Previous, play/pause and next
 * clicks go to the bottom-player presenter, while the two show methods update the bar from the
 * track and state handed in. Tapping the bar opens the detail screen for the last track shown,
 * sometimes through an ad on the main screen. setMenuOption2 and the MusicWithOptionView methods
 * are left to concrete subclasses.
 */
package com.bradebex.musiclover.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.activity.DetailActivity;
import com.bradebex.musiclover.activity.MainActivity;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.media.MediaPlayerService;
import com.bradebex.musiclover.presenter.BottomPlayerPresenter;
import com.bradebex.musiclover.presenter.MusicWithOptionPresenter;
import com.bradebex.musiclover.util.LuzUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class AbstractMusicWithOptionFragment extends Fragment implements MusicWithOptionView, View.OnClickListener, BottomPlayerView {

    /**
     * Set only in onCreateView. A subclass that overrides it without calling super leaves this
     * null, and tapping the bar then throws.
     */
    private SharedPreferences mSharedPref;
    private FirebaseRemoteConfig mRemoteConfig;
    protected BottomPlayerPresenter mBottomPlayerPresenter;
    /**
     * Last non-null track given to showBottomPlayerInfo. It stays null until then, so a tap before
     * any track sends a null extra to the detail screen.
     */
    private Track mCurrentTrack;
    protected View mLayoutPlayer;
    protected CircleImageView mImgPlayerCover;
    protected TextView mTxtPlayerTitle;
    protected ImageView mImgBack,mImgNext,mImgPlayPause;
    protected ProgressBar mPbPlayer;
    protected MusicWithOptionPresenter mMusicWithOptionPresenter;
    /**
     * A single rotation per fragment, started on the playing state and detached on every other
     * handled state.
     */
    private RotateAnimation anim = LuzUtil.createRotateAnim();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Private preference file holding the last ad-check time read in onClick; the name must
        // match wherever that time is written.
        mSharedPref = getContext().getSharedPreferences("com.bradebex.musiclover.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Returns the superclass view. Subclasses that inflate a layout override this and must
        // still call super so the two fields above are set.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initBottomPlayerControl(View rootView) {
        // Every control is looked up inside the bar, so the root must contain a layoutPlayer view
        // holding these ids; a missing id yields null and the listener calls below throw.
        mLayoutPlayer = rootView.findViewById(R.id.layoutPlayer);
        mImgPlayerCover = mLayoutPlayer.findViewById(R.id.imgPlayerTrackImage);
        mTxtPlayerTitle = mLayoutPlayer.findViewById(R.id.txtPlayerTrackTitle);
        mImgBack = mLayoutPlayer.findViewById(R.id.playerPrev);
        mImgNext = mLayoutPlayer.findViewById(R.id.playerNext);
        mImgPlayPause = mLayoutPlayer.findViewById(R.id.playerPlayPause);
        mPbPlayer = mLayoutPlayer.findViewById(R.id.pbPlayerLoading);
        //set listener
        mLayoutPlayer.setOnClickListener(this);
        mImgPlayPause.setOnClickListener(this);
        mImgBack.setOnClickListener(this);
        mImgNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Button clicks are ignored while no bottom-player presenter has been assigned.
        switch (v.getId()){
            case R.id.playerPrev:
                if (mBottomPlayerPresenter != null)
                    mBottomPlayerPresenter.onClickPrevButton();
                break;
            case R.id.playerPlayPause:
                if (mBottomPlayerPresenter != null)
                    mBottomPlayerPresenter.onClickPlayPauseButton();
                break;
            case R.id.playerNext:
                if (mBottomPlayerPresenter != null)
                    mBottomPlayerPresenter.onClickNextButton();
                break;
            case R.id.layoutPlayer:
                //open detail screen with the current track
                Intent detailIntent = new Intent(getContext(), DetailActivity.class);
                detailIntent.putExtra("INTENT_PARAM_TRACK", mCurrentTrack);
                //check to show ad or not
                long previousCheckTime = mSharedPref.getLong("PREF_LAST_CHECK_SHOW_AD",0);
                // FirebaseRemoteConfig gives 0 for an unset key, so the elapsed time never falls
                // below it while the clock moves forward.
                long ADINTERVAL = mRemoteConfig.getLong("new_ad_interval");
                if ((System.currentTimeMillis() - previousCheckTime) < ADINTERVAL){//don't show
                    startActivity(detailIntent);
                }else {
                    // Only a MainActivity host can show the ad; any other host opens the detail
                    // screen directly even after the interval has passed.
                    if (getActivity() instanceof MainActivity){
                        ((MainActivity)getActivity()).showAdBeforeActivity(detailIntent);
                    }else{
                        startActivity(detailIntent);
                    }
                }
                break;
        }
    }

    @Override
    public void showBottomPlayerInfo(Track track) {
        // A null track leaves the previous title, cover and stored track in place but still
        // reveals the bar.
        if (track != null) {
            mCurrentTrack = track;
            mTxtPlayerTitle.setText(track.getTitle());
            //load image
            try {
                // When LuzUtil.isNullOrEmpty reports the artwork URL as such, the bundled music
                // image is loaded in its place.
                if (!LuzUtil.isNullOrEmpty(track.getArtworkURL())){
                    Glide.with(getContext())
                            .load(track.getArtworkURL())
                            .apply(RequestOptions.fitCenterTransform())
                            .into(mImgPlayerCover);
                }else{
                    Glide.with(getContext())
                            .load(R.drawable.music)
                            .apply(RequestOptions.fitCenterTransform())
                            .into(mImgPlayerCover);
                }
            } catch (Exception e) {
                // Any exception from starting the image load is printed and dropped, so the title
                // update stands and the bar is still revealed.
                e.printStackTrace();
            }
        }
        // Reveals the bar on the first update; the check skips setting visibility when it is
        // already shown.
        if (mLayoutPlayer.getVisibility() != View.VISIBLE)
            mLayoutPlayer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showBottomPlayerState(int state) {
        // Any other value changes nothing here, but the layout is still made visible.
        switch (state){
            case MediaPlayerService.STATE_STOP:
                mImgPlayPause.setImageResource(R.drawable.ic_play_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                // Clearing the animation stops the cover rotation started while playing.
                mImgPlayerCover.setAnimation(null);
                break;
            case MediaPlayerService.STATE_BUFFERING:
                // Buffering swaps the button for the progress bar and leaves the button icon
                // unchanged; the next stop, play or pause state sets it again.
                mImgPlayPause.setVisibility(View.GONE);
                mPbPlayer.setVisibility(View.VISIBLE);
                mImgPlayerCover.setAnimation(null);
                break;
            case MediaPlayerService.STATE_PLAYING:
                mImgPlayPause.setImageResource(R.drawable.ic_pause_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                // startAnimation restarts the rotation from its beginning, so each repeated
                // playing update resets the spin.
                mImgPlayerCover.startAnimation(anim);
                break;
            case MediaPlayerService.STATE_PAUSING:
                mImgPlayPause.setImageResource(R.drawable.ic_play_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                mImgPlayerCover.setAnimation(null);
                break;
        }

        if (mLayoutPlayer.getVisibility() != View.VISIBLE)
            mLayoutPlayer.setVisibility(View.VISIBLE);
    }

    @Override
    public View getLayoutPlayer() {
        // Null until initBottomPlayerControl has run.
        return mLayoutPlayer;
    }

}

/*
 * Shows the device's music in a RecyclerView with pull-to-refresh and a bottom player bar.
 * onCreateView looks up the views and wires the player controls. It then builds
 * LocalMusicPresenterImpl, gives it this fragment as both BottomPlayerView and LocalMusicView, and
 * asks it to load the music. Permission results are forwarded to that presenter.
 * showBottomPlayerInfo and showBottomPlayerState update the bar, and either of them reveals it if
 * it is not already visible.
 */
package com.bradebex.musiclover.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.media.MediaPlayerService;
import com.bradebex.musiclover.presenter.LocalMusicPresenter;
import com.bradebex.musiclover.presenter.impl.LocalMusicPresenterImpl;
import com.bradebex.musiclover.util.LuzUtil;
import com.bradebex.musiclover.view.BottomPlayerView;
import com.bradebex.musiclover.view.LocalMusicView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

/**
 * Device music list with its own bottom player. The presenter is an EventBus subscriber from
 * onCreateView until onDestroyView.
 */
public class LocalMusicFragment extends Fragment
        implements BottomPlayerView,
            LocalMusicView {

    private SwipeRefreshLayout mSwRefresh;
    private RecyclerView rvLocalMusic;
    private LocalMusicPresenter localMusicPresenter;
    private View mLayoutPlayer;
    private CircleImageView mImgPlayerCover;
    private TextView mTxtPlayerTitle;
    private ImageView mImgBack;
    private ImageView mImgNext;
    private ImageView mImgPlayPause;
    private ProgressBar mPbPlayer;
    /**
     * Last non-null track given to showBottomPlayerInfo.
     */
    private Track mCurrentTrack;
    /**
     * One rotation shared across calls: it is started on the cover while playing and detached from
     * it in the stop, pause and buffering states.
     */
    private RotateAnimation anim = LuzUtil.createRotateAnim();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_local_music_fragment, container, false);

        mSwRefresh = view.findViewById(R.id.swLocalMusic);
        rvLocalMusic = view.findViewById(R.id.rvLocalMusic);

        // Player controls are looked up before the presenter exists, since the presenter is handed
        // this fragment as its BottomPlayerView right after.
        initBottomPlayerControl(view);

        // A new presenter is built on each onCreateView, so each view gets its own; the permission
        // callback below also goes to it.
        this.localMusicPresenter = new LocalMusicPresenterImpl(getContext(), getActivity(), this);
        localMusicPresenter.setBottomPlayerView(this);
        localMusicPresenter.setLocalMusicView(this);
        localMusicPresenter.loadLocalMusic();

        // The presenter, not this fragment, receives the events. It is unregistered in onDestroyView.
        EventBus.getDefault().register(localMusicPresenter);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result is passed on without calling super; the presenter decides what to do with the
        // grant.
        localMusicPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void setMenuOption2(int imageResource, int textResource) {
    }

    @Override
    public void initBottomPlayerControl(View view) {
        // All controls are searched inside R.id.layoutPlayer of the given root, so the root must
        // contain that layout.
        mLayoutPlayer = view.findViewById(R.id.layoutPlayer);
        mImgPlayerCover = mLayoutPlayer.findViewById(R.id.imgPlayerTrackImage);
        mTxtPlayerTitle = mLayoutPlayer.findViewById(R.id.txtPlayerTrackTitle);
        mImgBack = mLayoutPlayer.findViewById(R.id.playerPrev);
        mImgNext = mLayoutPlayer.findViewById(R.id.playerNext);
        mImgPlayPause = mLayoutPlayer.findViewById(R.id.playerPlayPause);
        mPbPlayer = mLayoutPlayer.findViewById(R.id.pbPlayerLoading);
    }

    @Override
    public void showBottomPlayerInfo(Track track) {
        // A null track leaves title and cover as they were but still shows the bar.
        if (track != null) {
            this.mCurrentTrack = track;
            mTxtPlayerTitle.setText(track.getTitle());

            // Here the plain artwork URL is loaded; without one the bundled music drawable is
            // shown.
            if (!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
                Glide.with(getContext())
                        .load(track.getArtworkURL())
                        .apply(RequestOptions.fitCenterTransform())
                        .into(mImgPlayerCover);
            } else {
                Glide.with(getContext())
                        .load(R.drawable.music)
                        .apply(RequestOptions.fitCenterTransform())
                        .into(mImgPlayerCover);
            }
        }

        if (mLayoutPlayer.getVisibility() != View.VISIBLE) {
            mLayoutPlayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showBottomPlayerState(int state) {
        // Any other value only makes the player visible.
        switch (state) {
            // playing
            case MediaPlayerService.STATE_PLAYING:
                // startAnimation restarts the cover rotation each time a playing state arrives.
                mImgPlayPause.setImageResource(R.drawable.ic_pause_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                mImgPlayerCover.startAnimation(anim);
                break;
            // not playing
            case MediaPlayerService.STATE_STOP:
            case MediaPlayerService.STATE_PAUSING:
                mImgPlayPause.setImageResource(R.drawable.ic_play_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                // Clearing the animation stops the cover rotation.
                mImgPlayerCover.setAnimation(null);
                break;
            // loading
            case MediaPlayerService.STATE_BUFFERING:
                // While buffering, the spinner takes the play/pause button's place.
                mImgPlayPause.setVisibility(View.GONE);
                mPbPlayer.setVisibility(View.VISIBLE);
                mImgPlayerCover.setAnimation(null);
                break;
            default:
                break;
        }

        if (mLayoutPlayer.getVisibility() != View.VISIBLE) {
            mLayoutPlayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getLayoutPlayer() {
        return this.mLayoutPlayer;
    }

    @Override
    public RecyclerView getRvMusic() {
        return rvLocalMusic;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwRefresh;
    }

    @Override
    public void onDestroyView() {
        // Unregistering first means the presenter gets no more events once its onDestroy runs and
        // the views go away; the next onCreateView registers a fresh presenter.
        EventBus.getDefault().unregister(localMusicPresenter);
        localMusicPresenter.onDestroy();
        super.onDestroyView();
    }
}

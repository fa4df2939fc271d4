/*
 * Shows track search results in a list with pull-to-refresh, plus a bottom pane that slides up
 * with details of one track. onCreateView builds the views and a SearchMusicPresenterImpl, which
 * receives pull-to-refresh events directly. The presenter is given this fragment as its view and
 * then initialises it. Searches come in through doSearch: once the view exists they go straight to
 * the presenter; before that the keyword is held and replayed at the end of onCreateView.
 * showOptionView shows the pane, and touching the pane dismisses it.
 */
package com.bradebex.musiclover.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.presenter.SearchMusicPresenter;
import com.bradebex.musiclover.presenter.impl.SearchMusicPresenterImpl;
import com.bradebex.musiclover.util.LuzUtil;
import com.bradebex.musiclover.view.MusicWithOptionView;

public class SearchMusicFragment extends Fragment implements MusicWithOptionView{

    private SearchMusicPresenter mSearchMusicPresenter;
    /**
     * Becomes true near the end of onCreateView. doSearch uses it to decide whether the presenter
     * exists yet.
     */
    private boolean                     isCreated               =   false;
    private RecyclerView                mRvMusic;
    private View                        mOptionView                 ,   mContentOptionView      ,   mBottomSpacer;
    private SwipeRefreshLayout          mSwMusic;
    private ImageView                   mImgAvatar;
    private TextView                    mTxtUserName                ,   mTxtDuration            ,   mTxtTrackTitle          ,   mTxtPlayCount;
    /**
     * Keyword waiting for the view to be built. The empty string means no search is pending, so an
     * empty keyword is never replayed. Only the last keyword given before creation is kept.
     */
    private String mKeyword = "";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_music_with_option, container, false);
        mRvMusic = view.findViewById(R.id.rvMusic);
        mSwMusic = view.findViewById(R.id.swMusic);
        mOptionView = view.findViewById(R.id.layoutOption);
        mContentOptionView = mOptionView.findViewById(R.id.layoutContentOption);
        mImgAvatar = mOptionView.findViewById(R.id.imgAvatar);
        mTxtUserName = mOptionView.findViewById(R.id.txtUserName);
        mTxtDuration = mOptionView.findViewById(R.id.txtDuration);
        mTxtTrackTitle = mOptionView.findViewById(R.id.txtTrackTitle);
        mTxtPlayCount = mOptionView.findViewById(R.id.txtPlayCount);
        mBottomSpacer = mOptionView.findViewById(R.id.bottomSpacer);
        mRvMusic.setLayoutManager(new LinearLayoutManager(getContext()));
        mSearchMusicPresenter = new SearchMusicPresenterImpl(getContext(),getActivity());
        // The presenter itself is the refresh listener, so pulling the list down is handled there
        // without passing through this fragment.
        mSwMusic.setOnRefreshListener(mSearchMusicPresenter);
        mSearchMusicPresenter.setView(this);
        // initView runs after setView, so it can reach this fragment's views through the getters.
        mSearchMusicPresenter.initView();

        // Consuming every touch on the pane keeps touches from reaching the list underneath. A
        // gesture's first event starts the slide-out.
        mOptionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    hideOptionView();
                return true;
            }
        });
        isCreated = true;
        // Run a search requested before the view existed
        if (!"".equals(mKeyword)) mSearchMusicPresenter.refreshData(mKeyword);
        // Shown after any pending search is handed to the presenter.
        showBottomSpacer();
        return view;
    }
    @Override
    public void showProgress() {
        mSwMusic.setRefreshing(true);
    }
    @Override
    public void hideProgress() {
        mSwMusic.setRefreshing(false);
    }
    @Override
    public void setOptionFavoriteImage(int imageResource) {

    }
    @Override
    public void setOptionFavoriteText(String text) {

    }
    @Override
    public RecyclerView getRvMusic() {
        return mRvMusic;
    }
    /**
     * Fills the pane for one track and slides it in. When the artwork URL is null or empty, the
     * bundled music drawable is used. A missing user blanks the name.
     */
    @Override
    public void showOptionView(Track track) {
        if (!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
            Glide.with(getContext()).load(track.getArtworkURL()).apply(RequestOptions.fitCenterTransform()).into(mImgAvatar);
        } else {
            Glide.with(getContext()).load(R.drawable.music).apply(RequestOptions.fitCenterTransform()).into(mImgAvatar);
        }
        if (track.getMiniUser() != null) {
            mTxtUserName.setText(track.getMiniUser().getUserName());
        } else {
            mTxtUserName.setText("");
        }
        // Integer division turns milliseconds into whole seconds, so 61999 becomes 61. When the
        // hour part is "0", only minutes and seconds are shown.
        int duration = track.getDuration() / 1000;
        String hour = LuzUtil.getHour(duration);
        String min = LuzUtil.getMin(duration);
        String second = LuzUtil.getSecond(duration);
        String strTime = "0".equals(hour) ? String.format("%s:%s", min, second) : String.format("%s:%s:%s", hour, min, second);
        mTxtDuration.setText(strTime);
        mTxtTrackTitle.setText(track.getTitle());
        // For a track, this label shows the playback count through LuzUtil.shortStringOf rather
        // than a track count.
        mTxtPlayCount.setText(LuzUtil.shortStringOf(track.getPlaybackCount()));
        // Unlike the playlist fragments, this class loads a fresh animation on every show and
        // hide.
        Animation animBottomUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom_option_pane);
        mOptionView.setVisibility(View.VISIBLE);
        mContentOptionView.startAnimation(animBottomUp);
    }
    /**
     * Slides the content out and sets the overlay to GONE only when that animation ends, so
     * isShowingOptionView still reports true during the slide.
     */
    @Override
    public void hideOptionView() {
        Animation animBottomDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_bottom_option_pane);
        animBottomDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mOptionView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mContentOptionView.startAnimation(animBottomDown);
    }
    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwMusic;
    }
    /**
     * True whenever the overlay is not GONE. False before onCreateView.
     */
    @Override
    public boolean isShowingOptionView() {
        return this.mOptionView == null ? false : (this.mOptionView.getVisibility() == View.GONE ? false : true);
    }
    /**
     * Returns the whole overlay, not the inner content block that the animations move.
     */
    @Override
    public View getOptionViewPane() {
        return mOptionView;
    }
    /**
     * Sends a search to the presenter once the view exists, or stores it for onCreateView
     * otherwise. After creation mKeyword is left unchanged.
     */
    public void doSearch(String keyWord){
        if (isCreated) mSearchMusicPresenter.refreshData(keyWord);
        else mKeyword = keyWord;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Does nothing if it is called before onCreateView has found the spacer.
     */
    public void showBottomSpacer(){
        if (mBottomSpacer!=null) mBottomSpacer.setVisibility(View.VISIBLE);
    }
}

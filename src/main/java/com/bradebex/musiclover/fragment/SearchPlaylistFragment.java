/*
 * Shows playlist search results in a list with pull-to-refresh, plus a bottom pane that slides up
 * with details of one playlist. onCreateView builds the views and a SearchPlaylistPresenterImpl
 * and gives the presenter this fragment as its view. It then replays any keyword that doSearch
 * stored before the view existed. Later calls to doSearch go straight to the presenter. The slide
 * animations are loaded once and reused, and touching the pane dismisses it.
 */
package com.bradebex.musiclover.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.bradebex.musiclover.entity.Playlist;
import com.bradebex.musiclover.presenter.SearchPlaylistPresenter;
import com.bradebex.musiclover.presenter.impl.SearchPlaylistPresenterImpl;
import com.bradebex.musiclover.util.LuzUtil;
import com.bradebex.musiclover.view.PlaylistWithOptionView;

public class SearchPlaylistFragment extends Fragment implements PlaylistWithOptionView {
    private SearchPlaylistPresenter mSearchPlaylistPresenter;
    /**
     * Tells doSearch whether the presenter has been built. It stays false until onCreateView runs.
     */
    private boolean                 isCreated               =   false;
    private View                    mOptionView,            mContentOptionView          ,   mBottonSpacer;
    private ImageView               mImgAvatar;
    private TextView                mTxtUserName,           mTxtDuration,               mTxtTrackTitle,         mTxtPlayCount;
    /**
     * Loaded on first use, then reused. The slide-out animation carries the listener that hides
     * the overlay.
     */
    private Animation               mAnimBottomUp,          mAnimBottomDown;
    private SwipeRefreshLayout      mSwMusic;
    private RecyclerView            mRv;
    /**
     * Track count formats: singular for zero or one tracks, plural above that.
     */
    private String mCountSingle,            mCountMultiple;
    /**
     * Keyword held until onCreateView. The empty string means nothing is pending.
     */
    private String mKeyword = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_playlist_with_option, container, false);
        mRv = view.findViewById(R.id.recyclerView);
        mSwMusic = view.findViewById(R.id.swMusic);
        mOptionView = view.findViewById(R.id.layoutOption);
        mContentOptionView = mOptionView.findViewById(R.id.layoutContentOption);
        mImgAvatar = mOptionView.findViewById(R.id.imgAvatar);
        mTxtUserName = mOptionView.findViewById(R.id.txtUserName);
        mTxtDuration = mOptionView.findViewById(R.id.txtDuration);
        mTxtTrackTitle = mOptionView.findViewById(R.id.txtTrackTitle);
        mTxtPlayCount = mOptionView.findViewById(R.id.txtPlayCount);
        mBottonSpacer = mOptionView.findViewById(R.id.bottomSpacer);
        // The presenter is created before the stored keyword is replayed, since the replay calls
        // refreshData on it.
        mSearchPlaylistPresenter = new SearchPlaylistPresenterImpl(getContext(),getActivity());
        isCreated = true;
        mSearchPlaylistPresenter.setView(this);
        // Consuming every touch on the pane keeps touches from reaching the list underneath. A
        // gesture's first event calls hideOptionView.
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
        if (!"".equals(mKeyword)) mSearchPlaylistPresenter.refreshData(mKeyword);
        // showOptionView reads these formats, so they must be set before it is first called.
        mCountSingle = getResources().getString(R.string.text_track_single);
        mCountMultiple = getResources().getString(R.string.text_track_multi);
        // This screen makes the bottom spacer visible. MyPlaylistFragment uses the same layout but
        // leaves the spacer as the layout sets it.
        mBottonSpacer.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Fills the pane from one playlist and slides the content up. When the artwork URL is null or
     * empty, the bundled music drawable is used. A missing user blanks the name. Duration, title
     * and track count are then filled in.
     */
    @Override
    public void showOptionView(Playlist item) {
        if (!LuzUtil.isNullOrEmpty(item.getArtworkURL())) {
            Glide.with(getContext()).load(item.getArtworkURL()).apply(RequestOptions.fitCenterTransform()).into(mImgAvatar);
        } else {
            Glide.with(getContext()).load(R.drawable.music).apply(RequestOptions.fitCenterTransform()).into(mImgAvatar);
        }
        if (item.getMiniUser() != null) {
            mTxtUserName.setText(item.getMiniUser().getUserName());
        } else {
            mTxtUserName.setText("");
        }
        // Milliseconds become whole seconds with the fraction dropped, so 3600500 becomes 3600.
        // The hour part is shown only when it is not "0".
        int duration = (int) (item.getDuration() / 1000);
        String hour = LuzUtil.getHour(duration);
        String min = LuzUtil.getMin(duration);
        String second = LuzUtil.getSecond(duration);
        String strTime = "0".equals(hour) ? String.format("%s:%s", min, second) : String.format("%s:%s:%s", hour, min, second);
        mTxtDuration.setText(strTime);
        mTxtTrackTitle.setText(item.getTitle());
        // A count of 0 or 1 uses the singular format, and 2 or more uses the plural. Each format
        // gets the count as its argument.
        if (item.getTrackCount()<=1) {
            String count = String.format(mCountSingle,item.getTrackCount());
            mTxtPlayCount.setText(count);
        } else {
            String count = String.format(mCountMultiple,item.getTrackCount());
            mTxtPlayCount.setText(count);
        }
        if (mAnimBottomUp==null) mAnimBottomUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom_option_pane);
        // The overlay becomes visible first, so the content's slide-in can be seen.
        mOptionView.setVisibility(View.VISIBLE);
        mContentOptionView.startAnimation(mAnimBottomUp);
    }
    /**
     * Before onCreateView the keyword is only stored, so just the last one is replayed. After that
     * it goes straight to refreshData.
     */
    public void doSearch(String keyWord){
        if (isCreated) mSearchPlaylistPresenter.refreshData(keyWord);
        else mKeyword = keyWord;
    }
    @Override
    public void hideOptionView() {
        if (mAnimBottomDown==null) {
            mAnimBottomDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_bottom_option_pane);
            mAnimBottomDown.setAnimationListener(new Animation.AnimationListener() {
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
        }
        mContentOptionView.startAnimation(mAnimBottomDown);
    }
    @Override
    public void showProgress() {
        mSwMusic.setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        mSwMusic.setRefreshing(false);
    }

    /**
     * True when the overlay is not GONE. False before the views exist.
     */
    @Override
    public boolean isShowingOptionView() {
        return this.mOptionView == null ? false : (this.mOptionView.getVisibility() == View.GONE ? false : true);
    }

    @Override
    public RecyclerView getRvPlaylist() {
        return mRv;
    }
    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwMusic;
    }
    /**
     * Returns the inner content block that slides, not the overlay.
     */
    @Override
    public View getOptionView() {
        return mContentOptionView;
    }

    @Override
    public void setMenuOption1(int imageResource, int textResource) {
    }

    @Override
    public void setMenuOption2(int imageResource, int textResource) {
    }

    @Override
    public void setMenuOption3(int imageResource, int textResource) {
    }
}

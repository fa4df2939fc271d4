/*
 * Lists genres in a RecyclerView with one banner ad row placed at a position picked between 5 and
 * 9 when the adapter is built. Adapter positions map to genres by skipping the ad slot,
 * getItemViewType picks the ad or the genre layout, and tapping a genre row starts
 * MusicByGenreActivity with the genre's code and name. Each ad holder starts a Google banner load
 * when it is created, and switchAd swaps between that banner and a Facebook banner on failures, at
 * most once every 30 seconds per holder. An optional listener receives each bound genre holder for
 * further binding.
 */
package com.bradebex.musiclover.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.activity.MusicByGenreActivity;
import com.bradebex.musiclover.entity.Genre;

import java.util.ArrayList;
import java.util.List;

public class GenreRvAdapter extends RecyclerView.Adapter<GenreRvAdapter.GenreViewHolder> {
    /**
     * View-type values returned by getItemViewType; onCreateViewHolder inflates the ad layout only
     * for TYPE_AD.
     */
    private final int TYPE_AD = 0;
    private final int TYPE_DATA = 1;
    private List<Genre> mGenres;
    private Context mContext;
    private GenreHolderListener mHolderListener;
    /**
     * Adapter position of the ad row, set once in the constructor and never changed by setGenres.
     */
    private int mAdIndex;

    /**
     * For example, a clock reading ending in 7 gives 7 % 5 = 2, which puts the ad at position 7.
     */
    public GenreRvAdapter(Context context) {
        super();
        mGenres = new ArrayList<>();
        mContext = context;
        // show ad at a time-based index between 5 and 9
        mAdIndex = 5 + (int) (System.currentTimeMillis() % 5);
    }

    public void setGenres(List<Genre> genres) {
        mGenres.clear();
        mGenres.addAll(genres);
        // Redraws everything, because the new list size can also add or remove the extra ad row.
        notifyDataSetChanged();
    }

    public void setHolderListener(GenreHolderListener holderListener) {
        mHolderListener = holderListener;
    }

    @NonNull
    @Override
    public GenreViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View view;
        if (type == TYPE_AD) {
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_genre_ad_row, viewGroup, false);
        } else {
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_genre_list_row, viewGroup, false);
        }
        return new GenreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GenreViewHolder holder, int i) {
        if (i == mAdIndex) {
            // ad row loads itself in the holder
        } else {
            // Rows after the ad are shifted down by one: with the ad at 7, position 6 shows genre
            // 6 and position 8 shows genre 7.
            int index = i;
            if (i > mAdIndex) {
                index = i - 1; // adjust data index
            }
            final Genre genre = mGenres.get(index);

            holder.txtGenreName.setText(genre.getName());
            holder.layoutGenre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The genre's code and name travel as string-keyed extras, so
                    // MusicByGenreActivity has to read these same keys.
                    Intent intent = new Intent(mContext, MusicByGenreActivity.class);
                    intent.putExtra("INTENT_PARAM_GENRE", genre.getCode());
                    intent.putExtra("INTENT_PARAM_TITLE_ACTION_BAR", genre.getName());
                    mContext.startActivity(intent);
                }
            });
            // Runs after the name and click handler are set, so the listener sees a fully bound
            // row and can override either.
            if (mHolderListener != null) {
                mHolderListener.onBindGenreHolder(holder, genre);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Depends only on the position; shorter lists never reach it because getItemCount stays
        // below mAdIndex.
        return position == mAdIndex ? TYPE_AD : TYPE_DATA;
    }

    /**
     * With the ad at 7, seven genres give a count of 7 and no ad row, while eight genres give 9,
     * with the ad at 7 and genre 7 at position 8.
     */
    @Override
    public int getItemCount() {
        // one extra row for the ad when the list reaches past the ad index
        return mGenres.size() > mAdIndex ? mGenres.size() + 1 : mGenres.size();
    }

    /**
     * One holder class serves both layouts; views missing from the inflated layout come back null,
     * so a null layoutGenre marks an ad row and a null layoutAdRow marks a genre row.
     */
    public class GenreViewHolder extends RecyclerView.ViewHolder {
        View layoutGenre;
        public ImageView img1;
        public ImageView img2;
        public ImageView img3;

        TextView txtGenreName;

        // ads
        private final RelativeLayout layoutAdRow;
        private final com.google.android.gms.ads.AdView adView;
        private com.facebook.ads.AdView fbAdView;
        /**
         * Time of the last banner swap; starting at 0 lets the first failure swap at once.
         */
        private long mLastSwitchTime = 0;

        GenreViewHolder(View itemView) {
            super(itemView);
            layoutGenre = itemView.findViewById(R.id.layoutGenre);
            txtGenreName = itemView.findViewById(R.id.txtGenreName);
            layoutAdRow = itemView.findViewById(R.id.layoutAdRow);

            // row data
            if (layoutGenre != null) {
                img1 = layoutGenre.findViewById(R.id.img1);
                img2 = layoutGenre.findViewById(R.id.img2);
                img3 = layoutGenre.findViewById(R.id.img3);
            } else {
                img1 = null;
                img2 = null;
                img3 = null;
            }

            // row ad
            if (layoutAdRow != null) {
                adView = layoutAdRow.findViewById(R.id.bannerAdView);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // load Facebook adView
                        switchAd();
                    }
                });
                // The request is made when the holder is created, not on bind, so a recycled ad
                // holder does not reload when it is bound again.
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else {
                adView = null;
            }
        }

        /**
         * Toggles which network's banner is visible: if the Google banner shows, it is hidden and
         * the Facebook one shown and loaded; otherwise the Facebook banner is hidden and Google
         * reloads. Calls within 30000 ms of the last swap return early, so two failing networks
         * alternate at most once every 30 seconds.
         */
        private void switchAd() {
            long now = System.currentTimeMillis();
            if (now - mLastSwitchTime < 30000) {
                return;
            }

            mLastSwitchTime = now;

            if (adView.getVisibility() == View.VISIBLE) {
                adView.setVisibility(View.GONE);

                // The Facebook view is built on the first swap only, centered in layoutAdRow and
                // reused by later swaps.
                if (fbAdView == null) {
                    fbAdView = new com.facebook.ads.AdView(mContext,
                            mContext.getResources().getString(R.string.fb_ad_banner_bottom),
                            com.facebook.ads.AdSize.BANNER_HEIGHT_90);
                    fbAdView.setAdListener(new com.facebook.ads.AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            switchAd();
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        // A click on the Facebook banner also swaps back to Google, under the same
                        // 30-second limit.
                        @Override
                        public void onAdClicked(Ad ad) {
                            switchAd();
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
                    RelativeLayout.LayoutParams fbParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    fbParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    layoutAdRow.addView(fbAdView, fbParams);
                }

                fbAdView.setVisibility(View.VISIBLE);
                fbAdView.loadAd();
            } else {
                // Reached when the Google banner is hidden; with no Facebook view built yet,
                // nothing changes.
                if (fbAdView != null) {
                    fbAdView.setVisibility(View.GONE);

                    adView.setVisibility(View.VISIBLE);
                    // load Google adView
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
            }

        }
    }

    public interface GenreHolderListener {
        void onBindGenreHolder(GenreViewHolder holder, Genre genre);
    }
}

/*
 * Builds the genre grid from AppConst.MUSIC_GENRES_MAP, leaving out the all-music entry, and
 * decorates each genre row with artwork from up to three of its hot tracks. The tracks for a genre
 * are fetched from the v2 SoundCloud service the first time its row is bound and kept in
 * mTrackByGenreMap by genre code, so later binds draw from that map with no request. setAdapter
 * must run before loadAllGenres, which writes the list into the adapter it creates. Each holder is
 * tagged with its current genre code so that a late response does not draw into a row that now
 * shows a different genre.
 */
package com.bradebex.musiclover.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.adapter.GenreRvAdapter;
import com.bradebex.musiclover.entity.Chart;
import com.bradebex.musiclover.entity.Genre;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.presenter.GenrePresenter;
import com.bradebex.musiclover.service.SCServiceV2;
import com.bradebex.musiclover.service.SoundCloud;
import com.bradebex.musiclover.util.AppConst;
import com.bradebex.musiclover.util.LuzUtil;
import com.bradebex.musiclover.util.SoundCloudUtil;
import com.bradebex.musiclover.view.GenreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GenrePresenterImpl implements GenrePresenter, GenreRvAdapter.GenreHolderListener {

    private final String TAG = getClass().getSimpleName();

    private Context mContext;
    private Activity mActivity;
    private FirebaseRemoteConfig mRemoteConfig;

    private SCServiceV2 scServiceV2;
    private GenreRvAdapter mGenreRvAdapter;

    private GenreView mGenreView;

    /**
     * Holds only successful responses, so a failed fetch leaves no entry and the next bind of that
     * genre requests again; a genre bound twice before its first answer sends two requests.
     */
    private Map<String, List<Track>> mTrackByGenreMap = new HashMap<>();

    public GenrePresenterImpl(Context context, Activity mActivity) {
        this.mContext = context;
        this.mActivity = mActivity;

        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        scServiceV2 = SoundCloud.getServiceV2();
    }

    @Override
    public void loadAllGenres() {
        List<Genre> genres = new ArrayList<>();
        // Keys and values are cast to String, so the map must hold only strings.
        for (Map.Entry m : AppConst.MUSIC_GENRES_MAP.entrySet()) {
            String code = (String) m.getValue();
            // The all-music code is skipped, so it never appears as a tile.
            if(code.equals("soundcloud:genres:all-music"))
                continue;
            Genre genre = new Genre();
            genre.setName((String) m.getKey());
            genre.setCode(code);
            genres.add(genre);
        }
        // Needs the adapter from setAdapter; called earlier, mGenreRvAdapter is still null.
        mGenreRvAdapter.setGenres(genres);
    }

    @Override
    public void setAdapter(RecyclerView recyclerView) {
        // The adapter is created once and reused, so later setAdapter calls keep its genres and
        // listener.
        if(mGenreRvAdapter == null) {
            mGenreRvAdapter = new GenreRvAdapter(mContext);
            mGenreRvAdapter.setHolderListener(this);
        }
        recyclerView.setAdapter(mGenreRvAdapter);
    }

    @Override
    public void setView(GenreView view) {
        mGenreView = view;
    }

    @Override
    public void onBindGenreHolder(final GenreRvAdapter.GenreViewHolder holder, final Genre genre) {
        // The genre the holder shows now, so a late answer for an earlier one is not drawn in it.
        holder.itemView.setTag(genre.getCode());
        if(mTrackByGenreMap.containsKey(genre.getCode())) {
            try {
                // Any exception while drawing is printed and the row keeps its current images.
                mapTrackArtwork2GenreHolder(holder, mTrackByGenreMap.get(genre.getCode()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Call API and catch Hot tracks for Genre
            scServiceV2.getHotMusicByGenre(mRemoteConfig.getString("new_soundcloud_client_id"),
                    genre.getCode(), 0, 3, new Callback<Chart>() {
                        @Override
                        public void success(Chart chart, Response response) {
                            List<Track> tracks = new ArrayList<>(3);
                            // Copies the track out of each chart item in order; the list is sized
                            // for three, matching the request.
                            for(int i = 0; i < chart.getChartItems().size(); i++) {
                                tracks.add(chart.getChartItems().get(i).getTrack());
                            }

                            // Cached before the tag check, so the answer is kept even if the row
                            // has moved on and is reused when this genre is bound again.
                            mTrackByGenreMap.put(genre.getCode(), tracks);
                            // Example: a holder bound to genre A is recycled for genre B before
                            // A's answer arrives; its tag now reads B, so A's tracks are cached
                            // but not drawn there.
                            if (!genre.getCode().equals(holder.itemView.getTag())) return;
                            try {
                                mapTrackArtwork2GenreHolder(holder, tracks);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // On failure nothing is cached and the row keeps whatever images it
                            // already had.
                            SoundCloudUtil.onError(error, mActivity);
                        }
                    });
        }
    }

    private void mapTrackArtwork2GenreHolder(GenreRvAdapter.GenreViewHolder holder, List<Track> tracks) {
        // Track positions 0, 1 and 2 map to img1, img2 and img3; later entries are ignored, and
        // with fewer than three tracks the remaining images are left untouched.
        for(int i = 0; i < tracks.size(); i++) {
            Track t = tracks.get(i);
            switch (i) {
                case 0:
                    // A missing or empty artwork URL falls back to the bundled music drawable, so
                    // every listed track fills its slot.
                    if (!LuzUtil.isNullOrEmpty(t.getArtworkURL()))
                        Glide.with(mContext)
                                .load(t.getArtworkURL())
                                .apply(RequestOptions.fitCenterTransform())
                                .into(holder.img1);
                    else
                        Glide.with(mContext)
                                .load(R.drawable.music)
                                .apply(RequestOptions.fitCenterTransform())
                                .into(holder.img1);
                    break;
                case 1:
                    if (!LuzUtil.isNullOrEmpty(t.getArtworkURL()))
                        Glide.with(mContext)
                                .load(t.getArtworkURL())
                                .apply(RequestOptions.fitCenterTransform())
                                .into(holder.img2);
                    else
                        Glide.with(mContext)
                                .load(R.drawable.music)
                                .apply(RequestOptions.fitCenterTransform())
                                .into(holder.img2);
                    break;
                case 2:
                    if (!LuzUtil.isNullOrEmpty(t.getArtworkURL()))
                        Glide.with(mContext)
                                .load(t.getArtworkURL())
                                .apply(RequestOptions.fitCenterTransform())
                                .into(holder.img3);
                    else
                        Glide.with(mContext)
                                .load(R.drawable.music)
                                .apply(RequestOptions.fitCenterTransform())
                                .into(holder.img3);
                    break;
            }
        }
    }
}

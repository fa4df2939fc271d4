/*
 * Feeds a RecyclerView with track rows, optionally mixed with banner ad rows, and provides static
 * dialogs for adding a track to a stored playlist or creating a new one. Tracks live in mTracks,
 * while adList holds the adapter positions taken by ad rows. getItemViewType, onBindViewHolder,
 * appendData and removeData translate between those positions and track indexes by counting the
 * ads before a row. A row whose track carries only an id is fetched from the SoundCloud service on
 * bind and redrawn when the answer arrives. Clicks go to a MusicRowEventListener, and setLocal and
 * setFavorite affect only holders created after they are called.
 */
package com.bradebex.musiclover.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.dao.MusicService;
import com.bradebex.musiclover.dao.SQLiteManager;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.media.MediaPlayEvent;
import com.bradebex.musiclover.scentity.ScPlaylist;
import com.bradebex.musiclover.scentity.ScTrack;
import com.bradebex.musiclover.service.SCService;
import com.bradebex.musiclover.service.SoundCloud;
import com.bradebex.musiclover.util.LuzUtil;
import com.bradebex.musiclover.util.SoundCloudUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MusicRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; onCreateViewHolder inflates the ad row for
     * VIEW_TYPE_AD and a track row otherwise.
     */
    private final int VIEW_TYPE_AD = 0;
    private final int VIEW_TYPE_DATA = 1;
    /**
     * The first ad row sits at adapter position AD_START, and one more follows every AD_STEP
     * positions: 3, 23, 43 and so on.
     */
    private final int AD_START = 3;
    private final int AD_STEP = 20;
    /**
     * Ad network codes given to AdViewHolder.loadAd; onBindViewHolder picks one from the parity of
     * the clock.
     */
    private final int AD_AM = 0;
    private final int AD_FB = 1;

    private boolean isInPlayer;
    private boolean isShowAd;
    /**
     * Adapter positions of ad rows, not track indexes, kept in ascending order; it stays empty
     * when the adapter is in the player or ads are off.
     */
    private List<Integer> adList = new ArrayList<>();
    private boolean isLocal = false;
    private boolean isPlaying = false;
    private boolean isFavorite = false;
    /**
     * Compared with equals in the player layout to mark the current row.
     */
    private Track mPlayingTrack = null;

    private Context mContext;
    private Activity mActivity;
    private SCService mScService;
    private FirebaseRemoteConfig mRemoteConfig;
    private MusicRowEventListener mRowListener;
    private RequestOptions mOptionsRoundedCorner;

    private List<Track> mTracks = new ArrayList<>();

    /**
     * Does nothing for a null track; otherwise lists the stored playlists plus a final create
     * entry.
     */
    public static void showAdd2PlaylistDialog(Context context, Track track) {
        if (track == null) {
            return;
        }

        // The dialog works on an ScTrack copy of the track; a missing mini user gives an empty
        // user id and name.
        final ScTrack scTrack = new ScTrack();
        scTrack.setArtworkUrl(track.getArtworkURL());
        scTrack.setDuration(track.getDuration());
        scTrack.setStreamUrl(track.getStreamURL());
        scTrack.setTitle(track.getTitle());
        scTrack.setTrackId(track.getId());
        scTrack.setUserId(track.getMiniUser() != null ? track.getMiniUser().getId() : "");
        scTrack.setUserName(track.getMiniUser() != null ? track.getMiniUser().getUserName() : "");

        final MusicService musicService = MusicService.getInstance(SQLiteManager
                .getInstance(context.getApplicationContext()).getWritableDatabase());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_title_select_playlist);

        final List<ScPlaylist> onlinePlaylists = musicService.getOnlinePlaylists();
        // There is one slot more than the stored playlists, because the last entry opens the
        // create dialog: with 2 playlists, index 2 is the create item.
        final String[] playlistNames = new String[onlinePlaylists.size() + 1];
        int idx = 0;
        for (ScPlaylist p : onlinePlaylists) {
            playlistNames[idx++] = p.getTitle();
        }
        playlistNames[idx] = context.getResources().getString(R.string.title_add_playlist);

        builder.setItems(playlistNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == playlistNames.length - 1) {
                    showCreatePlaylistDialog(context, scTrack);
                } else {
                    long playlistId = onlinePlaylists.get(which).getId();
                    // A track already in the chosen playlist is only reported with a toast, not
                    // inserted a second time.
                    if (musicService.checkTrackInPlaylist(playlistId, scTrack)) {
                        Toast.makeText(context, R.string.msg_playlist_existed, Toast.LENGTH_SHORT).show();
                    } else {
                        musicService.addTrackToPlaylist(playlistId, scTrack);
                        String msg = context.getResources().getString(R.string.msg_playlist_add);
                        Toast.makeText(context, String.format(msg, scTrack.getTitle()), Toast.LENGTH_SHORT).show();
                    }
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * With a null track this only creates the playlist; otherwise the track is added to the new
     * playlist right after it is stored.
     */
    public static void showCreatePlaylistDialog(final Context context, final ScTrack track) {
        final MusicService musicService = MusicService.getInstance(SQLiteManager
                .getInstance(context.getApplicationContext()).getWritableDatabase());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_title_create_playlist);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_create_playlist, null);
        builder.setView(layout);

        final EditText txtName = layout.findViewById(R.id.txtPlaylistName);
        builder.setPositiveButton(R.string.button_create, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = txtName.getEditableText().toString();
                // A blank name shows a toast and stores nothing.
                if (LuzUtil.isNullOrEmpty(title)) {
                    Toast.makeText(context, R.string.msg_empty_playlist_name, Toast.LENGTH_SHORT).show();
                } else {
                    ScPlaylist playlist = new ScPlaylist();
                    playlist.setTitle(title);
                    long pid = musicService.createPlaylist(0, playlist);
                    // A non-positive id is taken as failure, and the dialog closes without a
                    // message.
                    if (pid <= 0) {
                        dialog.dismiss();
                        return;
                    }

                    if (track != null) {
                        musicService.addTrackToPlaylist(pid, track);
                        String msg = context.getResources().getString(R.string.msg_playlist_add);
                        Toast.makeText(context, String.format(msg, track.getTitle()), Toast.LENGTH_SHORT).show();
                    } else {
                        String msg = context.getResources().getString(R.string.msg_playlist_created);
                        Toast.makeText(context, String.format(msg, title), Toast.LENGTH_SHORT).show();
                    }

                    dialog.dismiss();
                }
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The constructor flags stay fixed for the adapter's life; ads can only appear when isInPlayer
     * is false and isShowAd is true.
     */
    public MusicRvAdapter(Context context, Activity activity, boolean isInPlayer, boolean isShowAd) {
        mContext = context;
        mActivity = activity;
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Artwork is fitted, then given corners of 4-pixel radius.
        mOptionsRoundedCorner = new RequestOptions()
                .fitCenter()
                .transform(new RoundedCorners(4));
        mScService = SoundCloud.getService();

        this.isInPlayer = isInPlayer;
        this.isShowAd = isShowAd;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_AD) {
            View layoutRow = LayoutInflater.from(mContext).inflate(R.layout.layout_native_ad_row, parent, false);
            return new AdViewHolder(layoutRow, mContext);
        }

        // Player rows use a separate layout that has the index and soundwave views.
        View layoutRow;
        if (isInPlayer)
            layoutRow = LayoutInflater.from(mContext)
                    .inflate(R.layout.track_list_row_player_new, parent, false);
        else
            layoutRow = LayoutInflater.from(mContext)
                    .inflate(R.layout.track_list_row, parent, false);

        TrackViewHolder holder = new TrackViewHolder(layoutRow);
        // Visibility is set only here, so later setLocal or setFavorite calls don't change holders
        // that were already created or are recycled.
        if (isLocal) {
            holder.imgMore.setVisibility(View.GONE);
        }

        if (isFavorite || isLocal) {
            holder.imgPlayCount.setVisibility(View.INVISIBLE);
            holder.playCount.setVisibility(View.INVISIBLE);
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        // Rows count both tracks and ads: 50 tracks with ads at 3, 23 and 43 give 53.
        return mTracks.size() + adList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (adList.contains(position)) {
            return VIEW_TYPE_AD;
        } else {
            return VIEW_TYPE_DATA;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdViewHolder) {
            // The clock's parity picks AdMob (0) or Facebook (1), and each bind loads an ad again.
            int rand = (int) (System.currentTimeMillis() % 2);
            ((AdViewHolder) holder).loadAd(rand);
            return;
        }

        // Counts the ad rows above this position to turn it into a track index: with ads at 3 and
        // 23, position 30 maps to track 28.
        int skipped = 0;

        for (int i = 0; i < adList.size(); i ++) {
            if (adList.get(i) < position) {
                skipped ++;
            } else {
                break;
            }
        }

        final TrackViewHolder trackVh = (TrackViewHolder) holder;

        final Track track = mTracks.get(position - skipped);
        // A late answer below binds only if the holder still shows this track.
        trackVh.itemView.setTag(track);

        // A track with no title, no artwork and zero duration holds only its id, so its details
        // are fetched first; until they arrive, nothing is bound to the holder.
        if (track.getTitle() == null &&
            track.getArtworkURL() == null &&
            track.getDuration() == 0) {
            mScService.getTrackFullInfo(mRemoteConfig.getString("new_soundcloud_client_id"),
                    track.getId(), new Callback<Track>() {
                        @Override
                        public void success(Track trackDetail, Response response) {
                            // fillTrack writes into the same Track object held in mTracks, so
                            // later binds of this row skip the fetch.
                            fillTrack(track, trackDetail);

                            try {
                                if (trackVh.itemView.getTag() == track)
                                    bindTrackToHolder(track, trackVh);
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Giving the track a title stops the placeholder test from matching,
                            // so a failed track is not requested again on every bind.
                            track.setTitle(mContext.getResources().getString(R.string.lbl_track_not_available));
                            track.setArtworkURL("");
                            try {
                                if (trackVh.itemView.getTag() == track)
                                    bindTrackToHolder(track, trackVh);
                                SoundCloudUtil.onError(error, mActivity);
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        } else {
            try {
                bindTrackToHolder(track, trackVh);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Copies the fields that /tracks/{id} gives onto a track that held only its id.
     */
    public static void fillTrack(Track track, Track trackDetail) {
        // Each of the six fields is overwritten, null values included.
        track.setArtworkURL(trackDetail.getArtworkURL());
        track.setDuration(trackDetail.getDuration());
        track.setMiniUser(trackDetail.getMiniUser());
        track.setPermalinkUrl(trackDetail.getPermalinkUrl());
        track.setTitle(trackDetail.getTitle());
        track.setPlaybackCount(trackDetail.getPlaybackCount());
    }

    /**
     * Runs on a normal bind and when a fetch answers; the three click listeners are attached again
     * each time, and they read the holder's adapter position at click time rather than at bind
     * time.
     */
    private void bindTrackToHolder(final Track track, final TrackViewHolder holder) {
        if (!isInPlayer) {
            // Null or empty artwork falls back to the bundled music drawable.
            if (!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
                Glide.with(mContext).load(track.getArtworkURL())
                        .apply(mOptionsRoundedCorner)
                        .into(holder.imgTrackImage);
            } else {
                Glide.with(mContext).load(R.drawable.music)
                        .apply(mOptionsRoundedCorner)
                        .into(holder.imgTrackImage);
            }
        } else {
            // No ads are inserted in the player, so the adapter position plus one is the track's
            // 1-based number.
            holder.txtIndex.setText(String.valueOf(holder.getAdapterPosition() + 1));

            // The playing row hides its number and add button and shows the soundwave instead.
            if (mPlayingTrack.equals(track)) {
                holder.txtIndex.setVisibility(View.INVISIBLE);
                holder.imgSoundWave.setVisibility(View.VISIBLE);
                holder.imgAdd.setVisibility(View.INVISIBLE);

                // An animated GIF plays while music plays, and a static image shows when paused.
                if (isPlaying) {
                    Glide.with(mContext)
                            .asGif()
                            .load(R.drawable.soundwave)
                            .into(holder.imgSoundWave);
                } else {
                    Glide.with(mContext)
                            .load(R.drawable.soundwave_off)
                            .into(holder.imgSoundWave);
                }
            } else {
                // Other rows restore the views, because a recycled holder may have been the
                // playing row.
                holder.txtIndex.setVisibility(View.VISIBLE);
                holder.imgSoundWave.setVisibility(View.INVISIBLE);
                holder.imgAdd.setVisibility(View.VISIBLE);
            }
        }

        if (track.getMiniUser() != null)
            holder.txtUserName.setText(track.getMiniUser().getUserName());
        else
            holder.txtUserName.setText("");
        holder.trackTitle.setText(track.getTitle());
        holder.playCount.setText(LuzUtil.shortStringOf(track.getPlaybackCount()));
        holder.imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRowListener != null)
                    mRowListener.onAddClick(holder.getAdapterPosition(), track);
            }
        });
        holder.imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRowListener != null)
                    mRowListener.onMoreClick(holder.getAdapterPosition(), track);
            }
        });
        holder.layoutRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRowListener != null)
                    mRowListener.onRowClick(holder.getAdapterPosition(), track);
            }
        });
    }

    /**
     * Empties both lists and reports that, then adds the new tracks and ad positions. With 3 or
     * fewer tracks, a single ad follows the last track, so 0 tracks give one ad row at position 0.
     */
    public void refreshData(List<Track> tracks, boolean isInPlayer) {
        mTracks.clear();
        adList.clear();
        notifyDataSetChanged();

        mTracks.addAll(tracks);
        if (!this.isInPlayer && isShowAd) {
            if (tracks.size() <= AD_START) {
                adList.add(tracks.size());
            } else {
                adList.add(AD_START);
                // Integer division counts the extra ads: 50 tracks give (50 - 3) / 20 = 2, so the
                // ads sit at 3, 23 and 43.
                int count = (tracks.size() - AD_START) / AD_STEP;
                for (int i = 1; i <= count; i ++) {
                    adList.add(i * AD_STEP + AD_START);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Adds the tracks after the current last row and reports one inserted range that starts at the
     * old item count. Only ad positions not already in adList are added and counted.
     */
    public void appendData(List<Track> tracks) {
        int insertPos = mTracks.size() + adList.size();
        mTracks.addAll(tracks);

        int adCount = 0;
        // For example, going from 50 to 70 tracks adds an ad at 63 and reports 21 items inserted
        // at position 53.
        if (!isInPlayer && isShowAd && mTracks.size() > AD_START) {
            if (adList.size() == 0) { // Add Initial AD entry
                adList.add(AD_START);
                adCount ++;
            }

            int count = (mTracks.size() - AD_START) / AD_STEP;
            for (int i = 1; i <= count; i ++) {
                int pos = i * AD_STEP + AD_START;
                if (!adList.contains(pos)) {
                    adList.add(pos);
                    adCount ++;
                }
            }
        }

        notifyItemRangeInserted(insertPos, tracks.size() + adCount);
    }

    /**
     * Does nothing for a track not in the list. Otherwise it removes the track, shifts the ads
     * after it and notifies.
     */
    public void removeData(Track track) {
        int index = mTracks.indexOf(track);
        if (index < 0)
            return;

        mTracks.remove(index);
        // The row's adapter position counts the ad rows before it (adList is ascending).
        int position = index;
        for (int i = 0; i < adList.size() && adList.get(i) <= position; i ++) {
            position ++;
        }
        // The ad rows after it move up with the rest, so the last one still follows a track.
        for (int i = 0; i < adList.size(); i ++) {
            if (adList.get(i) > position) {
                adList.set(i, adList.get(i) - 1);
            }
        }
        // With ads at 3 and 23, removing track 5 removes row 6 and moves the second ad to 22.
        notifyItemRemoved(position);
        // Rows from the removed position on are rebound, so the player numbers shift down.
        notifyItemRangeChanged(position, mTracks.size() - index);

        List<Track> tracks = new ArrayList<>(1);
        tracks.add(track);
        // Subscribers on the default EventBus receive a MediaPlayEvent that holds just the removed
        // track.
        MediaPlayEvent event = new MediaPlayEvent(3, tracks);
        EventBus.getDefault().post(event);
    }

    public void setRowListener(MusicRowEventListener listener) {
        mRowListener = listener;
    }

    /**
     * Returns the live list, not a copy; changes made through it reach the adapter without a
     * notify call.
     */
    public List<Track> getAllTracks() {
        return mTracks;
    }

    /**
     * The row of the old playing track and the row of the new one are both redrawn, and a track
     * missing from the list (index -1) is skipped.
     */
    public void setPlayingTrack(Track track) {
        // Refresh Status
        int idx1 = mTracks.indexOf(mPlayingTrack);
        mPlayingTrack = track;
        int idx2 = mTracks.indexOf(track);
        if (idx1 >= 0)
            notifyItemChanged(idx1);
        if (idx2 >= 0)
            notifyItemChanged(idx2);
    }

    /**
     * Redraws only the playing track's row, so its soundwave switches between animated and static.
     */
    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
        int index = mTracks.indexOf(mPlayingTrack);
        notifyItemChanged(index);
    }

    /**
     * Read only in onCreateViewHolder, so call this before rows are created.
     */
    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    /**
     * Read only in onCreateViewHolder: it hides the more button and the play count on holders
     * created afterwards.
     */
    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    /**
     * Looks up the row's views once; imgMore and imgAdd are the surrounding layouts that take the
     * clicks.
     */
    private class TrackViewHolder extends RecyclerView.ViewHolder {
        final View layoutRow;
        final TextView txtIndex;
        final ImageView imgSoundWave;
        final ImageView imgTrackImage;
        final TextView  txtUserName;
        final TextView trackTitle;
        final TextView playCount;
        final ImageView imgPlayCount;
        final View imgMore;
        final View imgAdd;

        TrackViewHolder(View row) {
            super(row);

            layoutRow = row.findViewById(R.id.layoutRow);
            txtIndex = row.findViewById(R.id.txtIndex);
            imgSoundWave = row.findViewById(R.id.imgSoundWave);
            imgTrackImage = row.findViewById(R.id.imgTrackImage);
            txtUserName = row.findViewById(R.id.txtUserName);
            trackTitle = row.findViewById(R.id.txtTrackTitle);
            playCount = row.findViewById(R.id.txtPlayCount);
            imgPlayCount = row.findViewById(R.id.imgPlayCount);
            imgMore = row.findViewById(R.id.layoutMore);
            imgAdd = row.findViewById(R.id.layoutAdd);
        }
    }

    /**
     * Holds the layout's AdMob banner and, created the first time it is needed, a Facebook banner
     * in the same row; switchAd keeps only one of them visible.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        final RelativeLayout layoutAdRow;
        final com.google.android.gms.ads.AdView adView;
        private com.facebook.ads.AdView fbAdView;
        private Context mContext;
        /**
         * Time of the last switch; starting at 0 lets the first switch through at once.
         */
        private long mLastSwitchTime = 0;

        AdViewHolder(View row, Context context) {
            super(row);

            mContext = context;
            layoutAdRow = row.findViewById(R.id.layoutAdRow);
            adView = layoutAdRow.findViewById(R.id.bannerAdView);

            // A failed AdMob load hands over to the other network.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                    switchAd();
                }
            });
        }

        /**
         * Type 0 requests an AdMob banner directly, while type 1 goes through switchAd so the
         * throttle and visibility toggle apply.
         */
        public void loadAd(int type) {
            if (type == AD_AM) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else if (type == AD_FB) {
                switchAd();
            }
        }

        /**
         * Allows at most one switch per 30 seconds per holder, so error callbacks from both
         * networks cannot bounce between them faster than that.
         */
        private void switchAd() {
            long now = System.currentTimeMillis();
            if (now - mLastSwitchTime < 30 * 1000) {
                return;
            }

            mLastSwitchTime = now;
            // If AdMob is showing, it is hidden and the Facebook banner is shown and loaded. If
            // AdMob is hidden and a Facebook view exists, the roles are reversed. If AdMob is
            // hidden and no Facebook view exists, nothing happens.
            if (adView.getVisibility() == View.VISIBLE) {
                adView.setVisibility(View.GONE);
                if (fbAdView == null) {
                    // Created once per holder and added to the row centered, so later switches
                    // only change visibility and load again.
                    fbAdView = new com.facebook.ads.AdView(mContext,
                    mContext.getResources().getString(R.string.fb_ad_banner_bottom), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                    fbAdView.setAdListener(new com.facebook.ads.AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            switchAd();
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // A click on the Facebook banner also switches the row back to AdMob.
                            switchAd();
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {}
                    });
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    layoutAdRow.addView(fbAdView, params);
                }

                fbAdView.setVisibility(View.VISIBLE);
                fbAdView.loadAd();
            } else if (fbAdView != null) {
                fbAdView.setVisibility(View.GONE);
                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }
    }

    /**
     * Each callback gets the row's adapter position at click time, which counts any ad rows above
     * it, together with the row's track.
     */
    public interface MusicRowEventListener {
        void onAddClick(int position, Track track);
        void onMoreClick(int position, Track track);
        void onRowClick(int position, Track track);
    }
}

/*
 * Shows playlists as rows with a cover image, title, author name and track count, and passes row
 * and "more" taps to an optional listener. When a playlist has no artwork, the cover comes from
 * its first track's artwork, and when that is empty too it comes from a bundled drawable, all
 * loaded through Glide. The list is filled by refreshData or appendData and changed in place by
 * removePlaylist. notifyPlaylistChanged and removePlaylist find a row by comparing local ids, and
 * only the first match is used.
 */
package com.bradebex.musiclover.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.entity.Playlist;

import java.util.ArrayList;
import java.util.List;

public class PlaylistRvAdapter extends RecyclerView.Adapter<PlaylistRvAdapter.PlaylistViewHolder> {

    private Context mContext;
    private List<Playlist> mPlaylists;
    private String mCountSingle;
    private String mCountMultiple;
    private PlaylistRvAdapter.OnPlaylistRowListener mOnPlaylistRowListener;

    public PlaylistRvAdapter(Context context) {
        this.mContext = context;
        mPlaylists = new ArrayList<>();
        mCountSingle = mContext.getResources().getString(R.string.text_track_single);
        mCountMultiple = mContext.getResources().getString(R.string.text_track_multi);
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_playlist_row, parent, false);
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        // A null element is allowed: it binds as a row with empty texts, an empty count and the
        // default cover.
        final Playlist playlist = mPlaylists.get(position);
        holder.txtPlaylistName.setText(playlist == null ? "" : playlist.getTitle());
        holder.txtAuthor.setText(playlist == null || playlist.getMiniUser() == null ? "" : playlist.getMiniUser().getUserName());

        // The cover URL starts empty, so a null playlist falls through to the drawable below.
        String imgURL = "";
        holder.txtTrackCount.setText("");
        if (playlist != null) {
            imgURL = playlist.getArtworkURL();
            // Fall back to the first track's artwork when the playlist has none
            if ("".equals(imgURL) && playlist.getTrackCount() > 0)  {
                // This runs only when the track count is positive.
                imgURL = playlist.getTracks().get(0).getArtworkURL();
            }
            // Zero and one both use the singular format string, so 0 and 1 give the singular text
            // and 3 gives the plural text.
            if (playlist.getTrackCount() <= 1) {
                holder.txtTrackCount.setText(String.format(mCountSingle, playlist.getTrackCount()));
            } else {
                holder.txtTrackCount.setText(String.format(mCountMultiple, playlist.getTrackCount()));
            }
        }

        // A null URL, such as a null first-track artwork, is treated like an empty one and shows
        // the drawable.
        if (imgURL != null && !"".equals(imgURL)) {
            Glide.with(mContext).load(imgURL).apply(RequestOptions.fitCenterTransform()).into(holder.imgPlaylistCover);
        } else {
            Glide.with(mContext).load(R.drawable.bg_playlist_small).apply(RequestOptions.fitCenterTransform()).into(holder.imgPlaylistCover);
        }

        // The listeners are set again on every bind so that a recycled holder reports the playlist
        // now at its position. Taps are ignored until setOnPlaylistRowListener has been called.
        holder.layoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnPlaylistRowListener != null) {
                    mOnPlaylistRowListener.onMoreClick(playlist);
                }
            }
        });

        holder.layoutRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnPlaylistRowListener != null) {
                    mOnPlaylistRowListener.onRowClick(playlist);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPlaylists == null ? 0 : mPlaylists.size();
    }

    /**
     * Empties the list and refreshes, then copies in the new items and refreshes again. Passing a
     * null list makes addAll throw.
     */
    public void refreshData(List<Playlist> data, boolean isSleep) {
        mPlaylists.clear();
        notifyDataSetChanged();

        mPlaylists.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * This only re-binds a row and leaves the list unchanged, so the row shows whatever the stored
     * element holds now. A playlist with a local id of zero or less cannot be matched, so every
     * row is redrawn.
     */
    public void notifyPlaylistChanged(Playlist playlist) {
        if (playlist.getLocalId() > 0) {
            int index = -1;
            for (int i = 0; i < mPlaylists.size(); i++) {
                if (mPlaylists.get(i).getLocalId() == playlist.getLocalId()) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                notifyItemChanged(index);
            }
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * A playlist with a local id of zero or less, or one with no matching element, leaves the list
     * unchanged.
     */
    public void removePlaylist(Playlist playlist) {
        if (playlist.getLocalId() > 0) {
            int index = -1;
            for (int i = 0; i < mPlaylists.size(); i++) {
                if (mPlaylists.get(i).getLocalId() == playlist.getLocalId()) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                mPlaylists.remove(index);
                notifyItemRemoved(index);
            }
        }
    }

    /**
     * The insert starts at the old size. With 10 rows and 5 new items, positions 10 to 14 are
     * announced.
     */
    public void appendData(List<Playlist> data) {
        int oldTotal = mPlaylists.size();
        mPlaylists.addAll(data);
        notifyItemRangeInserted(oldTotal, data.size());
    }

    public void setOnPlaylistRowListener(OnPlaylistRowListener onPlaylistRowListener) {
        mOnPlaylistRowListener = onPlaylistRowListener;
    }

    /**
     * Both callbacks receive the playlist bound to the tapped row, which may be null.
     */
    public interface OnPlaylistRowListener {
        void onMoreClick(Playlist playlist);
        void onRowClick(Playlist playlist);
    }

    static class PlaylistViewHolder extends RecyclerView.ViewHolder {

        final View layoutRow;
        final ImageView imgPlaylistCover;
        final TextView txtPlaylistName;
        final TextView txtAuthor;
        final TextView txtTrackCount;
        final View layoutMore;

        /**
         * The name, author and count views are looked up inside layoutRow, so the row layout must
         * nest them under that view. The cover and "more" views are found from the item root.
         */
        PlaylistViewHolder(View itemView) {
            super(itemView);
            layoutRow = itemView.findViewById(R.id.layoutRow);
            imgPlaylistCover = itemView.findViewById(R.id.imgPlaylistCover);
            txtPlaylistName = layoutRow.findViewById(R.id.txtPlaylistName);
            txtAuthor = layoutRow.findViewById(R.id.txtAuthor);
            txtTrackCount = layoutRow.findViewById(R.id.txtTrackCount);
            layoutMore = itemView.findViewById(R.id.layoutMore);
        }
    }
}

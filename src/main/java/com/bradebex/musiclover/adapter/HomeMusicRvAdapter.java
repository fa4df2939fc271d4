/*
 * Shows home-screen tracks as cards with cover art, title and uploader name. refreshData replaces
 * the adapter's own list and redraws, and onBindViewHolder fills each card from that list. The
 * cover and the info area are separate click targets that report the bound track to a
 * HomeItemListener through different callbacks. getAllTracks exposes the live list, so callers see
 * every later refresh and any change they make to it shows up from the next bind on.
 */
package com.bradebex.musiclover.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.util.LuzUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeMusicRvAdapter extends RecyclerView.Adapter<HomeMusicRvAdapter.HomeMusicViewHolder> {
    private Context mContext;
    private List<Track> mTracks;
    private HomeItemListener mHomeItemListener;

    public HomeMusicRvAdapter(Context context) {
        super();
        mContext = context;
        mTracks = new ArrayList<>();
    }

    /**
     * Copies the tracks, so later changes to the caller's list do not reach the adapter.
     */
    public void refreshData(List<Track> tracks) {
        mTracks.clear();
        mTracks.addAll(tracks);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull HomeMusicViewHolder homeMusicViewHolder, int i) {
        final Track track = mTracks.get(i);

        // Uses the 500-pixel artwork URL and falls back to the bundled music drawable when it is
        // null or empty; loading either image on every bind keeps a recycled card from showing the
        // previous cover.
        if (!LuzUtil.isNullOrEmpty(track.getArtworkURL500())) {
            Glide.with(mContext)
                    .load(track.getArtworkURL500())
                    .apply(RequestOptions.fitCenterTransform())
                    .into(homeMusicViewHolder.imgCover);
        } else {
            Glide.with(mContext)
                    .load(R.drawable.music)
                    .apply(RequestOptions.fitCenterTransform())
                    .into(homeMusicViewHolder.imgCover);
        }

        homeMusicViewHolder.txtName.setText(track.getTitle());
        // A track with no uploader gets an empty author, which also clears text a recycled card
        // may still show.
        if (track.getMiniUser() != null) {
            homeMusicViewHolder.txtAuthor.setText(track.getMiniUser().getUserName());
        } else {
            homeMusicViewHolder.txtAuthor.setText("");
        }

        // Both listeners are replaced on every bind and capture this card's track; with no
        // HomeItemListener set, taps do nothing.
        homeMusicViewHolder.imgCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHomeItemListener != null) {
                    mHomeItemListener.onHomeCoverClick(track);
                }
            }
        });
        homeMusicViewHolder.layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHomeItemListener != null) {
                    mHomeItemListener.onHomeInfoClick(track);
                }
            }
        });
    }

    @NonNull
    @Override
    public HomeMusicViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_home_item, viewGroup, false);
        return new HomeMusicViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mTracks.size();
    }

    /**
     * Returns the backing list itself rather than a copy; editing it without a notify call leaves
     * the RecyclerView out of step with its data.
     */
    public List<Track> getAllTracks() {
        return mTracks;
    }

    public void setHomeItemListener(HomeItemListener homeItemListener) {
        mHomeItemListener = homeItemListener;
    }

    /**
     * Looks up the card's views once per holder, so binding only sets their content.
     */
    class HomeMusicViewHolder extends RecyclerView.ViewHolder {
        ImageView imgCover;
        TextView txtAuthor;
        TextView txtName;
        View layoutInfo;

        HomeMusicViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutInfo = itemView.findViewById(R.id.layoutInfo);
            imgCover = itemView.findViewById(R.id.imgCover);
            txtAuthor = itemView.findViewById(R.id.txtAuthor);
            txtName = itemView.findViewById(R.id.txtName);
        }
    }

    public interface HomeItemListener {
        void onHomeCoverClick(Track track);
        void onHomeInfoClick(Track track);
    }
}

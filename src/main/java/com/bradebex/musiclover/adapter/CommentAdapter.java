/*
 * Supplies a ListView-style widget with comment rows: author avatar, comment body, author name and
 * formatted creation time. getView inflates comment_list_row only when it has no view to reuse,
 * caches the child views in a ViewHolder stored as the view's tag, and on reuse takes them back
 * from that tag instead of searching again. The list passed to the constructor is kept by
 * reference, and setTrackComments rewrites that same list in place, so the caller's list changes
 * as well.
 */
package com.bradebex.musiclover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.entity.TrackComment;
import com.bradebex.musiclover.util.LuzUtil;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
    private Context mContext;
    private List<TrackComment> trackComments;

    public CommentAdapter(Context context, List<TrackComment> comments) {
        super();
        mContext = context;
        trackComments = comments;
    }

    @Override
    public int getCount() {
        return trackComments.size();
    }

    @Override
    public TrackComment getItem(int position) {
        return trackComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot rather than a particular comment
        // once the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TrackComment trackComment = getItem(position);

        final ViewHolder vh;
        // A null convertView means no row can be reused yet, so the row is built and its views are
        // tagged once; later calls only read the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_list_row, parent, false);
            vh = new ViewHolder();
            vh.imgUserImage = convertView.findViewById(R.id.imgUserImage);
            vh.txtComment = convertView.findViewById(R.id.txtComment);
            vh.txtUserName = convertView.findViewById(R.id.txtUserName);
            vh.txtCreatedAt = convertView.findViewById(R.id.txtCreatedAt);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // load trackComment profile picture
        if (!LuzUtil.isNullOrEmpty(trackComment.getMiniUser().getAvatarUrl())) {
            Glide.with(mContext)
                    .load(trackComment.getMiniUser().getAvatarUrl())
                    .apply(RequestOptions.fitCenterTransform())
                    .into(vh.imgUserImage);
        } else {
            // The bundled user drawable is used when the avatar URL is null or empty; it is loaded
            // through Glide too, so a reused row never keeps the previous author's avatar.
            Glide.with(mContext)
                    .load(R.drawable.user)
                    .apply(RequestOptions.fitCenterTransform())
                    .into(vh.imgUserImage);
        }

        vh.txtComment.setText(trackComment.getBody());
        vh.txtUserName.setText(trackComment.getMiniUser().getUserName());
        // The creation time goes through LuzUtil.scDateAsString before it is shown, rather than
        // being displayed as stored.
        vh.txtCreatedAt.setText(LuzUtil.scDateAsString(trackComment.getCreatedAt()));

        return convertView;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must notify for the list to redraw with
     * the new comments.
     */
    public void setTrackComments(List<TrackComment> comments) {
        trackComments.clear();
        trackComments.addAll(comments);
    }

    static class ViewHolder {
        ImageView imgUserImage;
        TextView txtComment;
        TextView txtUserName;
        TextView txtCreatedAt;
    }
}

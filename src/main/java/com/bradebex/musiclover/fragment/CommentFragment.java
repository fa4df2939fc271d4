/*
 * Comment tab of the player. It asks the SoundCloud service for the comments of the current track
 * and fills a list with the result. refreshComment stores the track and fetches right away if the
 * view exists. Otherwise onCreateView fetches when it builds the view, so a track set early is not
 * lost. The txtMsg view is shown when there is no track or the result is empty, and hidden when
 * comments arrive.
 */
package com.bradebex.musiclover.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.adapter.CommentAdapter;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.entity.TrackCmtResult;
import com.bradebex.musiclover.service.SCService;
import com.bradebex.musiclover.service.SoundCloud;
import com.bradebex.musiclover.util.SoundCloudUtil;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentFragment extends Fragment {
    private ListView mLstComment;
    private TextView mTxtCmtMsg;
    private Track mTrack;
    private CommentAdapter mCommentAdapter;
    private boolean isCreated = false;
    private FirebaseRemoteConfig mRemoteConfig;
    private SCService scService;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.player_tab_comment, container, false);
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        mLstComment = v.findViewById(R.id.listComment);
        mTxtCmtMsg = v.findViewById(R.id.txtMsg);
        mCommentAdapter = new CommentAdapter(getContext(), new ArrayList<>());
        mLstComment.setAdapter(mCommentAdapter);
        scService = SoundCloud.getService();
        if(mTrack != null) {
            loadTrackComment(mTrack);
        }
        // Set after the first load, so a refreshComment call made earlier only stores its track
        // and leaves the fetch to onCreateView.
        isCreated = true;
        return v;
    }

    public void refreshComment(Track track) {
        mTrack = track;
        if(isCreated) {
            loadTrackComment(mTrack);
        }
    }

    private void loadTrackComment(Track track) {
        if(track == null) {
            // A null track empties the list and shows the message without making a request.
            mCommentAdapter.setTrackComments(new ArrayList<>());
            mTxtCmtMsg.setVisibility(View.VISIBLE);
            return;
        }
        // The client id is read from Remote Config on every request, so a newly activated value
        // applies to the next load. The track id and the values 0 and 100 are passed as given.
        scService.getTrackComments(mRemoteConfig.getString("new_soundcloud_client_id"), track.getId(), 0, 100, new Callback<TrackCmtResult>() {
            @Override
            public void success(TrackCmtResult trackCmtResult, Response response) {
                mCommentAdapter.setTrackComments(trackCmtResult.getComments());
                mCommentAdapter.notifyDataSetChanged();
                if(trackCmtResult.getComments().size() == 0) {
                    mTxtCmtMsg.setVisibility(View.VISIBLE);
                }else {
                    mTxtCmtMsg.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the list and the message keep their previous state. The error goes to
                // SoundCloudUtil.onError together with the hosting activity.
                SoundCloudUtil.onError(error, getActivity());
            }

        });
    }
}

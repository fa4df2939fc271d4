/*
 * Drives the saved-playlist screen. A background task reads the stored online playlists and turns
 * each one into a Playlist whose tracks carry only ids. It hands the list to the row adapter,
 * which reports taps back here. A row tap opens the detail screen, while the more button records
 * the row in currentPlaylist and opens the option sheet, whose three entries play, rename or
 * delete that playlist. Rename and delete write through MusicService and then patch the adapter in
 * place instead of reloading. setView must run before any load result arrives or a row is tapped,
 * since the progress, option sheet and refresh all go through the stored view.
 */
package com.bradebex.musiclover.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.activity.PlaylistDetailActivity2;
import com.bradebex.musiclover.adapter.MusicRvAdapter;
import com.bradebex.musiclover.adapter.PlaylistRvAdapter;
import com.bradebex.musiclover.dao.MusicService;
import com.bradebex.musiclover.dao.SQLiteManager;
import com.bradebex.musiclover.entity.MiniUser;
import com.bradebex.musiclover.entity.Playlist;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.media.MediaPlayEvent;
import com.bradebex.musiclover.presenter.MyPlaylistPresenter;
import com.bradebex.musiclover.scentity.ScPlaylist;
import com.bradebex.musiclover.service.SoundCloud;
import com.bradebex.musiclover.util.AppConst;
import com.bradebex.musiclover.util.LuzUtil;
import com.bradebex.musiclover.util.SoundCloudUtil;
import com.bradebex.musiclover.view.PlaylistWithOptionView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the listener for adapter rows, option-sheet entries and pull-to-refresh, so every user
 * action on the screen lands in this one object.
 */
public class MyPlaylistPresenterImpl implements MyPlaylistPresenter, PlaylistRvAdapter.OnPlaylistRowListener, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Used for dialogs, toasts and starting activities. The track-failure path casts it to
     * Activity, so it must be one when a playlist is played.
     */
    private Context mContext;
    private MusicService musicService;
    private PlaylistRvAdapter playlistRvAdapter;
    /**
     * Playlist whose option sheet was last opened by onMoreClick. The option handlers act on it,
     * so it is null until a more button is tapped.
     */
    private Playlist currentPlaylist;
    private PlaylistWithOptionView playlistWithOptionView;
    private LinearLayoutManager layoutManager;

    public MyPlaylistPresenterImpl(Context context) {
        mContext = context;
        // Database-backed singleton opened through the application context, shared by the loader
        // and by the rename and delete dialogs.
        musicService = MusicService.getInstance(SQLiteManager.getInstance(mContext.getApplicationContext()).getWritableDatabase());
        playlistRvAdapter = new PlaylistRvAdapter(mContext);
        this.playlistRvAdapter.setOnPlaylistRowListener(this);
    }

    @Override
    public void loadMyPlaylist() {
        // THREAD_POOL_EXECUTOR lets the load run beside other AsyncTasks instead of waiting behind
        // them on the default serial executor. Each call, including every pull-to-refresh, starts
        // a new task.
        new LoadMyPlaylistAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRefresh() {
        loadMyPlaylist();
    }

    @Override
    public void onRowClick(Playlist playlist) {
        Intent intent = new Intent(mContext, PlaylistDetailActivity2.class);
        intent.putExtra("INTENT_PARAM_PLAYLIST", playlist);
        intent.putExtra("INTENT_PARAM_TYPE", 1);
        mContext.startActivity(intent);
    }

    @Override
    public void onMoreClick(Playlist playlist) {
        // Stored before the sheet is shown because the sheet's click handler receives only the
        // tapped View, not the playlist.
        currentPlaylist = playlist;
        playlistWithOptionView.showOptionView(playlist);
    }

    @Override
    public void onClick(View v) {
        // The ids keep the sheet layout's names, but setView relabels option 2 to rename and
        // option 3 to delete. So viewAddPlaylist renames and viewShare deletes, and each entry
        // hides the sheet before acting.
        switch (v.getId()) {
            case R.id.viewAddPlaying:
                playlistWithOptionView.hideOptionView();
                playAllTracksOfPlaylist(currentPlaylist);
                break;

            case R.id.viewAddPlaylist:
                playlistWithOptionView.hideOptionView();
                showRenamePlaylist(currentPlaylist);
                break;

            case R.id.viewShare:
                playlistWithOptionView.hideOptionView();
                showDeletePlaylistDialog(currentPlaylist);
                break;
        }
    }

    /**
     * The loader's tracks hold only ids, so each is filled from /tracks/{id} first, as
     * MusicRvAdapter fills its rows; the list is queued once every answer is in, and the players
     * show each track's title and user.
     */
    private void playAllTracksOfPlaylist(final Playlist playlist) {
        // The counter sits in an array so the anonymous callbacks can decrement it. It starts one
        // above the track count, and that extra unit is released only after the loop, so the event
        // cannot post before every request is issued. With 3 tracks it starts at 4: the three
        // callbacks bring it to 1 and the final call brings it to 0.
        final int[] waiting = {playlist.getTracks().size() + 1};
        for (final Track track : playlist.getTracks()) {
            SoundCloud.getService().getTrackFullInfo(
                    FirebaseRemoteConfig.getInstance().getString(AppConst.CONFIG_NEW_CLIENT_ID),
                    track.getId(), new Callback<Track>() {
                        @Override
                        public void success(Track trackDetail, Response response) {
                            MusicRvAdapter.fillTrack(track, trackDetail);
                            queueWhenFilled(playlist, waiting);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A failed track is still queued, keeping its id and a not-available
                            // title. It still counts down, so one failure does not stop the rest
                            // from playing.
                            track.setTitle(mContext.getResources().getString(R.string.lbl_track_not_available));
                            SoundCloudUtil.onError(error, (Activity) mContext);
                            queueWhenFilled(playlist, waiting);
                        }
                    });
        }
        // Releases the extra unit. For an empty playlist this call alone reaches zero and posts an
        // event with an empty list.
        queueWhenFilled(playlist, waiting);
    }

    /**
     * Posts only on the decrement that reaches zero. Playback starts at index 0 with the
     * playlist's own track list, whose tracks were filled in place.
     */
    private void queueWhenFilled(Playlist playlist, int[] waiting) {
        if (--waiting[0] == 0) {
            EventBus.getDefault().post(new MediaPlayEvent(0, playlist.getTracks()));
        }
    }

    private void showRenamePlaylist(final Playlist playlist) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.dialog_title_create_playlist);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.dialog_create_playlist, null);

        final EditText txtName = v.findViewById(R.id.txtPlaylistName);
        // Prefills the current title so it can be edited rather than retyped. The dialog reuses
        // the create-playlist title and layout.
        txtName.setText(playlist.getTitle());

        builder.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pName = txtName.getEditableText().toString();
                // An empty name only shows a toast. The dialog still closes and the title stays
                // unchanged.
                if (LuzUtil.isNullOrEmpty(pName)) {
                    Toast.makeText(mContext, R.string.msg_empty_playlist_name, Toast.LENGTH_SHORT).show();
                } else {
                    // The database is written first, then the same Playlist object is retitled and
                    // its row redrawn, so no reload is needed. The id passed is the one the loader
                    // stored with setLocalId, which is the online playlist id.
                    musicService.updatePlaylistTitle(playlist.getLocalId(), pName);

                    playlist.setTitle(pName);
                    playlistRvAdapter.notifyPlaylistChanged(playlist);
                }
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setView(v);
        builder.create().show();
    }
    /**
     * Display dialog to delete playlist
     * @param playlist
     */
    private void showDeletePlaylistDialog(final Playlist playlist) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.popup_confirm_delete);
        builder.setMessage(R.string.popup_confirm_delete_content);
        builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Removes the record by the same id the loader stored, then drops the row from the
                // adapter without reloading.
                musicService.deletePlaylist(playlist.getLocalId());
                Toast.makeText(mContext, R.string.msg_delete_ok, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                playlistRvAdapter.removePlaylist(playlist);
            }
        });
        builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss(); //Close dialog
            }
        });
        builder.create().show();
    }

    @Override
    public void setView(PlaylistWithOptionView view) {
        playlistWithOptionView = view;
        // Vertical list, not reversed.
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        playlistWithOptionView.getRvPlaylist().setLayoutManager(layoutManager);
        playlistWithOptionView.getRvPlaylist().setAdapter(playlistRvAdapter);
        // Pull-to-refresh calls onRefresh, which reruns the whole load.
        playlistWithOptionView.getSwipeRefreshLayout().setOnRefreshListener(this);

        playlistWithOptionView.setMenuOption2(R.drawable.ic_edit_grey, R.string.popup_rename);
        playlistWithOptionView.setMenuOption3(R.drawable.ic_remove_circle_outline_grey, R.string.popup_delete);

        // The sheet keeps its layout ids and only their icons and labels change above, which is
        // why onClick maps them to play, rename and delete.
        View playNext = playlistWithOptionView.getOptionView().findViewById(R.id.viewAddPlaying);
        View addPlaylist = playlistWithOptionView.getOptionView().findViewById(R.id.viewAddPlaylist);
        View share = playlistWithOptionView.getOptionView().findViewById(R.id.viewShare);

        playNext.setOnClickListener(this);
        addPlaylist.setOnClickListener(this);
        share.setOnClickListener(this);

    }

    /**
     * A new instance is built per load, since an AsyncTask can execute only once.
     */
    private class LoadMyPlaylistAsyncTask extends AsyncTask<Void, Void, List<Playlist>> {

        @Override
        protected List<Playlist> doInBackground(Void... params) {
            List<ScPlaylist> scPlaylists = musicService.getOnlinePlaylists();
            List<Playlist> localPlaylists = new ArrayList<Playlist>(scPlaylists.size());
            // One owner with empty id and name is shared by every playlist built here.
            MiniUser owner = new MiniUser();
            owner.setId("");
            owner.setUserName("");

            for (ScPlaylist scp: scPlaylists) {
                Playlist playlist = new Playlist();
                playlist.setTitle(scp.getTitle());
                playlist.setArtworkURL(scp.getArtworkURL());
                playlist.setMiniUser(owner);
                // The stored duration is in seconds and Playlist holds milliseconds, so 245
                // becomes 245000.
                playlist.setDuration(scp.getDurationSec() * 1000);
                // The count is taken from the id list, so it matches the number of tracks built
                // below.
                playlist.setTrackCount(scp.getTrackIds().size());
                playlist.setLocalId(scp.getId()); //Online id here
                // Each Track gets only its id here; playAllTracksOfPlaylist fills in the rest when
                // the playlist is played.
                Vector<Track> trackList = new Vector<Track>(playlist.getTrackCount());
                for (String tId: scp.getTrackIds()) {
                    Track track = new Track();
                    track.setId(tId);
                    trackList.add(track);
                }
                playlist.setTracks(trackList);
                playlist.setPlaylistType(0);
                localPlaylists.add(playlist);
            }
            return localPlaylists;
        }

        @Override
        protected void onPostExecute(List<Playlist> localPlaylists) {
            // Runs on the main thread, so the adapter and view can be touched here. setView must
            // already have run, or the view is null.
            playlistRvAdapter.refreshData(localPlaylists, true);
            playlistWithOptionView.hideProgress();
        }
    }
}

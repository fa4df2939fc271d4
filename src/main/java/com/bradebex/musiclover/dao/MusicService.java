/*
 * Carries out playlist and favourite-track operations on top of three DAOs, all obtained with the
 * same database handle. Links between playlists and tracks live in sc_playlist_track. When a
 * single track is added or removed, the playlist's duration_sec, and its artwork if it has none,
 * are updated. Single-track add, remove and check work only for online tracks. Favourites are a
 * flag on the stored track row.
 */
package com.bradebex.musiclover.dao;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.scentity.ScPlaylist;
import com.bradebex.musiclover.scentity.ScPlaylistTrack;
import com.bradebex.musiclover.scentity.ScTrack;
import com.bradebex.musiclover.util.LuzUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Service class to handle business logic relevant to music management including Playlist.
 */
public class MusicService {

    private final String TAG = "MusicService";

    private SQLiteDatabase db = null;

    private static MusicService instance = null;
    private MusicService(SQLiteDatabase dbFromUser) {
        this.db = dbFromUser;
    }

    /**
     * Singleton: the handle from the first call is kept, and later arguments are ignored.
     */
    public static MusicService getInstance(SQLiteDatabase dbFromUser) {
        if (instance == null) {
            instance = new MusicService(dbFromUser);
        }
        return instance;
    }

    /* Get online playlists include track ids */
    public List<ScPlaylist> getOnlinePlaylists() {
        // This runs one extra query per playlist to attach its track ids.
        List<ScPlaylist> playlists = ScPlaylistDao.getInstance(db).getOnlinePlaylists();
        List<String> trackIds;
        for (ScPlaylist playlist : playlists) {
            trackIds = getOnlineTrackIdsByPlaylist(playlist.getId());
            playlist.setTrackIds(trackIds);
        }
        return playlists;
    }

    public List<String> getOnlineTrackIdsByPlaylist(long playlistId) {
        return ScPlaylistTrackDao.getInstance(db).getTrackIdsByPlaylist(playlistId);
    }

    /* Update playlist info */
    public boolean updatePlaylistTitle(long playlistId, String title) {
        // Only the id and title are set here. ScPlaylistDao.update writes a field only if it is a
        // non-empty string or a non-negative duration.
        ScPlaylistDao dao = ScPlaylistDao.getInstance(db);
        ScPlaylist playlist = new ScPlaylist();
        playlist.setId(playlistId);
        playlist.setTitle(title);
        return dao.update(playlist);
    }

    /**
     * Remove track from playlist
     * @param playlistId
     * @param track
     * @return
     */
    public boolean removeTrackFromPlaylist(long playlistId, ScTrack track) {
        ScPlaylistTrackDao playlistTrackDao = ScPlaylistTrackDao.getInstance(db);
        ScPlaylistDao playlistDao = ScPlaylistDao.getInstance(db);
        // For an online track this returns true even if no link row was deleted. The duration is
        // reduced only when a link was actually removed.
        if (track.getTrackType() == ScTrack.TYPE_ONLINE) {
            int deleted = playlistTrackDao.deleteByPlaylistAndTrack(playlistId, track.getTrackId());
            ScPlaylist playlist = playlistDao.getById(playlistId);
            if (deleted > 0 && playlist != null) {
                ScPlaylist updatePlaylist = new ScPlaylist();
                updatePlaylist.setId(playlistId);
                // Integer division by 1000, clamped at zero. A playlist of 200 s minus a track of
                // 215500 gives 200 - 215 = -15, stored as 0.
                int updateDuration = playlist.getDurationSec() - (track.getDuration() / 1000);
                updatePlaylist.setDurationSec(updateDuration < 0 ? 0 : updateDuration);
                playlistDao.update(updatePlaylist);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Mapping a track to a playlist
     * @param playlistId
     * @param track
     * @return
     */
    public boolean addTrackToPlaylist(long playlistId, ScTrack track) {
        ScPlaylistTrackDao playlistTrackDao = ScPlaylistTrackDao.getInstance(db);
        ScPlaylistDao playlistDao = ScPlaylistDao.getInstance(db);
        if (track.getTrackType() == ScTrack.TYPE_ONLINE) {
            // An existing link makes the call succeed without inserting a row or changing the
            // duration.
            long rowIdPlaylistTrack = playlistTrackDao.getByPlaylistAndTrackId(playlistId, track.getTrackId());
            if (rowIdPlaylistTrack > 0) {
                // Already have
                return true;
            }
            // Only the playlist id and track id are set on the new link.
            ScPlaylistTrack playlistTrack = new ScPlaylistTrack();
            playlistTrack.setTrackId(track.getTrackId());
            playlistTrack.setPlaylistId(playlistId);
            long rowid = playlistTrackDao.insert(playlistTrack);
            ScPlaylist playlist = playlistDao.getById(playlistId);
            if (playlist != null) {
                ScPlaylist updatePlaylist = new ScPlaylist();
                updatePlaylist.setId(playlistId);
                // The track's artwork is copied only when the playlist has none, so the first
                // artwork added stays.
                if (LuzUtil.isNullOrEmpty(playlist.getArtworkURL())) {
                    updatePlaylist.setArtworkURL(track.getArtworkUrl());
                }
                // A playlist of 120 s plus a track of 95000 gives 120 + 95 = 215.
                updatePlaylist.setDurationSec(playlist.getDurationSec() + (track.getDuration() / 1000));
                playlistDao.update(updatePlaylist);
            }
            // Success depends on the link insert only. SQLiteDatabase.insert returns -1 on error.
            return rowid > 0;
        } else {
            Log.d(TAG, "TYPE_OFFLINE is not supported yet.");
            return false;
        }
    }

    /**
     * Offline tracks always report false.
     */
    public boolean checkTrackInPlaylist(long playlistId, ScTrack track) {
        ScPlaylistTrackDao playlistTrackDao = ScPlaylistTrackDao.getInstance(db);
        if (track.getTrackType() == ScTrack.TYPE_ONLINE) {
            long rowIdPlaylistTrack = playlistTrackDao.getByPlaylistAndTrackId(playlistId, track.getTrackId());
            return rowIdPlaylistTrack > 0;
        } else {
            return false;
        }
    }

    /**
     * Create new playlist with no track.
     * @param type (0=online)
     * @param onlyPlaylist only contains playlist value
     * @return return new row-id, -1=no title or duplicated title
     */
    public long createPlaylist(int type, ScPlaylist onlyPlaylist) {

        // Returns -1 both for an empty title and for a title already in use.
        if (LuzUtil.isNullOrEmpty(onlyPlaylist.getTitle())) {
            return -1L;
        }

        ScPlaylistDao dao = ScPlaylistDao.getInstance(db);
        // getByTitle returns 0 when no row has this title, so any positive value means the title
        // is taken.
        long id = dao.getByTitle(onlyPlaylist.getTitle());
        if (id > 0) {
            return -1L;
        }

        // The type, clamped duration and creation time are written into the passed object, so the
        // caller sees them.
        onlyPlaylist.setPlaylistType(type);
        if (onlyPlaylist.getDurationSec() < 0) {
            onlyPlaylist.setDurationSec(0);
        }
        onlyPlaylist.setCreatedAt(System.currentTimeMillis());
        return dao.insert(onlyPlaylist);
    }

    /**
     * Create playlist include track
     * @param type (0=online)
     * @param onlyPlaylist
     * @param tracks
     * @return return new row-id, a non-positive value on failure
     */
    public long createPlaylist(int type, ScPlaylist onlyPlaylist, List<ScTrack> tracks) {

        // A failure from the single-playlist overload, such as -1, is returned as is, and no
        // tracks are written.
        long playlistId = createPlaylist(type, onlyPlaylist);
        if (playlistId <= 0) {
            return playlistId;
        }

        ScTrackDao scTrackDao = ScTrackDao.getInstance(db);
        ScPlaylistTrackDao scPlaylistTrackDao = ScPlaylistTrackDao.getInstance(db);
        ScPlaylistTrack playlistTrack = null;
        long trackRowId = 0;
        int sqeNo = 0;
        for (ScTrack track : tracks) {
            // A track already stored under its track id reuses that row. Otherwise it is inserted,
            // and the new row id is linked. Unlike addTrackToPlaylist, there is no track-type
            // check here.
            trackRowId = scTrackDao.getRowIdByTrackId(track.getTrackId());
            if (trackRowId <= 0) {
                trackRowId = scTrackDao.insert(track);
            }
            playlistTrack = new ScPlaylistTrack();
            // Links are numbered 0, 1, 2 and so on, in the order of the list.
            playlistTrack.setIndexNum(sqeNo++);
            playlistTrack.setPlaylistId(playlistId);
            playlistTrack.setTrackId(track.getTrackId());
            playlistTrack.setTrackRowId(trackRowId);
            scPlaylistTrackDao.insert(playlistTrack);
        }

        return playlistId;
    }

    /**
     * Delete playlist
     * @param playlistId
     */
    public void deletePlaylist(long playlistId) {
        ScPlaylistDao dao = ScPlaylistDao.getInstance(db);
        ScPlaylistTrackDao playlistTrackDao = ScPlaylistTrackDao.getInstance(db);
        // The links are deleted first, then the playlist row.
        playlistTrackDao.deleteByPlaylist(playlistId);
        dao.delete(playlistId);
    }

    /**
     * Add to "My Music" with insert to database
     * @param track
     * @return
     */
    public boolean addFavoriteTrack(ScTrack track) {
        try {
            ScTrackDao dao = ScTrackDao.getInstance(db);
            // A stored track only has its flag set to 1. A new one is flagged and inserted, so
            // repeated calls do not add duplicate rows.
            ScTrack existTrack = dao.getByTrackId(track.getTrackId());
            if (existTrack != null) {
                dao.updateFavorite(existTrack.getTrackId(), 1);
            } else {
                track.setIsFavorite(1);
                dao.insert(track);
            }
            return true;
        } catch (Exception e) {
            // Any exception is printed and reported as false.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Remove track from "My Music"
     * @param trackId
     * @return
     */
    public boolean removeFavoriteTrack(String trackId) {
        try {
            ScTrackDao dao = ScTrackDao.getInstance(db);
            // Clears the flag only and keeps the track row.
            return dao.updateFavorite(trackId, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Load favorite tracks
     * @param offset
     * @param limit
     * @return
     */
    public List<Track> getFavoriteTrack(int offset, int limit) {
        try {
            ScTrackDao dao = ScTrackDao.getInstance(db);
            // Offset and limit page through the flagged tracks. On an exception an empty list is
            // returned instead.
            return dao.getFavoriteTrack(offset, limit);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>(0);
        }
    }
}

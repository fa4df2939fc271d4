/*
 * Reads and writes rows of the sc_playlist table for MusicService, converting cursor rows to
 * ScPlaylist objects through cursor2Entity. It is a package-private singleton tied to the first
 * database handle it is given. Updates write only the fields that hold usable values, so a caller
 * can change one column by setting only the id and that field.
 */
package com.bradebex.musiclover.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradebex.musiclover.scentity.ScPlaylist;
import com.bradebex.musiclover.util.LuzUtil;

import java.util.ArrayList;
import java.util.List;

class ScPlaylistDao extends CommonDao {

    private static ScPlaylistDao instance = null;
    private ScPlaylistDao(SQLiteDatabase dbFromUser) {
        this.db = dbFromUser;
    }
    public static ScPlaylistDao getInstance(SQLiteDatabase dbFromUser) {
        if (instance == null) {
            instance = new ScPlaylistDao(dbFromUser);
        }
        return instance;
    }

    /**
     * Type 0 marks online playlists, matching createPlaylist's type parameter.
     */
    public List<ScPlaylist> getOnlinePlaylists() {
        String sqlPlaylist = "SELECT * FROM sc_playlist WHERE playlist_type = 0";
        Cursor cursor = db.rawQuery(sqlPlaylist, null);
        List<ScPlaylist> playlistList = new ArrayList<>();
        ScPlaylist playlist = null;
        if (cursor.moveToFirst()) {
            do {
                playlist = cursor2Entity(cursor);
                // Rows that fail to convert are skipped rather than failing the whole list.
                if (playlist != null) {
                    playlistList.add(playlist);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return playlistList;
    }

    /**
     * Copies every column except nothing-for-tracks into a new ScPlaylist. Any exception while
     * reading returns null, which callers treat as no playlist.
     */
    private ScPlaylist cursor2Entity(Cursor cursor) {
        ScPlaylist playlist = new ScPlaylist();
        try {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            int playlistType = cursor.getInt(cursor.getColumnIndex("playlist_type"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String artworkURL = cursor.getString(cursor.getColumnIndex("artwork_url"));
            long createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
            int indexNum = cursor.getInt(cursor.getColumnIndex("index_num"));
            int durationSec = cursor.getInt(cursor.getColumnIndex("duration_sec"));

            playlist.setId(id);
            playlist.setCreatedAt(createdAt);
            playlist.setIndexNum(indexNum);
            playlist.setPlaylistType(playlistType);
            playlist.setTitle(title);
            playlist.setDurationSec(durationSec);
            playlist.setArtworkURL(artworkURL);

            return playlist;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The id comes from AUTOINCREMENT and index_num is not written. It returns the new row id, or
     * -1 on error.
     */
    public long insert(ScPlaylist scPlaylist) {

        ContentValues values = new ContentValues();
        values.put("playlist_type", scPlaylist.getPlaylistType());
        values.put("title", scPlaylist.getTitle());
        values.put("artwork_url", scPlaylist.getArtworkURL());
        values.put("created_at", scPlaylist.getCreatedAt());
        values.put("duration_sec", scPlaylist.getDurationSec());

        return db.insert("sc_playlist", null, values);
    }

    /**
     * Exact match through a bound parameter. Returns the first matching id, or 0 when none match.
     */
    public long getByTitle(String title) {
        String[] params = new String[]{title};
        Cursor cursor = db.rawQuery("SELECT * FROM sc_playlist WHERE title = ?", params);
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndex("id"));
            cursor.close();
            return id;
        } else {
            cursor.close();
            return 0L;
        }
    }

    /**
     * Returns null when no row has this id.
     */
    public ScPlaylist getById(long playlistId) {
        String[] params = new String[]{String.valueOf(playlistId)};
        Cursor cursor = db.rawQuery("SELECT * FROM sc_playlist WHERE id = ?", params);
        if (cursor.moveToFirst()) {
            ScPlaylist playlist = cursor2Entity(cursor);
            cursor.close();
            return playlist;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Rejects ids of zero or less. A title or artwork is written only if non-empty, and a duration
     * only if zero or more. For example, id 5 with title "Road" and duration -1 updates only the
     * title of row 5. It returns false when nothing qualifies or no row matched.
     */
    public boolean update(ScPlaylist playlist) {
        if (playlist.getId() <= 0) {
            return false;
        }
        ContentValues values = new ContentValues();
        if (!LuzUtil.isNullOrEmpty(playlist.getTitle())) {
            values.put("title", playlist.getTitle());
        }
        if (!LuzUtil.isNullOrEmpty(playlist.getArtworkURL())) {
            values.put("artwork_url", playlist.getArtworkURL());
        }
        if (playlist.getDurationSec() >= 0) {
            values.put("duration_sec", playlist.getDurationSec());
        }
        int cntUpdateCol = values.size();
        if (cntUpdateCol <= 0) {
            return false;
        } else {
            int cntUpdated = db.update("sc_playlist", values, "id = " + playlist.getId(), null);
            return cntUpdated > 0;
        }
    }

    /**
     * Returns the number of deleted rows, and 0 without querying for an id of zero or less.
     */
    public long delete(long playlistId) {
        if (playlistId <= 0) {
            return 0L;
        } else {
            return db.delete("sc_playlist", "id = " + playlistId, null);
        }
    }
}

/*
 * Reads and writes the sc_playlist_track table, which links playlist rows to track ids so one
 * track can sit in many playlists and one playlist can hold many tracks. Every method uses the db
 * handle inherited from CommonDao, which getInstance sets once, and runs a single query, insert or
 * delete on that table. Lookups return ids, an empty list or 0, and deletes report how many link
 * rows they removed.
 */
package com.bradebex.musiclover.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradebex.musiclover.scentity.ScPlaylistTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌单歌曲表 数据表操作    Track与Playlist的多对多关系表操作
 */
class ScPlaylistTrackDao extends CommonDao {

    /**
     * Shared instance, created by the first getInstance call and reused by every later one.
     */
    private static ScPlaylistTrackDao instance;

    private ScPlaylistTrackDao(SQLiteDatabase database) {
        this.db = database;
    }

    /**
     * Lazily creates the instance on the first call; the database passed on any later call is
     * ignored, so all callers work on the handle given first.
     */
    public static ScPlaylistTrackDao getInstance(SQLiteDatabase database) {
        if (instance == null) {
            instance = new ScPlaylistTrackDao(database);
        }
        return instance;
    }

    /**
     * 根据歌单rowId 获取该歌单下的歌曲trackId
     * @param playlistRowId
     * @return
     */
    public List<String> getTrackIdsByPlaylist(long playlistRowId) {
        String sql = new StringBuilder()
                .append("SELECT track_id FROM sc_playlist_track WHERE playlist_id = ")
                .append(playlistRowId)
                .toString();

        Cursor c = db.rawQuery(sql, null);
        List<String> trackIds = new ArrayList<>();
        // moveToFirst is false for an empty result, so a playlist with no linked tracks yields an
        // empty list rather than null.
        if (c.moveToFirst()) {
            do {
                trackIds.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        return trackIds;
    }


    /**
     * 获取指定歌单下指定歌曲的关联行ID，不存在时返回0
     * @param playlistRowId
     * @param trackId
     * @return
     */
    public long getByPlaylistAndTrackId(long playlistRowId, String trackId) {
        String sql = "SELECT * FROM sc_playlist_track WHERE playlist_id = ? AND track_id = ?";
        String[] args = {String.valueOf(playlistRowId), trackId};
        Cursor c = db.rawQuery(sql, args);
        // Only the first matching row is read, and 0 stands for no link between this playlist and
        // track.
        if (c.moveToFirst()) {
            long id = c.getLong(c.getColumnIndex("id"));
            c.close();
            return id;
        } else {
            c.close();
            return 0;
        }
    }


    /**
     * 关联歌曲 - 歌单
     * @param scPlaylistTrack
     * @return
     */
    public long insert(ScPlaylistTrack scPlaylistTrack) {
        ContentValues cv = new ContentValues();
        cv.put("playlist_id", scPlaylistTrack.getPlaylistId());
        cv.put("track_id", scPlaylistTrack.getTrackId());
        cv.put("track_row_id", scPlaylistTrack.getTrackRowId());
        cv.put("index_num", scPlaylistTrack.getIndexNum());
        // SQLiteDatabase.insert returns the new row id, or -1 when the row can't be inserted.
        return db.insert("sc_playlist_track", null, cv);
    }

    /**
     * 取消歌曲-歌单关联
     * @param scPlaylistTrack
     * @return
     */
    public long delete(ScPlaylistTrack scPlaylistTrack) {
        // A null entity or an id of zero or less can't name a stored link, so nothing is deleted
        // and 0 is returned, the same result as a delete that matched nothing.
        if (scPlaylistTrack == null || scPlaylistTrack.getId() <= 0) {
            return 0;
        }

        String dClause = new StringBuilder()
                .append("id = ")
                .append(scPlaylistTrack.getId())
                .toString();
        // Returns the number of rows SQLite deleted for this id.
        return db.delete("sc_playlist_track", dClause, null);
    }

    /**
     * 取消所有关联该歌单的歌曲
     * @param playlistRowId
     * @return
     */
    public int deleteByPlaylist(long playlistRowId) {
        String dClause = new StringBuilder()
                .append("playlist_id = ")
                .append(playlistRowId)
                .toString();
        return db.delete("sc_playlist_track", dClause, null);
    }

    /**
     * 删除该歌单中关联的指定歌曲
     * @param playlistRowId
     * @param trackId
     * @return
     */
    public int deleteByPlaylistAndTrack(long playlistRowId, String trackId) {
        // Removes every row for this playlist and track pair, duplicates included, and returns how
        // many went.
        String dClause = "playlist_id = ? AND track_id = ?";
        String[] dArgs = {String.valueOf(playlistRowId), trackId};
        return db.delete("sc_playlist_track", dClause, dArgs);
    }



}

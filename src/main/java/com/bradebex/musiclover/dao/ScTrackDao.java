/*
 * Stores and looks up track records in sc_track by their string track_id, including stream and
 * artwork URLs, local path, duration, owner and a favorite flag. Single-row lookups turn the row
 * into an ScTrack through cursor2Entity, while the favorite list maps rows to Track through
 * Track.fromCursor. A null or empty track id stops the lookups and the delete before any query
 * runs. The database handle comes from the first getInstance call and is shared by every method.
 */
package com.bradebex.musiclover.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.scentity.ScTrack;
import com.bradebex.musiclover.util.LuzUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程歌曲表  数据表操作
 */
class ScTrackDao extends CommonDao {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static ScTrackDao instance;

    private ScTrackDao(SQLiteDatabase database) {
        this.db = database;
    }

    /**
     * Only the first call's database is kept; later calls return the same instance whatever handle
     * they pass.
     */
    public static ScTrackDao getInstance(SQLiteDatabase database) {
        if (instance == null) {
            instance = new ScTrackDao(database);
        }
        return instance;
    }

    /**
     * 获得远程歌曲的行ID
     * @param trackId
     * @return
     */
    public long getRowIdByTrackId(String trackId) {
        // A null or empty id returns 0, the same value as an id with no row, so callers can't tell
        // the two cases apart.
        if (LuzUtil.isNullOrEmpty(trackId)) {
            return 0;
        }

        String sql = "SELECT id FROM sc_track WHERE track_id = ?";
        Cursor c = db.rawQuery(sql, new String[]{trackId});
        // Only the first row with this track_id is used.
        if(c.moveToFirst()) {
            long rowId = c.getLong(0);
            c.close();
            return rowId;
        } else {
            c.close();
            return 0;
        }
    }

    /**
     * 获得远程歌曲实体
     * @param trackId
     * @return
     */
    public ScTrack getByTrackId(String trackId) {
        if (LuzUtil.isNullOrEmpty(trackId)) {
            return null;
        }

        String sql = "SELECT * FROM sc_track WHERE track_id = ?";
        Cursor c = db.rawQuery(sql, new String[]{trackId});
        if (c.moveToFirst()) {
            // moveToFirst has placed the cursor on a row, which cursor2Entity needs before it
            // reads any column.
            ScTrack scTrack = cursor2Entity(c);
            c.close();
            return scTrack;
        } else {
            c.close();
            return null;
        }
    }



    /**
     * Reads each sc_track column by name from the cursor's current row, so the query must select
     * all eleven columns, as SELECT * does; a column left out gives index -1 and the read fails.
     */
    private ScTrack cursor2Entity(Cursor c) {
        ScTrack scTrack = new ScTrack();
        long id = c.getLong(c.getColumnIndex("id"));
        int trackType = c.getInt(c.getColumnIndex("track_type"));
        String trackId = c.getString(c.getColumnIndex("track_id"));
        String title = c.getString(c.getColumnIndex("title"));
        String userId = c.getString(c.getColumnIndex("user_id"));
        String userName = c.getString(c.getColumnIndex("user_name"));
        String streamUrl = c.getString(c.getColumnIndex("stream_url"));
        String localPath = c.getString(c.getColumnIndex("local_path"));
        String artworkUrl = c.getString(c.getColumnIndex("artwork_url"));
        // Kept as an int; getFavoriteTrack only lists rows where it equals 1.
        int isFavorite = c.getInt(c.getColumnIndex("is_favorite"));
        int duration = c.getInt(c.getColumnIndex("duration"));

        scTrack.setArtworkUrl(artworkUrl);
        scTrack.setDuration(duration);
        scTrack.setId(id);
        scTrack.setLocalPath(localPath);
        scTrack.setStreamUrl(streamUrl);
        scTrack.setTitle(title);
        scTrack.setTrackId(trackId);
        scTrack.setTrackType(trackType);
        scTrack.setUserId(userId);
        scTrack.setUserName(userName);
        scTrack.setIsFavorite(isFavorite);

        return scTrack;
    }



    /**
     * 添加远程歌曲
     * @param scTrack
     * @return
     */
    public long insert(ScTrack scTrack) {
        ContentValues cv = new ContentValues();
        cv.put("track_type", scTrack.getTrackType());
        cv.put("artwork_url", scTrack.getArtworkUrl());
        cv.put("stream_url", scTrack.getStreamUrl());
        cv.put("local_path", scTrack.getLocalPath());
        cv.put("title", scTrack.getTitle());
        cv.put("track_id", scTrack.getTrackId());
        cv.put("user_id", scTrack.getUserId());
        cv.put("user_name", scTrack.getUserName());
        cv.put("duration", scTrack.getDuration());
        cv.put("is_favorite", scTrack.getIsFavorite());
        // Returns the new row id, or -1 if SQLite rejects the row.
        return db.insert("sc_track", null, cv);
    }

    /**
     * 删除远程歌曲
     * @param scTrack
     * @return
     */
    public int delete(ScTrack scTrack) {
        // A null entity or empty track id deletes nothing and returns 0.
        if (scTrack == null || LuzUtil.isNullOrEmpty(scTrack.getTrackId())) {
            return 0;
        }

        // Matching on track_id removes every row with that id, not only the one whose id field the
        // entity carries.
        String dClause = "track_id = ?";
        String[] dArgs = {scTrack.getTrackId()};
        return db.delete("sc_track", dClause, dArgs);
    }



    /**
     * 设置收藏状态
     * @param trackId
     * @param isFavorite
     * @return
     */
    public boolean updateFavorite(String trackId, int isFavorite) {
        ContentValues cv = new ContentValues();
        // Any int is stored as given, but only 1 is read back as a favorite by getFavoriteTrack.
        cv.put("is_favorite", isFavorite);
        String whereCause = "track_id = ?";
        String[] whereArgs = {trackId};
        // True when at least one row with this track_id changed; an unknown id gives false.
        return (db.update("sc_track", cv, whereCause, whereArgs) > 0);
    }


    /**
     * 获取收藏列表
     * @param index
     * @param limit
     * @return
     */
    public List<Track> getFavoriteTrack(int index, int limit) {
        List<Track> tracks = new ArrayList<>();

        // These are exactly the seven columns Track.fromCursor reads, so dropping one here makes
        // that mapping fail.
        String cols[] = new String[]{
                "artwork_url",
                "duration",
                "stream_url",
                "title",
                "user_id",
                "user_name",
                "track_id"
        };

        String selection = "is_favorite = ?";
        String[] selectionArgs = {"1"};
        // No ORDER BY is given, so the list follows SQLite's own row order.
        Cursor c = db.query("sc_track", cols, selection, selectionArgs, null, null, null);
        if (c.moveToFirst()) {
            do {
                // fromCursor leaves trackType at 0, so these tracks compare and hash by their
                // track_id.
                Track track = Track.fromCursor(c);
                tracks.add(track);
            } while (c.moveToNext());
        }
        c.close();

        return tracks;
    }


}

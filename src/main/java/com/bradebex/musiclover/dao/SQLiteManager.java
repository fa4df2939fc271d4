/*
 * Opens the app's SQLite database as a singleton helper and creates its three tables: tracks,
 * playlists and the links between them. The version passed to the helper is the last of three
 * version constants. Opening a database stored at an older version triggers onUpgrade, which drops
 * all three tables and recreates them empty, so stored playlists and favourites are lost.
 */
package com.bradebex.musiclover.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Helper class for creating and upgrading SQLite database.
 */
public class SQLiteManager extends SQLiteOpenHelper {

    private static final String TAG = "SQLiteManager";

    /** The Database Name */
    private static final String SQLITE_DB_NAME = "com.bradebex.musiccloud";

    /**
     * Versions only ever go up. CURRENT_VERSION must name the newest one, or onUpgrade will not
     * run for it.
     */
    private static final int VER_20160512 = 1;

    private static final int VER_20160525 = 2;

    private static final int VER_20170628 = 3;

    /** The Latest Version */
    private static final int CURRENT_VERSION = VER_20170628;

    /** Context passed from constructor. */
    private Context context = null;

    /**
     * Singleton. The Context from the first call is kept.
     */
    private static SQLiteManager instance = null;
    private SQLiteManager(Context context) {
        // The helper compares CURRENT_VERSION with the version stored in the file, and calls
        // onCreate or onUpgrade on first access to the database.
        super(context, SQLITE_DB_NAME, null, CURRENT_VERSION);
        this.context = context;
    }

    public static SQLiteManager getInstance(Context context) {
        if (instance == null) {
            instance = new SQLiteManager(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // createDatabase's result is ignored. A failure is only logged.
        createDatabase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both branches drop the tables through the open handle and call onCreate. A new version
        // needs its own branch here.
        if (oldVersion < VER_20160525) { // Patch from Initial to 20160525
            // Stored version 1 takes this branch and version 2 the next one, and both end with the
            // same empty schema.
            dropTables(db);
            onCreate(db);
        } else if (oldVersion >= VER_20160525 && oldVersion < VER_20170628) {
            dropTables(db);
            onCreate(db);
        }
    }

    /** Drops every table that createDatabase makes, through the open handle. */
    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS sc_track");
        db.execSQL("DROP TABLE IF EXISTS sc_playlist");
        db.execSQL("DROP TABLE IF EXISTS sc_playlist_track");
    }

    private void addFavoriteColumn(SQLiteDatabase db) {
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("ALTER TABLE")
                .append(" ADD")
                .append(" is_favorite INTEGER DEFAULT 0");
        try {
            db.execSQL(sbQuery.toString());
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Create database tables.
     * @param db
     * @return true=created succeeded, false=failed
     */
    private boolean createDatabase(SQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS, so a second run is harmless. SQLite treats lengths
        // such as TEXT(20) as plain TEXT.
        StringBuilder sbSqlTrack = new StringBuilder();
        sbSqlTrack.append("CREATE TABLE IF NOT EXISTS sc_track (")
                .append("id INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("track_type INTEGER,")
                .append("track_id TEXT(20),")
                .append("title TEXT(500),")
                .append("user_id TEXT(20),")
                .append("user_name TEXT(100),")
                .append("stream_url TEXT(500),")
                .append("local_path TEXT(500),")
                .append("artwork_url TEXT(500),")
                .append("duration INTEGER,")
                .append("is_favorite INTEGER DEFAULT 0")
                .append(")");
        StringBuilder sbSqlPlaylist = new StringBuilder();
        sbSqlPlaylist.append("CREATE TABLE IF NOT EXISTS sc_playlist (")
                .append("id INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("playlist_type INTEGER,")
                .append("title TEXT(500),")
                .append("artwork_url TEXT(500),")
                .append("duration_sec INTEGER,")
                .append("created_at INTEGER,")
                .append("index_num INTEGER")
                .append(")");
        StringBuilder sbSqlPlaylistTrack = new StringBuilder();
        // Links hold the playlist's row id and the track's string id, plus the sc_track row id
        // when it is known. No foreign keys are declared, so MusicService deletes links itself
        // before deleting a playlist.
        sbSqlPlaylistTrack.append("CREATE TABLE IF NOT EXISTS sc_playlist_track (")
                .append("id INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("playlist_id INTEGER,")
                .append("track_id TEXT(20),")
                .append("track_row_id INTEGER,")
                .append("index_num INTEGER")
                .append(")");
        // The three tables are created in order. If one fails, the later statements are skipped
        // and false is returned.
        try {
            db.execSQL(sbSqlTrack.toString());
            db.execSQL(sbSqlPlaylist.toString());
            db.execSQL(sbSqlPlaylistTrack.toString());
            return true;
        } catch(Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
}

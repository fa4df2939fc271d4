/*
 * Reads music files from the device's MediaStore and turns each row into a Track marked with type
 * 1. The title, MediaStore id, duration and artist are mapped, with the artist stored as the
 * MiniUser name. At most 200 tracks are returned per call.
 */
package com.bradebex.musiclover.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bradebex.musiclover.entity.MiniUser;
import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.util.LuzUtil;

import java.util.List;
import java.util.Vector;

/**
 * Select track from local storage
 */
public class LocalService {
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static LocalService instance;
    private Context context;
    private LocalService(Context context){
        this.context = context;
    }

    /**
     * The first caller's context is kept, and later calls return that instance whatever context
     * they pass.
     */
    public static LocalService getInstance(Context context){
        if(instance == null){
            instance = new LocalService(context);
        }
        return instance;
    }


    public List<Track> getAllLocalTrack(String sortOrder){
        int MAX_SIZE = 200;
        ContentResolver musicResolver = context.getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Restricts the query to rows flagged as music, leaving out other audio.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";

        String[] projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION};

        Cursor musicCursor = null;
        // A null or empty sort order falls back to sorting by title. Otherwise the string is
        // passed unchanged as the query's ORDER BY clause.
        if(LuzUtil.isNullOrEmpty(sortOrder)){
            musicCursor = musicResolver.query(musicUri, projection, selection, null, MediaStore.Audio.Media.TITLE);
        } else {
            musicCursor = musicResolver.query(musicUri, projection, selection, null, sortOrder);
        }


        List<Track> lstResult = new Vector<Track>();
        // A null cursor or an empty result yields an empty list.
        if(musicCursor != null && musicCursor.moveToFirst()){

            int idColumn = musicCursor.getColumnIndex
                    (projection[0]);
            int titleColumn = musicCursor.getColumnIndex
                    (projection[1]);
            int artistColumn = musicCursor.getColumnIndex
                    (projection[3]);
            int durationColumn = musicCursor.getColumnIndex
                    (projection[4]);


            int i = 0;
            do {
                Track track = new Track();
                track.setTrackType(1);

                String thisTitle = musicCursor.getString(titleColumn);
                String thisId = musicCursor.getString(idColumn);
                String thisUserName = musicCursor.getString(artistColumn);
                int duration = musicCursor.getInt(durationColumn);

                track.setTitle(thisTitle);
                // The MediaStore id is kept as a string in localId, and no stream URL is set for
                // device tracks.
                track.setLocalId(thisId);
                track.setDuration(duration);

                MiniUser user = new MiniUser();
                user.setUserName(thisUserName);
                track.setMiniUser(user);

                lstResult.add(track);
                ++i;
            } while (musicCursor.moveToNext() && i < MAX_SIZE);
        }

        // Closed on every path, including the empty-result one.
        if(musicCursor != null){
            musicCursor.close();
        }

        return lstResult;
    }
}

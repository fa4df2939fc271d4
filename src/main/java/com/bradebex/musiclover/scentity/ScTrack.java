/*
 * Holds a track record for the sc_track table, with its column-name constants and fields that
 * default to empty strings or zero instead of null. Values come either from the setters or from
 * fromTrack, which copies an online Track's API data into a new record.
 */
package com.bradebex.musiclover.scentity;

import com.bradebex.musiclover.entity.Track;

public class ScTrack extends CommonEntity {
    /**
     * Only the columns listed below have name constants. localId, localPath, trackType and
     * isFavorite have none here.
     */
    public static final String TABLE_NAME = "sc_track";

    //main table column
    public static final String C_TRACK_ID = "track_id";
    public static final String C_TITLE = "title";

    public static final String C_USER_ID = "user_id";
    public static final String C_USER_NAME = "user_name";

    public static final String C_STREAM_URL = "stream_url";
    public static final String C_ARTWORK_URL = "artwork_url";

    public static final String C_DURATION = "duration";

    private static final long serialVersionUID = -5816675578201086083L;

    /**
     * fromTrack always sets TYPE_ONLINE. TYPE_OFFLINE has the same value, 1, that LocalService
     * gives device tracks.
     */
    public static final int TYPE_ONLINE = 0;
    public static final int TYPE_OFFLINE = 1;


    private int trackType = TYPE_ONLINE;

    /**
     * Defaults keep unset fields empty or zero rather than null.
     */
    private String trackId = "";
    private long localId = 0;
    private String title = "";

    private String userId = "";
    private String userName = "";

    private String streamUrl = "";
    private String localPath = "";
    private String artworkUrl = "";

    private int duration = 0;
    private int isFavorite = 0;


    public int getTrackType() {
        return trackType;
    }

    public void setTrackType(int trackType) {
        this.trackType = trackType;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    /**
     * Returns null for null input. localId, localPath and isFavorite are left at their defaults.
     */
    public static ScTrack fromTrack(Track track){
        if(track == null) return null;

        ScTrack t = new ScTrack();
        t.setTitle(track.getTitle());
        t.setArtworkUrl(track.getArtworkURL());
        t.setDuration(track.getDuration());
        t.setStreamUrl(track.getStreamURL());
        t.setTrackId(track.getId());
        t.setTrackType(TYPE_ONLINE);
        // A track without a MiniUser gets empty user id and name instead of a null reference.
        t.setUserId(track.getMiniUser() == null ? "" : track.getMiniUser().getId());
        t.setUserName(track.getMiniUser() == null ? "" : track.getMiniUser().getUserName());

        return t;
    }
    
}

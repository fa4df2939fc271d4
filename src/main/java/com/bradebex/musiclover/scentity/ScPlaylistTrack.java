/*
 * Points from one playlist row to one track, holding both the track's id string and its row id,
 * plus an index number.
 */
package com.bradebex.musiclover.scentity;

/**
 * Stored link of a track to a playlist, for the sc_playlist_track table.
 */
public class ScPlaylistTrack extends CommonEntity {
    private long playlistId;
    /**
     * trackId starts empty rather than null, and the long ids and indexNum start at 0 until set.
     */
    private String trackId = "";
    private long trackRowId;
    private int indexNum;

    public long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public long getTrackRowId() {
        return trackRowId;
    }

    public void setTrackRowId(long trackRowId) {
        this.trackRowId = trackRowId;
    }

    public int getIndexNum() {
        return indexNum;
    }

    public void setIndexNum(int indexNum) {
        this.indexNum = indexNum;
    }
}

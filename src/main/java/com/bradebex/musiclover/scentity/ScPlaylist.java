/*
 * Mutable holder with a default for every field, inheriting its row id from CommonEntity.
 */
package com.bradebex.musiclover.scentity;

import java.util.List;

/**
 * Stored form of a playlist for the sc_playlist table. durationSec stays -1 until it is set, so a
 * partial update leaves the stored duration alone.
 */
public class ScPlaylist extends CommonEntity {
    /**
     * Text fields start empty rather than null, and the type, creation time and index start at 0.
     */
    private int playlistType = 0;
    private String title = "";
    private String artworkURL = "";
    private int durationSec = -1;
    private long createdAt = 0;
    private int indexNum = 0;
    /**
     * There is no default list: trackIds stays null until setTrackIds is called, so readers must
     * allow for null.
     */
    private List<String> trackIds;

    public int getPlaylistType() {
        return playlistType;
    }

    public void setPlaylistType(int playlistType) {
        this.playlistType = playlistType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtworkURL() {
        return artworkURL;
    }

    public void setArtworkURL(String artworkURL) {
        this.artworkURL = artworkURL;
    }

    public int getDurationSec() {
        return durationSec;
    }

    public void setDurationSec(int durationSec) {
        this.durationSec = durationSec;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * indexNum can be set but has no getter in this class.
     */
    public void setIndexNum(int indexNum) {
        this.indexNum = indexNum;
    }

    public List<String> getTrackIds() {
        return trackIds;
    }

    public void setTrackIds(List<String> trackIds) {
        this.trackIds = trackIds;
    }
}

/*
 * Playlist model used both for playlists parsed by Gson from the remote API and for playlists
 * built locally through the setters. The remote fields carry SerializedName keys. playlistType and
 * localId have none, so parsing keeps their initial value 0 unless the JSON has a key with the
 * field's own name. Setting them marks a playlist as local and gives it a local id.
 */
package com.bradebex.musiclover.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Vector;

public class Playlist implements Serializable {

    @SerializedName("artwork_url") private String artworkURL;
    @SerializedName("title") private String title;
    @SerializedName("user") private MiniUser miniUser;
    @SerializedName("track_count") private int trackCount;
    @SerializedName("likes_count") private int likesCount;
    /**
     * A Vector rather than a List; Gson fills it with Track objects parsed from the tracks array.
     */
    @SerializedName("tracks") private Vector<Track> tracks;
    @SerializedName("duration") private long duration;
    @SerializedName("permalink_url") private String permalinkUrl;

    /**
     * Keeps its initial 0, meaning remote, unless setPlaylistType changes it.
     */
    private int playlistType = 0;  // 0 远程， 1 本地
    private long localId = 0;

    public String getArtworkURL() {
        return artworkURL;
    }

    public String getTitle() {
        return title;
    }

    public MiniUser getMiniUser() {
        return miniUser;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setArtworkURL(String artworkURL) {
        this.artworkURL = artworkURL;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMiniUser(MiniUser miniUser) {
        this.miniUser = miniUser;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public Vector<Track> getTracks() {
        return tracks;
    }

    public void setTracks(Vector<Track> tracks) {
        this.tracks = tracks;
    }

    public String getPermalinkUrl() {
        return permalinkUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Derives a larger artwork URL by text replacement, so x-large.jpg becomes x-t500x500.jpg; a
     * URL without -large.jpg comes back unchanged and a null URL gives an empty string.
     */
    public String getArtworkURL500() {
        return artworkURL == null ? "" : artworkURL.replace("-large.jpg", "-t500x500.jpg");
    }


    public int getPlaylistType() {
        return playlistType;
    }

    public void setPlaylistType(int playlistType) {
        this.playlistType = playlistType;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }
}

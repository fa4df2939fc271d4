/*
 * Track model filled either by Gson from API JSON or by fromCursor from an sc_track row, plus
 * client-side played and selected flags. trackType separates remote tracks (0) from tracks on the
 * device (1), and identity follows it: remote tracks compare and hash by id, device tracks by
 * localId. id and localId start as empty strings, so equals and hashCode work on tracks that never
 * got a value, unless a setter later stores null.
 */
package com.bradebex.musiclover.entity;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Track implements Serializable {

    /**
     * Gson replaces this empty default when the JSON has an id key.
     */
    @SerializedName("id") private String id = "";
    @SerializedName("title") private String title;
    @SerializedName("stream_url") private String streamUrl;
    @SerializedName("artwork_url") private String artworkURL;
    @SerializedName("user") private MiniUser miniUser;
    @SerializedName("permalink_url") private String permalinkUrl;
    @SerializedName("duration") private int duration;
    @SerializedName("playback_count")  private int playbackCount;
    @SerializedName("likes_count")  private int likesCount;

    /**
     * Client-side state with no SerializedName key, kept alongside the parsed fields.
     */
    private boolean isPlayed = false;
    private int trackType = 0; // trackType = 0  远程track，  trackType = 1  手机内部track
    private String localId = "";  // trackType == 1  时有效
    /**
     * UI selection flag, reset only through setSelected.
     */
    private boolean isSelected = false;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStreamURL() {
        return streamUrl;
    }

    public void setStreamURL(String streamURL) {
        this.streamUrl = streamURL;
    }

    public String getArtworkURL() {
        return artworkURL;
    }

    public void setArtworkURL(String artworkURL) {
        this.artworkURL = artworkURL;
    }

    public MiniUser getMiniUser() {
        return miniUser;
    }

    public void setMiniUser(MiniUser miniUser) {
        this.miniUser = miniUser;
    }

    public String getPermalinkUrl() {
        return permalinkUrl;
    }

    public void setPermalinkUrl(String permalinkUrl) {
        this.permalinkUrl = permalinkUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Same suffix swap as in Playlist: x-large.jpg becomes x-t500x500.jpg, and a null URL gives an
     * empty string.
     */
    public String getArtworkURL500() {
        return artworkURL == null ? "" :
                artworkURL.replace("-large.jpg", "-t500x500.jpg");
    }

    public int getPlaybackCount() {
        return playbackCount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public boolean isPlayed() {
        return isPlayed;
    }

    public void setPlayed(boolean isPlayed) {
        this.isPlayed = isPlayed;
    }

    public int getTrackType() {
        return trackType;
    }

    public void setTrackType(int trackType) {
        this.trackType = trackType;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }


    public void setPlaybackCount(int playbackCount) {
        this.playbackCount = playbackCount;
    }






    /**
     * 判断两首歌是否相等（不同类型Track 间进行比较无意义）
     * @param track
     * @return
     */
    @Override
    public boolean equals(Object track) {
        // The argument's trackType picks the key: 0 compares id, any other value compares localId.
        // For example, two remote tracks with id 123 are equal whatever their titles.
        if (track != null && track instanceof Track) {
            int trackType = ((Track) track).getTrackType();
            if (trackType == 0) {  // 远程歌曲
                return id.equals(((Track) track).getId());
            } else {  // 本地歌曲
                return localId.equals(((Track) track).getLocalId());
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the key that equals compares for tracks of the same type, so equal tracks fall in
        // the same hash bucket; a key set to null makes this throw.
        return trackType == 0 ? id.hashCode() : localId.hashCode();
    }

    /**
     * Builds a remote Track from the cursor's current row, which must contain all seven columns
     * read here, as getFavoriteTrack's query does. user_name and user_id go into a new MiniUser.
     * trackType stays 0, so the track is identified by track_id; counts, permalink and localId
     * keep their defaults.
     */
    public static Track fromCursor(Cursor c) {
        Track track = new Track();
        String userName = c.getString(c.getColumnIndex("user_name"));
        String trackId = c.getString(c.getColumnIndex("track_id"));
        String artworkUrl = c.getString(c.getColumnIndex("artwork_url"));
        int duration = c.getInt(c.getColumnIndex("duration"));
        String streamUrl = c.getString(c.getColumnIndex("stream_url"));
        String title = c.getString(c.getColumnIndex("title"));
        String userId = c.getString(c.getColumnIndex("user_id"));
        MiniUser miniUser = new MiniUser();
        miniUser.setUserName(userName);
        miniUser.setId(userId);
        track.setId(trackId);
        track.setTitle(title);
        track.setArtworkURL(artworkUrl);
        track.setDuration(duration);
        track.setMiniUser(miniUser);
        track.setStreamURL(streamUrl);

        return track;
    }
}

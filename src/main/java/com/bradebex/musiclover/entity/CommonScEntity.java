/*
 * Single Gson model for items of a mixed search result, where each item may be a track, a playlist
 * or a user. The fields of all three shapes sit side by side, and kind, compared against the KIND
 * constants, tells which group the response filled. Gson leaves any key missing from the JSON at
 * its Java default, so fields of the other shapes read as null or 0. Only getters exist, so
 * instances are not changed after parsing.
 */
package com.bradebex.musiclover.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 包括Track Playlist User MiniTrack MiniPlaylist
 */
public class CommonScEntity implements Serializable {

    /**
     * Expected values of kind, one for each shape this class can carry.
     */
    public static final String KIND_TRACK = "track";
    public static final String KIND_PLAYLIST = "playlist";
    public static final String KIND_USER = "user";


    /**   track 字段 */
    @SerializedName("id")
    private String id;

    /**
     * Decides which field groups below are meaningful for this item; the class itself never checks
     * it.
     */
    @SerializedName("kind")
    private String kind;

    @SerializedName("comments_count")
    private int commentsCount;


    @SerializedName("title")
    private String title;

    /**
     * Nested owner of a track or playlist item, separate from the top-level avatarUrl, fullName
     * and userName, which describe the item itself when it is a user.
     */
    @SerializedName("user")
    private MiniUser miniUser;

    @SerializedName("duration")
    private int duration;

    /**
     * 用户头像
     */
    @SerializedName("avatar_url")
    private String avatarUrl;

    /**
     * 用户全名
     */
    @SerializedName("full_name")
    private String fullName;

    /**
     * 用户名
     */
    @SerializedName("username")
    private String userName;

    /**
     * 粉丝数
     */
    @SerializedName("followers_count")
    private int followersCount;


    /**
     * 创建时间
     */
    @SerializedName("created_at")
    private Date createdAt;

    /**
     * 播放数
     */
    @SerializedName("playback_count")
    private int playbackCount;

    /**
     * 点赞数
     */
    @SerializedName("likes_count")
    private int likesCount;


    /**
     * 播放URL
     */
    @SerializedName("stream_url")
    private String streamUrl;


    /**
     * 源
     */
    @SerializedName("permalink_url")
    private String permalinkUrl;


    /**
     * 封面图
     */
    @SerializedName("artwork_url")
    private String artworkURL;


    /**  playlist 字段 */
    @SerializedName("track_count")
    private int trackCount;

    /**
     * Playlist items list their tracks here as MiniTrack entries; for other kinds, or when the key
     * is absent, this stays null.
     */
    @SerializedName("tracks")
    private List<MiniTrack> tracks;





// GETTER

    public String getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public String getArtworkURL() {
        return artworkURL;
    }

    /**
     * Reads 0 for items that aren't playlists, since Gson leaves an absent int at 0.
     */
    public int getTrackCount() {
        return trackCount;
    }

    public String getTitle() {
        return title;
    }

    public MiniUser getMiniUser() {
        return miniUser;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getFullName() {
        return fullName;
    }

    public String getUserName() {
        return userName;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public int getPlaybackCount() {
        return playbackCount;
    }

    public int getLikesCount() {
        return likesCount;
    }


    public String getStreamUrl() {
        return streamUrl;
    }


    public String getPermalinkUrl() {
        return permalinkUrl;
    }


    public int getDuration() {
        return duration;
    }

    public List<MiniTrack> getTracks() {
        return tracks;
    }

}

/*
 * Gson fills these fields from the id, username and avatar_url keys, and avatarUrl has no setter.
 * MainActivity handles a track that has no user.
 */
package com.bradebex.musiclover.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user embedded in a track, playlist or comment.
 */
public class MiniUser implements Serializable {
    @SerializedName("id") private String id;
    @SerializedName("username") private String userName;
    @SerializedName("avatar_url") private String avatarUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}

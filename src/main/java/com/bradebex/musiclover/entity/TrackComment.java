package com.bradebex.musiclover.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One comment of a track, as the comments call returns it.
 */
public class TrackComment implements Serializable {
    @SerializedName("body") private String body;
    @SerializedName("created_at") private String createdAt;
    @SerializedName("user") private MiniUser miniUser;

    public String getBody() {
        return body;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public MiniUser getMiniUser() {
        return miniUser;
    }
}

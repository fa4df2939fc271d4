/*
 * Gson model that reads only stream_url from a track detail response and ignores every other key.
 */
package com.bradebex.musiclover.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TrackDetail implements Serializable {
    @SerializedName("stream_url") private String streamURL;

    public String getStreamURL() {
        return streamURL;
    }
}

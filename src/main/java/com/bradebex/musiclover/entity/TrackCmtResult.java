/*
 * Gson model of a track comment response, taking the TrackComment entries from the collection
 * array.
 */
package com.bradebex.musiclover.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TrackCmtResult implements Serializable {
    @SerializedName("collection") private List<TrackComment> comments;

    public List<TrackComment> getComments() {
        return comments;
    }
}

/*
 * Gson model of a track search response, holding the Track entries under collection and the
 * total_results count reported with them.
 */
package com.bradebex.musiclover.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TrackSearchResult implements Serializable {
    @SerializedName("collection") private List<Track> tracks;
    @SerializedName("total_results") private int totalResults;

    public int getTotalResults() {
        return totalResults;
    }

    public List<Track> getTracks() {
        return tracks;
    }
}

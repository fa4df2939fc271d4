/*
 * Gson model of a playlist search response, holding the matched playlists from collection and the
 * total_results count reported alongside them.
 */
package com.bradebex.musiclover.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PlaylistSearchResult implements Serializable {
    @SerializedName("collection") private List<Playlist> playlists;
    @SerializedName("total_results") private int totalResults;

    public List<Playlist> getPlaylists() {
        return playlists;
    }

    public int getTotalResults() {
        return totalResults;
    }
}

/*
 * One chart entry parsed by Gson, holding the track and the float score it carries.
 */
package com.bradebex.musiclover.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChartItem implements Serializable {
    @SerializedName("track") private Track track;
    @SerializedName("score") private float score;

    public float getScore() {
        return score;
    }

    public Track getTrack() {
        return track;
    }
}

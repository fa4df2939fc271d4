/*
 * Gson model of a chart response, holding its genre and kind strings and the ranked entries, each
 * a ChartItem pairing a Track with a score.
 */
package com.bradebex.musiclover.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Chart implements Serializable {
    @SerializedName("genre") private String genre;
    @SerializedName("kind") private String kind;
    @SerializedName("collection") private List<ChartItem> chartItems;

    public String getGenre() {
        return genre;
    }

    public String getKind() {
        return kind;
    }

    public List<ChartItem> getChartItems() {
        return chartItems;
    }
}

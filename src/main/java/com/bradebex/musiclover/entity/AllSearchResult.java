/*
 * Gson model of a mixed search response, holding the reported total_results and the collection
 * items, each a CommonScEntity whose kind tells its shape.
 */
package com.bradebex.musiclover.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AllSearchResult implements Serializable {
    @SerializedName("total_results")
    private int totalResults;

    @SerializedName("collection")
    private List<CommonScEntity> resultItems;

    public int getTotalResults() {
        return totalResults;
    }

    public List<CommonScEntity> getResultItems() {
        return resultItems;
    }
}

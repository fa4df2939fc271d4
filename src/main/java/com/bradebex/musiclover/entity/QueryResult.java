/*
 * Gson wrapper whose collection array holds QueryResultBean items; the setter lets the list be
 * replaced after parsing.
 */
package com.bradebex.musiclover.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class QueryResult implements Serializable {
    @SerializedName("collection") private List<QueryResultBean> results;

    public List<QueryResultBean> getResults() {
        return results;
    }

    public void setResults(List<QueryResultBean> results) {
        this.results = results;
    }
}

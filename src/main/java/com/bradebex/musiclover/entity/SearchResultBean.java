/*
 * Gson model of one search result entry, holding the matched entity, a list of
 * SearchResultHighlight items, a kind string and an output string. Each field has a plain getter
 * and setter pair, so an entry can be filled by Gson or built by hand.
 */
package com.bradebex.musiclover.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SearchResultBean implements Serializable {
    @SerializedName("entity") private SearchResultEntity entity;
    @SerializedName("highlights") private List<SearchResultHighlight> highlights;
    /**
     * Stored as the string received; nothing here checks it against a fixed set of values.
     */
    @SerializedName("kind") private String kind;
    @SerializedName("output") private String output;

    public SearchResultEntity getEntity() {
        return entity;
    }

    public void setEntity(SearchResultEntity entity) {
        this.entity = entity;
    }

    public List<SearchResultHighlight> getHighlights() {
        return highlights;
    }

    public void setHighlights(List<SearchResultHighlight> highlights) {
        this.highlights = highlights;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }
}

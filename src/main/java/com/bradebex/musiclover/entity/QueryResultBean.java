/*
 * Gson fills output from the key of the same name; the class has only a getter.
 */
package com.bradebex.musiclover.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One suggested query.
 */
public class QueryResultBean implements Serializable {
    @SerializedName("output") private String output;

    public String getOutput() {
        return output;
    }
}

/*
 * Gson model of a user search response, holding the User entries under collection and the
 * total_results count reported with them.
 */
package com.bradebex.musiclover.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserSearchResult implements Serializable {
    @SerializedName("collection") private List<User> users;
    @SerializedName("total_results") private int totalResults;

    public List<User> getUsers() {
        return users;
    }

    public int getTotalResults() {
        return totalResults;
    }
}

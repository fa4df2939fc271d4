/*
 * Declares the search, autocomplete and chart requests on the version-2 API, each delivering its
 * parsed result to a Callback. Query parameters written in the path, such as linked_partitioning,
 * facet and kind, are sent along with the @Query arguments. Parameter order differs between
 * methods, so arguments must be matched by position against each signature.
 */
package com.bradebex.musiclover.service;

import com.bradebex.musiclover.entity.AllSearchResult;
import com.bradebex.musiclover.entity.Chart;
import com.bradebex.musiclover.entity.PlaylistSearchResult;
import com.bradebex.musiclover.entity.QueryResult;
import com.bradebex.musiclover.entity.SearchResult;
import com.bradebex.musiclover.entity.TrackSearchResult;
import com.bradebex.musiclover.entity.UserSearchResult;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * SoundCloud API V2
 */
public interface SCServiceV2 {

    /**
     * Unlike the others, this takes the search text first and the client id third.
     */
    @GET("/search/autocomplete")
    public void autocomplete(@Query("q") String query, @Query("queries_limit") int queriesLimit, @Query("client_id") String clientId, @Query("limit") int limit, @Query("offset") int offset, Callback<SearchResult> callback);

    @GET("/search/queries?linked_partitioning=1")
    public void queries(@Query("q") String query, @Query("client_id") String clientId, @Query("limit") int limit, @Query("offset") int offset, Callback<QueryResult> callback);

    /**
     * Searches every result kind in one request. The three methods below each search a single
     * kind, faceted by genre or, for users, by place.
     */
    @GET("/search?linked_partitioning=1")
    public void searchAll(@Query("client_id") String clientId, @Query("q") String query, @Query("offset") int offset, @Query("limit") int limit, Callback<AllSearchResult> callback);

    @GET("/search/playlists?facet=genre")
    public void searchPlaylist(@Query("client_id") String clientId, @Query("q") String query, @Query("offset") int offset, @Query("limit") int limit, Callback<PlaylistSearchResult> callback);

    @GET("/search/tracks?facet=genre")
    public void searchTrack(@Query("client_id") String clientId, @Query("q") String query, @Query("offset") int offset, @Query("limit") int limit, Callback<TrackSearchResult> callback);

    @GET("/search/users?facet=place")
    public void searchUser(@Query("client_id") String clientId, @Query("q") String query, @Query("offset") int offset, @Query("limit") int limit, Callback<UserSearchResult> callback);

    /**
     * Top and trending charts share one path and differ only in the fixed kind parameter.
     */
    @GET("/charts?kind=top")
    public void getTopMusicByGenre(@Query("client_id") String clientId, @Query("genre") String genre, @Query("offset") int offset, @Query("limit") int limit, Callback<Chart> callback);

    @GET("/charts?kind=trending")
    public void getHotMusicByGenre(@Query("client_id") String clientId, @Query("genre") String genre, @Query("offset") int offset, @Query("limit") int limit, Callback<Chart> callback);
}

/*
 * Retrofit calls to the version-1 API. Each method runs asynchronously and hands its parsed result
 * to the Callback, and each sends the client id as a query parameter.
 */
package com.bradebex.musiclover.service;

import com.bradebex.musiclover.entity.Track;
import com.bradebex.musiclover.entity.TrackCmtResult;
import com.bradebex.musiclover.entity.TrackDetail;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SCService {
    @GET("/tracks/{trackId}/")
    public void getTrackDetail(@Query("client_id") String clientId, @Path("trackId") String trackId, Callback<TrackDetail> callback);

    /**
     * filter_replies is fixed in the path, and offset and limit page through the comments.
     */
    @GET("/app/v2/tracks/{trackId}/comments?filter_replies=1")
    public void getTrackComments(@Query("client_id") String clientId, @Path("trackId") String trackId, @Query("offset") int offset, @Query("limit") int limit, Callback<TrackCmtResult> callback);

    /**
     * Same request as getTrackDetail, but parsed into Track.
     */
    @GET("/tracks/{trackId}/")
    public void getTrackFullInfo(@Query("client_id") String clientId, @Path("trackId") String trackId, Callback<Track> callback);
}

/*
 * Builds one Retrofit adapter per API version when the class loads, each with its endpoint from
 * AppConst, and creates each service proxy once from its adapter. Every getter call returns the
 * same shared proxy.
 */
package com.bradebex.musiclover.service;

import com.bradebex.musiclover.util.AppConst;

import retrofit.RestAdapter;

public class SoundCloud {
    private static final RestAdapter REST_ADAPTER = new RestAdapter.Builder()
            .setEndpoint(AppConst.API_URL).build();

    private static final RestAdapter REST_ADAPTER_V2 = new RestAdapter.Builder()
            .setEndpoint(AppConst.API_V2_URL).build();

    private static final SCService SERVICE = REST_ADAPTER.create(SCService.class);

    private static final SCServiceV2 SERVICE_V2 = REST_ADAPTER_V2.create(SCServiceV2.class);


    public static SCService getService() {return SERVICE;}

    public static SCServiceV2 getServiceV2() { return SERVICE_V2; }
}

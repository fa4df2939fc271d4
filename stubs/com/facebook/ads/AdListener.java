// Stand-in for the Facebook Audience Network ad listener
// (com.facebook.android:audience-network-sdk), which is not available here. Written from how the
// app uses it: anonymous classes in SearchActivity, GenreRvAdapter and MusicRvAdapter implement
// these four methods.
package com.facebook.ads;

/** Told what happens to an ad. */
public interface AdListener {

    /** The ad failed to load. */
    void onError(Ad ad, AdError adError);

    /** The ad loaded. */
    void onAdLoaded(Ad ad);

    /** The ad was clicked. */
    void onAdClicked(Ad ad);

    /** The ad was shown and its impression logged. */
    void onLoggingImpression(Ad ad);
}

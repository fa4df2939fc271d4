// Stand-in for the AdMob ad request (com.google.android.gms:play-services-ads), which is not
// available here. Written from how the app uses it: new AdRequest.Builder().build(), passed to
// AdView.loadAd.
package com.google.android.gms.ads;

/** A request for an ad. It carries nothing: the app sets no options on it. */
public class AdRequest {

    private AdRequest() {
    }

    /** Builds an AdRequest. */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

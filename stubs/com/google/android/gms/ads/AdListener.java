// Stand-in for the AdMob ad listener (com.google.android.gms:play-services-ads), which is not
// available here. Written from how the app uses it: anonymous subclasses override
// onAdFailedToLoad(int) (banners, some calling super) and, in MainActivity's interstitial,
// onAdLoaded() and onAdClosed().
package com.google.android.gms.ads;

/** Told what happens to an ad. Subclasses override the callbacks they need. */
public abstract class AdListener {

    /** Called on the main thread when an ad has loaded. Does nothing here. */
    public void onAdLoaded() {
    }

    /** Called on the main thread when a request brings no ad. Does nothing here. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** Called when the user closes a shown full-screen ad. Does nothing here. */
    public void onAdClosed() {
    }
}

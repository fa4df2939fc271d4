// Stand-in for the AdMob full-screen (interstitial) ad (com.google.android.gms:play-services-ads),
// which is not available here. Written from how MainActivity.showAdBeforeActivity uses it:
// new InterstitialAd(Context), setAdListener(AdListener), loadAd(AdRequest) and show(). It
// behaves like an ad network with no ad to serve: it never fills and reports a no-fill failure
// to its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad that never loads, so there is never anything to show. */
public class InterstitialAd {
    // The error code a request gets when the network has no ad for it.
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;

    /** The context is accepted and not used: no ad is ever shown in it. */
    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /**
     * Requests an ad. None ever comes: after this returns, the main thread tells the listener
     * set at that time that the request failed with no fill.
     */
    public void loadAd(AdRequest request) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = mAdListener;
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Shows the loaded ad. None is ever loaded, so this does nothing. */
    public void show() {
    }
}

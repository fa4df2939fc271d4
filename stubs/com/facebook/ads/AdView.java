// Stand-in for the Facebook Audience Network banner view
// (com.facebook.android:audience-network-sdk), which is not available here. Written from how the
// app uses it: new AdView(Context, placement id, AdSize), added to a layout, then
// setAdListener(AdListener), loadAd() and destroy(). It behaves like an ad network with no ad to
// serve: it never fills and reports a no-fill error to its listener.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** An empty banner slot that never receives an ad. */
public class AdView extends FrameLayout implements Ad {
    // The error code a load gets when the network has no ad for it.
    private static final int NO_FILL_ERROR_CODE = 1001;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private AdListener mAdListener;

    /** The size is accepted and not used: the slot stays empty. */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mPlacementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /**
     * Loads an ad. None ever comes: after this returns, the main thread tells the listener set at
     * that time that the load failed with no fill.
     */
    public void loadAd() {
        final AdError noFill = new AdError(NO_FILL_ERROR_CODE,
                "No fill for placement " + mPlacementId);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = mAdListener;
                if (listener != null) {
                    listener.onError(AdView.this, noFill);
                }
            }
        });
    }

    /** Frees the ad. There is nothing to free here. */
    public void destroy() {
    }
}

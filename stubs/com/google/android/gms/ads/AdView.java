// Stand-in for the AdMob banner view (com.google.android.gms:play-services-ads), which is not
// available here. Written from how the app uses it: a view in its layouts (found by
// R.id.bannerAdView / R.id.adViewSearch) on which it calls setAdListener(AdListener),
// loadAd(AdRequest) and destroy(). It behaves like an ad network with no ad to serve: it never
// fills and reports a no-fill failure to its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty banner slot that never receives an ad. */
public class AdView extends FrameLayout {
    // The error code a request gets when the network has no ad for it.
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    /** Lets the view be declared in layout XML. */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    /** Frees the ad. There is nothing to free here. */
    public void destroy() {
    }
}

// Stand-in for the Facebook Audience Network banner sizes
// (com.facebook.android:audience-network-sdk), which are not available here. Written from how the
// app uses them: AdSize.BANNER_HEIGHT_50 and AdSize.BANNER_HEIGHT_90, passed to the AdView
// constructor.
package com.facebook.ads;

/** A banner size: full width and the height in dp its name gives. */
public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();

    private AdSize() {
    }
}

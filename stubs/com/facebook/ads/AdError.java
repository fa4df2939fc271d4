// Stand-in for the Facebook Audience Network ad error (com.facebook.android:audience-network-sdk),
// which is not available here. Written from how the app uses it: the second parameter of
// AdListener.onError. The app does not read it; the code and message say why a load failed.
package com.facebook.ads;

/** Why an ad failed to load. */
public class AdError {
    private final int mErrorCode;
    private final String mErrorMessage;

    public AdError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}

// Stand-in for the Facebook Audience Network ad type (com.facebook.android:audience-network-sdk),
// which is not available here. Written from how the app uses it: the first parameter of every
// AdListener callback, which the app never reads.
package com.facebook.ads;

/** An ad that reports to an AdListener; AdView is one. */
public interface Ad {
}

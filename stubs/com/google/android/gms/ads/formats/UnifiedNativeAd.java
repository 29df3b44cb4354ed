// Stand-in for Google Mobile Ads' UnifiedNativeAd, which is not served here: no ad is ever
// loaded, so no instance exists; these are the assets a list row reads from one.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    /** Null when the ad has no rating. */
    public abstract Double getStarRating();

    /** Null when the ad names no advertiser. */
    public abstract String getAdvertiser();
}

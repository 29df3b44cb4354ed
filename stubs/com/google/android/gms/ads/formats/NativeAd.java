// Stand-in for Google Mobile Ads' NativeAd type, which is not served here: no ad is ever loaded,
// so no instance exists.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    /** An image asset of an ad. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}

// Stand-in for the com.bsoft.core ad library, which is not served here: the banner loads no ad,
// so its container stays empty.
package com.bsoft.core;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerAdBuilder {

    private BannerAdBuilder() {
    }

    public static BannerAdBuilder with(Context context, FrameLayout container) {
        return new BannerAdBuilder();
    }

    public static BannerAdBuilder create(Context context, FrameLayout container) {
        return new BannerAdBuilder();
    }

    public BannerAdBuilder setAdUnitId(String adUnitId) {
        return this;
    }

    /** No ad service: nothing is put in the container. */
    public void load() {
    }
}

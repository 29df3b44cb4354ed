// Stand-in for the com.bsoft.core ad library, which is not served here: the exit banner has no ad
// to show, so it reports itself closed at once.
package com.bsoft.core;

import android.content.Context;

/**
 * Exit banner. show() returns whether an ad was shown; with none, the listener hears onAdClosed
 * straight away, as if the user had closed it.
 */
public class BannerAdManager {
    private final AdClosedListener listener;

    private BannerAdManager(AdClosedListener listener) {
        this.listener = listener;
    }

    public boolean show() {
        if (listener != null) {
            listener.onAdClosed();
        }
        return false;
    }

    public static class Builder {
        private final AdClosedListener listener;

        public Builder(Context context, String adUnitId, AdClosedListener listener) {
            this.listener = listener;
        }

        public Builder setAutoLoad(boolean autoLoad) {
            return this;
        }

        public Builder setShowLoading(boolean showLoading) {
            return this;
        }

        public BannerAdManager build() {
            return new BannerAdManager(listener);
        }
    }
}

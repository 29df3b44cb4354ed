// Stand-in for the com.bsoft.core ad library, which is not served here: a load finds no ad and
// reports that to the listener.
package com.bsoft.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Native ad put into a holder with a given layout. No ad is ever found: each load tells the
 * listener onAdFailed(ERROR_NO_FILL) on the main thread, so a listener set just after load hears it.
 */
public class NativeAdLoader {
    public static final int ERROR_NO_FILL = 3;
    private NativeAdListener listener;

    public interface NativeAdListener {
        void onAdFailed(int errorCode);

        void onAdLoaded();
    }

    private NativeAdLoader() {
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailed(ERROR_NO_FILL);
            }
        });
    }

    public void loadAd() {
        load();
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder setContainer(FrameLayout holder) {
            return this;
        }

        public Builder setAdHolder(FrameLayout holder) {
            return setContainer(holder);
        }

        public Builder setLayout(int layoutRes) {
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader();
        }
    }
}

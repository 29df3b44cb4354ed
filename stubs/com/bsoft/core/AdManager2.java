// Stand-in for the com.bsoft.core ad library, which is not served here: it holds no native ads.
package com.bsoft.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the native ads loaded for lists. None is ever loaded, so the list stays empty.
 */
public class AdManager2 {
    private static AdManager2 instance;
    private final List<UnifiedNativeAd> nativeAds = new ArrayList<>();

    public static synchronized AdManager2 getInstance() {
        if (instance == null) {
            instance = new AdManager2();
        }
        return instance;
    }

    public List<UnifiedNativeAd> getNativeAds() {
        return nativeAds;
    }

    public void release() {
        nativeAds.clear();
    }
}

// Stand-in for the com.bsoft.core ad library, which is not served here: the interstitial loads
// and shows no ad.
package com.bsoft.core;

import android.content.Context;

/**
 * Interstitial ad. Every setter and factory form the app uses returns the same manager; load and
 * show do nothing, as there is no ad service to ask.
 */
public class AdManager {

    public AdManager(Context context) {
    }

    public static AdManager create(Context context) {
        return new AdManager(context);
    }

    public static AdManager with(Context context) {
        return new AdManager(context);
    }

    public AdManager create(String adUnitId) {
        return setAdUnitId(adUnitId);
    }

    public AdManager build(String adUnitId) {
        return setAdUnitId(adUnitId);
    }

    public AdManager setAdUnitId(String adUnitId) {
        return this;
    }

    public AdManager setAdId(String adUnitId) {
        return this;
    }

    public AdManager setPreload(boolean preload) {
        return this;
    }

    public AdManager setShowOnLoad(boolean showOnLoad) {
        return this;
    }

    public AdManager setAutoShow(boolean autoShow) {
        return this;
    }

    /** No ad service: nothing is loaded. */
    public void load() {
    }

    public void loadAd() {
        load();
    }

    /** Nothing was loaded, so nothing is shown. */
    public void show() {
    }

    public void showAd() {
        show();
    }
}

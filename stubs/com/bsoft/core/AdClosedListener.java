// Stand-in for the com.bsoft.core ad library, which is not served here: it loads and shows no ad.
package com.bsoft.core;

/**
 * Told when an ad is closed, or when there was nothing to show.
 */
public interface AdClosedListener {
    void onAdClosed();
}

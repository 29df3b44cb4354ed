package com.telrovik.screenstudio.i.b;

/**
 * No-argument callback, fetched through CancelListenerHolder.
 */
public interface CancelListener {
    void onCancel();
}

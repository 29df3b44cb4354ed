/*
 * Single no-argument callback for reporting a cancel; CancelListenerHolder stores one.
 */
package com.telrovik.screenstudio.listener;

public interface CancelListener {
    void onCancel();
}

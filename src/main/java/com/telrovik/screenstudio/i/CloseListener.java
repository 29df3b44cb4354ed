package com.telrovik.screenstudio.i;

/**
 * No-argument callback, invoked on close.
 */
public interface CloseListener {

    void onClose();

}

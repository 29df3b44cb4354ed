package com.telrovik.screenstudio.i;

/**
 * No-argument callback, invoked on reset.
 */
public interface ResetListener {

    void onReset();

}

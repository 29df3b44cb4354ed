/*
 * Single no-argument callback for reporting a reset.
 */
package com.telrovik.screenstudio.listener;

public interface ResetListener {

    void onReset();

}

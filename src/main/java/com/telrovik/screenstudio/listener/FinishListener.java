/*
 * Single no-argument callback for reporting a finish; FinishListenerHolder stores one.
 */
package com.telrovik.screenstudio.listener;

public interface FinishListener {

    void onFinish();

}

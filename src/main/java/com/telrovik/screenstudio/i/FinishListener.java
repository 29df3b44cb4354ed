package com.telrovik.screenstudio.i;

/**
 * No-argument callback, handed around through FinishListenerHolder.
 */
public interface FinishListener {

    void onFinish();

}

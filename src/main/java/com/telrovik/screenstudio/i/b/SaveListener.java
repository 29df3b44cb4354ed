package com.telrovik.screenstudio.i.b;

/**
 * No-argument callback, fetched through SaveListenerHolder.
 */
public interface SaveListener {
    void onSave();
}

/*
 * Single no-argument callback for reporting a save.
 */
package com.telrovik.screenstudio.listener;

public interface SaveListener {
    void onSave();
}

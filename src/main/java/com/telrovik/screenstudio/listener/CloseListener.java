/*
 * Single no-argument callback for reporting that something closed.
 */
package com.telrovik.screenstudio.listener;

public interface CloseListener {

    void onClose();

}

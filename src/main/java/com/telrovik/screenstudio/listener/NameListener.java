/*
 * Callback that receives the new name as a string.
 */
package com.telrovik.screenstudio.listener;

public interface NameListener {

    void onNameChanged(String name);
}

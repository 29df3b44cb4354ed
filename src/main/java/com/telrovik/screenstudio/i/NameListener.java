package com.telrovik.screenstudio.i;

/**
 * Receives the new name as a String.
 */
public interface NameListener {

    void onNameChanged(String name);
}

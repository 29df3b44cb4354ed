/*
 * Static shortcuts over android.util.Log: log and logValue write at debug level and logMessage at
 * info level, under the ScreenStudio tag unless a tag is passed.
 */
package com.telrovik.screenstudio.util;

import android.util.Log;

/**
 * Debug logging through android.util.Log. The forms without a tag log under TAG.
 */
public class Logger {
    private static final String TAG = "ScreenStudio";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logMessage(String message) {
        Log.i(TAG, message);
    }

    /** Logs "name = value". */
    public static void logValue(String name, String value) {
        // Concatenation prints a null value as "null" rather than throwing.
        Log.d(TAG, name + " = " + value);
    }
}

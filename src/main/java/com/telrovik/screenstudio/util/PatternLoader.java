/*
 * Returns the names, not full paths, of the entries directly inside the bg assets folder, in the
 * order AssetManager lists them. A listing IOException is logged and gives an empty list instead
 * of an exception.
 */
package com.telrovik.screenstudio.util;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the background pattern images shipped under assets/bg (file names, read as
 * file:///android_asset/bg/NAME).
 */
public class PatternLoader {
    private static final String PATTERN_DIR = "bg";

    public static ArrayList<String> loadPatterns(Context context) {
        ArrayList<String> names = new ArrayList<>();
        try {
            // Only an IOException is caught; any other failure from the asset listing reaches the
            // caller.
            names.addAll(Arrays.asList(context.getAssets().list(PATTERN_DIR)));
        } catch (IOException e) {
            Logger.log("PatternLoader", "cannot list assets/" + PATTERN_DIR + ": " + e);
        }
        return names;
    }
}

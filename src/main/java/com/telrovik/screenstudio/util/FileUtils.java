package com.telrovik.screenstudio.util;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders: <external storage>/bsRecorder/ScreenRecorder for recordings and
 * <external storage>/bsRecorder/Screenshots for images.
 */
public class FileUtils {

    /** Creates both bsRecorder folders where missing. */
    public static void createDirectories() {
        File root = new File(Environment.getExternalStorageDirectory(), "bsRecorder");
        new File(root, "ScreenRecorder").mkdirs();
        new File(root, "Screenshots").mkdirs();
    }

    public static void createFolders() {
        createDirectories();
    }
}

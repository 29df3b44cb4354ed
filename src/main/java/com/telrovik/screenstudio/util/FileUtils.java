/*
 * Works out where the app keeps its files and how much room each storage volume has.
 * createDirectories makes the two bsRecorder folders under the primary external storage.
 * getStoragePaths collects the distinct storage roots, and the size methods read total and usable
 * bytes for any such root through java.io.File. Nothing is cached, so every call asks the file
 * system again.
 */
package com.telrovik.screenstudio.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's folders: <external storage>/bsRecorder/ScreenRecorder for recordings and
 * <external storage>/bsRecorder/Screenshots for images; and the storage roots with their size
 * figures in bytes, as the file system reports them for a path.
 */
public class FileUtils {

    /** Creates both bsRecorder folders where missing. */
    public static void createDirectories() {
        // mkdirs also creates missing parents, so the bsRecorder root need not exist first; its
        // boolean result is ignored, so an existing folder and a failed create both pass silently.
        File root = new File(Environment.getExternalStorageDirectory(), "bsRecorder");
        new File(root, "ScreenRecorder").mkdirs();
        new File(root, "Screenshots").mkdirs();
    }

    /**
     * The storage roots: first the primary external storage, then each other volume that holds
     * app files (an SD card, for example), as the root above its Android/data folder.
     */
    public static ArrayList<String> getStoragePaths(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        // getExternalFilesDirs gives one entry per volume and may hold null for a volume that is
        // not mounted, hence the skip below.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            // Cuts the app-specific tail, e.g. "/storage/sdcard1/Android/data/x/files" becomes
            // "/storage/sdcard1"; an index of 0 or -1 keeps the whole path.
            int appData = path.indexOf("/Android/data/");
            String root = appData > 0 ? path.substring(0, appData) : path;
            // The primary volume normally maps to the same root already added first, so this check
            // lists it only once.
            if (!paths.contains(root)) {
                paths.add(root);
            }
        }
        return paths;
    }

    public static long getTotalSize(String path) {
        return new File(path).getTotalSpace();
    }

    /** Bytes this app may still write there. */
    public static long getAvailableSize(String path) {
        return new File(path).getUsableSpace();
    }

    /** Total minus available. */
    public static long getUsedSpace(String path) {
        // The two figures are read at different moments, so a concurrent write can shift the
        // result slightly.
        return getTotalSize(path) - getAvailableSize(path);
    }
}

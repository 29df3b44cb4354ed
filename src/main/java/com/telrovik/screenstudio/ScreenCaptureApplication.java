/*
 * Keeps one screenshot bitmap and its target file on the application object, so the capturing side
 * and the showing side share them without sending the bitmap through an intent.
 */
package com.telrovik.screenstudio;

import android.app.Application;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Holds the last screenshot between RecordService, which grabs it, and
 * PreviewCaptureImageActivity, which saves and shows it.
 */
public class ScreenCaptureApplication extends Application {
    private Bitmap capturedBitmap;
    private File outputFile;

    /**
     * Each call replaces both values together. Nothing here clears them, so the last capture stays
     * until the next call.
     */
    public void setCapture(Bitmap bitmap, File file) {
        capturedBitmap = bitmap;
        outputFile = file;
    }

    public Bitmap getCapturedBitmap() {
        return capturedBitmap;
    }

    public File getOutputFile() {
        return outputFile;
    }
}

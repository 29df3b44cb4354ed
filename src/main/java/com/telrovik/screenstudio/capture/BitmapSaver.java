/*
 * Reads the target file from the application object when save is called, reports the start at
 * once, then compresses and writes the bitmap on an AsyncTask and reports the result on the main
 * thread. ScreenCaptureApplication.setCapture must have set the file before save runs.
 */
package com.telrovik.screenstudio.capture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.telrovik.screenstudio.ScreenCaptureApplication;
import com.telrovik.screenstudio.listener.ScreenshotEventBus;
import com.telrovik.screenstudio.util.MediaStoreUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a captured bitmap as PNG to the output file that ScreenCaptureApplication holds, off the
 * main thread, and reports back on the main thread.
 */
public class BitmapSaver {
    private final Context context;

    public interface SaveCallback {
        void onSaveStarted();

        void onSaveCompleted(boolean success);
    }

    public BitmapSaver(Context context) {
        this.context = context;
    }

    /**
     * addToMediaStore adds the saved file to the media store; notifyList reloads the screenshots
     * list (ScreenshotEventBus). Neither happens when the write fails.
     */
    @SuppressLint("StaticFieldLeak")
    public void save(final Bitmap bitmap, final SaveCallback callback, final boolean addToMediaStore, final boolean notifyList) {
        // The file is taken before the task starts, so a later setCapture does not redirect a save
        // that is already running.
        final File file = ((ScreenCaptureApplication) context.getApplicationContext()).getOutputFile();
        callback.onSaveStarted();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Missing parent folders are created first. If the folder still does not exist,
                // opening the stream throws and the save returns false.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value 100 has no effect. compress returning
                    // false counts as a failed save.
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        return false;
                    }
                } catch (IOException e) {
                    return false;
                }
                if (addToMediaStore) {
                    // The media-store insert runs on the worker thread after try-with-resources
                    // has closed the stream, so the file is complete when it is registered.
                    MediaStoreUtils.addImage(context.getContentResolver(), context, file.getPath());
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                // The list event is posted before the callback runs, and only for a successful
                // save.
                if (saved && notifyList) {
                    ScreenshotEventBus.getInstance().post();
                }
                callback.onSaveCompleted(saved);
            }
        }.execute();
    }
}

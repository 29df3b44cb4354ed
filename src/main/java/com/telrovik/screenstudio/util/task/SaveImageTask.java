/*
 * Saves a bitmap off the main thread. doInBackground writes it as a PNG into the Screenshots
 * folder and registers it with the media store. onPostExecute then hands the resulting path, or
 * null if the write failed, to the callback on the main thread. The task keeps the context and
 * bitmap until it finishes and never recycles the bitmap.
 */
package com.telrovik.screenstudio.util.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.telrovik.screenstudio.util.MediaStoreUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a bitmap as a new PNG into <external storage>/bsRecorder/Screenshots, adds it to the
 * media store and hands its path to the callback (null when the file could not be written).
 */
public class SaveImageTask extends AsyncTask<Void, Void, String> {

    /**
     * Used only for its content resolver when registering the saved file.
     */
    private final Context context;
    private final Bitmap bitmap;
    private final String fileName;
    private final SaveImageCallback callback;

    /**
     * fileName is the new file's name in the Screenshots folder; null gives a name from the time.
     */
    public SaveImageTask(Context context, Bitmap bitmap, String fileName, SaveImageCallback callback) {
        this.context = context;
        this.bitmap = bitmap;
        this.fileName = fileName;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The same folder FileUtils.createDirectories makes; the mkdirs result is ignored, so a
        // failure surfaces as the IOException when the stream opens.
        File folder = new File(Environment.getExternalStorageDirectory() + "/bsRecorder/Screenshots");
        folder.mkdirs();
        // Milliseconds in the default name keep two saves within one second apart, and Locale.US
        // keeps the digits ASCII; a given fileName that already exists is overwritten.
        String name = fileName != null ? fileName
                : "Screenshot_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".png";
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality of 100; only an IOException while opening,
            // writing or closing the stream leads to a null result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        // Runs after try-with-resources has closed the stream, so the size stored in the media
        // store is the final one.
        MediaStoreUtils.addImage(context.getContentResolver(), context, file.getPath());
        return file.getPath();
    }

    @Override
    protected void onPostExecute(String path) {
        // Called on the main thread; the callback must not be null and must handle a null path.
        callback.onImageSaved(path);
    }

    public interface SaveImageCallback {
        void onImageSaved(String path);
    }
}

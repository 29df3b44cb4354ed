/*
 * Registers files the app has written with the media store. fileValues builds the common columns
 * from the file as it is on disk, and addImage inserts them as an Images row. addVideo first adds
 * duration and resolution read with MediaMetadataRetriever, then inserts a Video row. Both return
 * the Uri the resolver gives for the new row. Call them only after the file is completely written,
 * because its size is read at that moment.
 */
package com.telrovik.screenstudio.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;

/**
 * Adds files the app has written to the media store, so the lists (which query it) show them.
 */
public class MediaStoreUtils {

    /** Inserts an Images row for the file at path (a screenshot, an edited image or a GIF). */
    public static Uri addImage(ContentResolver resolver, Context context, String path) {
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileValues(path));
    }

    /**
     * Inserts a Video row for the file at path, with its duration (ms) and "W x H" resolution
     * when the file can be read.
     */
    public static Uri addVideo(ContentResolver resolver, Context context, String path) {
        ContentValues values = fileValues(path);
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Each key is checked on its own, so a file with a duration but no video size still
            // gets DURATION; a non-numeric duration throws from parseLong and skips the later
            // puts.
            if (duration != null) {
                values.put(MediaStore.Video.Media.DURATION, Long.parseLong(duration));
            }
            if (width != null && height != null) {
                // E.g. width "1080" and height "1920" are stored as "1080 x 1920".
                values.put(MediaStore.Video.Media.RESOLUTION, width + " x " + height);
            }
        } catch (Exception e) {
            Logger.log("MediaStoreUtils", "no metadata for " + path);
        }
        // Runs even when metadata could not be read, so the row then carries only the file
        // columns.
        return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** _data, display name, title (name without extension), mime type, size and date added (s). */
    private static ContentValues fileValues(String path) {
        File file = new File(path);
        String name = file.getName();
        // The last dot separates the extension: "clip.final.mp4" gives title "clip.final"; a
        // leading dot (dot 0) or no dot (-1) keeps the whole name.
        int dot = name.lastIndexOf('.');
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
        // The type is guessed from the extension alone and is null for an unknown one, which
        // stores a null MIME_TYPE.
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
        // length() is 0 for a missing file, so the row is still built, with size 0.
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // DATE_ADDED is in seconds since the epoch, hence the division of milliseconds by 1000.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        return values;
    }
}

/*
 * Reads a media file's duration in milliseconds, falling back to 0 on any failure.
 */
package com.telrovik.screenstudio.util;

import android.media.MediaMetadataRetriever;

public class MediaUtils {

    /**
     * Length of the video file in milliseconds, read with MediaMetadataRetriever; 0 when the file
     * is missing or unreadable.
     */
    public static long getDuration(String path) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            // With no duration metadata, extractMetadata gives null and parseLong throws, so that
            // case also ends in the catch and returns 0.
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        }
    }
}

/*
 * Holds one helper that resizes a bitmap to fit a box, up or down, keeping its aspect ratio.
 */
package com.telrovik.screenstudio.util;

import android.graphics.Bitmap;

public class BitmapUtil {

    /**
     * A copy that fits inside maxWidth x maxHeight with the same aspect ratio; for example 2000x1000
     * into 1000x1000 gives 1000x500.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // Each side is at least one pixel, so a very thin image never rounds to a zero size, which
        // createScaledBitmap rejects.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

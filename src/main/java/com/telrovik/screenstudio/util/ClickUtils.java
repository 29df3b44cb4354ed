/*
 * Static helpers used across the app: media-store deletion by path, duration text, FileProvider
 * uris, the quality bit-rate table, screen size, double-tap filtering, file-name checks and a
 * resolution check. Only handleClick keeps state, in the shared lastClickTime. That field is
 * process-wide, so taps on different buttons within 500 ms also count as a double tap.
 */
package com.telrovik.screenstudio.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.screen.recorder.best.devstudio.R;

import java.io.File;
import java.net.URLConnection;
import java.util.Locale;
import java.util.regex.Pattern;

public class ClickUtils {
    /** Bit rates (bit/s) of the settings' _quality list by index: 16, 8, 5, 2 and 1 Mbps. */
    private static final int[] QUALITY_BIT_RATES = {16000000, 8000000, 5000000, 2000000, 1000000};
    /** Characters a file name may not hold: path separators, the reserved \:*?"<>| and controls. */
    private static final Pattern INVALID_NAME = Pattern.compile("[\\\\/:*?\"<>|\\p{Cntrl}]");
    private static final long DOUBLE_TAP_MS = 500;
    /**
     * Starts one interval in the past so the very first tap is accepted: at elapsedRealtime 0, 0 -
     * (-500) = 500, which reaches the 500 threshold.
     */
    private static long lastClickTime = -DOUBLE_TAP_MS;

    /**
     * Deletes the media-store rows whose _data is path, from the table of the file's kind
     * (images, video, or the files table for anything else).
     */
    public static void deleteFromMediaStore(ContentResolver resolver, String path) {
        String type = URLConnection.guessContentTypeFromName(path);
        // The general files table is the default. The mime type, guessed from the extension only,
        // picks a narrower table.
        Uri uri = MediaStore.Files.getContentUri("external");
        if (type != null && type.startsWith("image/")) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (type != null && type.startsWith("video/")) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        // Matches the DATA column exactly, so a path spelled differently from the one the media
        // store holds deletes nothing.
        resolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
    }

    /** "mm:ss", or "h:mm:ss" from one hour on; for example 75000 ms gives "01:15". */
    public static String formatDuration(long durationMs) {
        // The sub-second remainder is dropped, so 59999 ms shows 00:59. With hours, 3725000 ms is
        // 3725 s, which gives 1:02:05.
        long seconds = durationMs / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A content uri for the file through the app's FileProvider (authority package + ".provider"). */
    public static Uri getFileUri(Context context, File file) {
        // The authority must match the FileProvider declared for the app, or getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /** The bit rate in bit/s, as text, of the quality at this index of the _quality list. */
    public static String getQualityValue(int index) {
        // An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        return String.valueOf(QUALITY_BIT_RATES[index]);
    }

    /** The display's real size in pixels, system bars included: {width, height}. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Notes a tap; false when it comes within DOUBLE_TAP_MS of the previous one, that is, when it
     * is the second tap of a double tap.
     */
    public static boolean handleClick(Context context) {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime is unaffected by wall-clock changes. Every call updates lastClickTime,
        // even a rejected one, so taps 300 ms apart keep being rejected for as long as they
        // continue.
        boolean accepted = now - lastClickTime >= DOUBLE_TAP_MS;
        lastClickTime = now;
        return accepted;
    }

    public static boolean isInvalidName(String name) {
        // find, not matches: one bad character anywhere makes the name invalid, while an empty
        // name passes.
        return INVALID_NAME.matcher(name).find();
    }

    /**
     * Whether the screen can record every entry of the resolution_support list ("1080p", "720p",
     * ...): its shorter side must reach the largest entry's height.
     */
    public static boolean isResolutionSupported(WindowManager windowManager, Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        int largest = 0;
        for (String entry : context.getResources().getStringArray(R.array.resolution_support)) {
            // The regex keeps the leading digits, so "1080p" gives 1080; an entry that does not
            // start with a digit makes parseInt throw.
            largest = Math.max(largest, Integer.parseInt(entry.replaceAll("^(\\d+).*$", "$1")));
        }
        // The comparison uses the shorter side, so the answer is the same in portrait and
        // landscape.
        return Math.min(metrics.widthPixels, metrics.heightPixels) >= largest;
    }
}

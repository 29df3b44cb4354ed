/*
 * Holds fixed values shared across the app: timings, channel and type keys, storage folder paths,
 * request codes, file-name parts and notification action strings. It also has one helper that
 * loads the launcher background drawable as a Bitmap. Nothing here keeps state. Every field is a
 * compile-time constant, so a change takes effect only in code that is recompiled against it.
 */
package com.telrovik.screenstudio.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.screen.recorder.best.devstudio.R;

public class AppConstants {

    /**
     * In milliseconds, so 300 is three tenths of a second.
     */
    public static final long DELAY_MILLIS = 300;
    public static final String APP_NAME = "screenrecorder";

    public static final String ACTION_SHOW_VIDEOS_LIST = "com.examplevendor.customnotification.SHOWVIDEOSLIST";
    public static final String SHARE_CHANNEL_ID = "share_notification_channel_id1";
    public static final String EDIT_VIDEO_TYPE = "edit_video";
    public static final String IMAGE_VIDEO_TYPE = "image_video";
    public static final String EDIT_NOTIFICATION_CHANNEL_ID = "edit_notification_examplevendor";

    /**
     * Each path begins with a slash and has no trailing one, so it joins a base directory written
     * without a trailing slash. A file name added after it needs its own separator.
     */
    public static final String SCREEN_RECORDER_DIR = "/bsRecorder/ScreenRecorder";
    public static final String SCREENSHOTS_DIR = "/bsRecorder/Screenshots";

    /**
     * The three values differ from each other and from RequestCodes.REQUEST_CODE (101), so a
     * result handler can tell the requests apart by code alone.
     */
    public static final int REQUEST_CODE_FIRST = 1004;
    public static final int REQUEST_CODE_SECOND = 1005;
    public static final int REQUEST_CODE_THIRD = 5002;

    /**
     * The folder names carry no slashes, and each extension includes its dot, so "clip" +
     * MP4_EXTENSION gives "clip.mp4".
     */
    public static final String CUT_VIDEO_FOLDER = "Cut_video";
    public static final String GIF_IMAGE_FOLDER = "Gif_image";
    public static final String MERGE_VIDEO_FOLDER = "Merge_video";
    public static final String MP4_EXTENSION = ".mp4";
    public static final String GIF_EXTENSION = ".gif";

    /**
     * Fields of an interface are implicitly public, static and final, so these act as grouped
     * constants.
     */
    public interface NotificationActions {
        String ACTION_MAIN = "com.examplevendor.customnotification.action.main";
        String ACTION_INIT = "com.examplevendor.customnotification.action.init";
        String ACTION_PREV = "com.examplevendor.customnotification.action.prev";
        String ACTION_PLAY = "com.examplevendor.customnotification.action.play";
        String ACTION_NEXT = "com.examplevendor.customnotification.action.next";

        String ACTION_START_FOREGROUND = "com.examplevendor.customnotification.action.startforeground";
        String ACTION_STOP_FOREGROUND = "com.examplevendor.customnotification.action.stopforeground";
        String ACTION_START_RECORD = "com.examplevendor.customnotification.action.startrecord";
        String ACTION_START_RECORDING = "com.examplevendor.customnotification.action.startrecording";
        String ACTION_STOP_RECORD = "com.examplevendor.customnotification.action.stoprecord";
        String ACTION_PAUSE = "com.examplevendor.customnotification.action.pause";
        String ACTION_RESUME = "com.examplevendor.customnotification.action.resume";
        String ACTION_CAPTURE = "com.examplevendor.customnotification.action.capture";
        String ACTION_PERMISSION_CAPTURE = "com.examplevendor.customnotification.action.PERMISSION_CAPTUER";
        String ACTION_VISIBLE_VIEW = "com.examplevendor.customnotification.action.VISIBLE_VIEW";
    }

    public interface RequestCodes {
        int REQUEST_CODE = 101;
    }

    /**
     * Decodes the drawable with default options, at full size with no sampling. Any Exception or
     * Error, including OutOfMemoryError, is swallowed, so the result is null on failure and
     * callers must check for it.
     */
    public static Bitmap loadLauncherBitmap(Context context) {
        Bitmap loaded = null;
        final BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
        try {
            loaded = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_background, decodeOpts);
        } catch (Error | Exception er) {
        }
        return loaded;
    }
}

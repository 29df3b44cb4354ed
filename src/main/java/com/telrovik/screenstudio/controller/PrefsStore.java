/*
 * Static getters and setters for recording, display and sorting settings, all kept in one private
 * SharedPreferences file named by PREFS_NAME. Every setter writes through apply(), which updates
 * the in-memory values at once and saves to disk in the background without reporting failure, so a
 * getter called right after sees the new value. Each getter supplies its own default, which it
 * returns until the key is first written. Keys are plain strings, so two constants with the same
 * text, or two accessors using one constant, share one stored value.
 */
package com.telrovik.screenstudio.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.screen.recorder.best.devstudio.R;

public class PrefsStore {
    /**
     * These strings are the stored names; if one is renamed, values saved earlier stay under the
     * old name and the getters no longer find them.
     */
    private static final String KEY_ASPECT_RATIO = "aspect_ratio";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_INDEX_QUALITY = "index_quality";
    /**
     * setFps, setFpsRate, getFps and getFpsOption all read and write this one int entry.
     */
    private static final String KEY_FPS = "fps";
    private static final String KEY_ORIENT = "orient";
    private static final String KEY_TEXT_RESOLUTION = "text_resolution";
    private static final String KEY_TEXT_QUALITY = "text_quality";
    private static final String KEY_TEXT_FPS = "text_fps";
    private static final String KEY_SORT_TYPE = "sortType";
    private static final String KEY_SORT_IMAGE = "sortImage";
    private static final String KEY_SOUND = "sound";
    /**
     * Opened with MODE_PRIVATE, so only this app can read the file.
     */
    private static final String PREFS_NAME = "screen_record";
    private static final String KEY_FPS_ALT = "fps";
    private static final String KEY_BIT_RATE = "bit_rate";
    private static final String KEY_ORIENTATION = "orientation";
    private static final String KEY_RESOLUTION = "resolution";
    private static final String KEY_OUTPUT_DIRECTORY = "output_directory";
    private static final String KEY_SHOW_TIME_RECORD = "show_time_record";
    private static final String KEY_STOP_ON_SHAKE = "stop_on_shake";
    private static final String KEY_NOTIFICATION_STOP = "notification_stop";
    private static final String KEY_TIME_LIMIT = "time_limit";
    private static final String KEY_SCREEN_STOP = "screen_stop";
    private static final String KEY_STOP_BY_USER = "stop_by_user";
    private static final String KEY_SHOW_TOUCHER = "show_toucher";
    private static final String KEY_START_RECORD = "start_record";
    private static final String KEY_RECORDING_ENGINE = "recording_engine";
    private static final String KEY_INDEX_RES = "index_res";
    private static final String KEY_TIME_LAPSE = "time_lapse";
    /**
     * Separate from KEY_TIME_LIMIT: this entry holds a number of seconds, while that one holds an
     * on/off flag.
     */
    private static final String KEY_SET_TIME_LIMIT = "settimelimit";
    private static final String KEY_COUNT = "count";
    private static final String KEY_URI = "uri";
    private static final String KEY_OPEN_AGAIN = "open_again";
    private static final String KEY_DIRECT_BACK = "directback";
    private static final String KEY_TEXT_ORIENT = "text_orient";
    private static final String KEY_COUNT_SHOW_AD = "count_show_ad";
    private static final String KEY_IS_CONVERT_GIFT = "isconvertgift";

    /**
     * Returns true until setOpenAgain stores a value.
     */
    public static boolean isOpenAgain(Context mContext) {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_OPEN_AGAIN, true);
    }

    public static void setOpenAgain(Context mContext, boolean b) {
        mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_OPEN_AGAIN, b).apply();
    }

    /**
     * Returns 1 while no int is stored under this key.
     */
    public static int getRecordingEngine(Context mContext) {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_RECORDING_ENGINE, 1);
    }

    /**
     * Writes the flag that isStartRecord reads, which defaults to false.
     */
    public static void setStartRecord(Context context, boolean isStart) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_START_RECORD, isStart)
                .apply();
    }

    /**
     * Defaults to true, while most other flags here default to false.
     */
    public static boolean isDirectBack(Context mContext) {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_DIRECT_BACK, true);
    }

    public static void setDirectBack(Context context, boolean directBack) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_DIRECT_BACK, directBack)
                .apply();
    }

    public static boolean isStartRecord(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_START_RECORD, false);
    }

    /**
     * Pairs with isShowToucher, which returns false until this is called.
     */
    public static void setShowToucher(Context context, boolean isShow) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_SHOW_TOUCHER, isShow)
                .apply();
    }

    public static boolean isShowToucher(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_SHOW_TOUCHER, false);
    }

    /**
     * Pairs with isStopByUser; the flag reads false until set.
     */
    public static void setStopByUser(Context context, boolean isStop){
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_STOP_BY_USER, isStop)
                .apply();
    }

    public static boolean isStopByUser(Context context){
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_STOP_BY_USER, false);
    }

    /**
     * Pairs with isScreenStop, which defaults to false.
     */
    public static void setScreenStop(Context context, boolean screenStop) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_SCREEN_STOP, screenStop)
                .apply();
    }

    public static boolean isScreenStop(Context context){
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_SCREEN_STOP, false);
    }

    /**
     * Stores only whether a limit applies; the length in seconds goes through setTimeLimitSeconds
     * under a different key.
     */
    public static void setTimeLimit(Context context, boolean timeLimit) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_TIME_LIMIT, timeLimit)
                .apply();
    }

    public static boolean isTimeLimit(Context context){
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_TIME_LIMIT, false);
    }

    /**
     * Pairs with isNotificationStop, which defaults to false.
     */
    public static void setNotificationStop(Context context, boolean notificationStop){
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_NOTIFICATION_STOP, notificationStop)
                .apply();
    }

    public static boolean isNotificationStop(Context context){
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_NOTIFICATION_STOP, false);
    }

    /**
     * Pairs with isShowTimeRecord, which defaults to false.
     */
    public static void setShowTimeRecord(Context context, boolean showTime) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_SHOW_TIME_RECORD, showTime)
                .apply();
    }

    public static boolean isShowTimeRecord(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).
                getBoolean(KEY_SHOW_TIME_RECORD, false);
    }

    /**
     * Pairs with isStopOnShake, which reads false until this stores a value.
     */
    public static void setStopOnShake(Context context, boolean stopOnShake) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_STOP_ON_SHAKE, stopOnShake)
                .apply();
    }


    public static boolean isStopOnShake(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_STOP_ON_SHAKE, false);
    }

    /**
     * Stored as an int; getResolution returns it as text.
     */
    public static void setResolution(Context context, int res) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(KEY_RESOLUTION, res)
                .apply();
    }

    /**
     * Returns the stored number as a string, for example 1080 becomes "1080", or the literal
     * "undefined" when nothing has been stored.
     */
    public static String getResolution(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // setResolution stores an int, so it is read as one.
        return prefs.contains(KEY_RESOLUTION) ? String.valueOf(prefs.getInt(KEY_RESOLUTION, 0)) : "undefined";
    }



    /**
     * Passing a null path removes the entry, so getOutputDirectory then returns its default again.
     */
    public static void setOutputDirectory(Context context, String path) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_OUTPUT_DIRECTORY, path)
                .apply();
    }

    /**
     * Returns the literal "defaultOutDir" when no path is stored.
     */
    public static String getOutputDirectory(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_OUTPUT_DIRECTORY, "defaultOutDir");
    }


    /**
     * Writes the same entry as setFpsRate, so a value set by either is what getFps and
     * getFpsOption both return.
     */
    public static void setFps(Context context, int fps) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(KEY_FPS, fps)
                .apply();
    }

    /**
     * Defaults to 30, while getFpsOption reads the same key with a default of 3. The two getters
     * differ only until either setter has run.
     */
    public static int getFps(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_FPS, 30);
    }

    public static void setBitRate(Context context, int bitrate) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(KEY_BIT_RATE, bitrate)
                .apply();
    }

    /**
     * Returns 5000000 when no bit rate is stored.
     */
    public static int getBitRate(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_BIT_RATE, 5000000);
    }

    public static void setOrientation(Context context, int orientation) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(KEY_ORIENTATION, orientation)
                .apply();
    }

    /**
     * Returns 0 when unset. This entry is separate from the orient entry used by setOrient and
     * getOrient.
     */
    public static int getOrientation(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_ORIENTATION, 0);
    }



    /**
     * Stored under "settimelimit" as a plain int of seconds.
     */
    public static void setTimeLimitSeconds(Context context, int seconds) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(KEY_SET_TIME_LIMIT, seconds)
                .apply();
    }

    /**
     * Returns 600 when no limit length is stored.
     */
    public static int getTimeLimitSeconds(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_SET_TIME_LIMIT, 600);
    }


    /**
     * sortType and sortImage are separate entries, so changing one sort option leaves the other as
     * it was.
     */
    public static void setSortType(Context mContext, int option){
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit().putInt(KEY_SORT_TYPE, option).apply();
    }


    /**
     * Returns 3 until a sort option is stored; getSortImage uses the same default.
     */
    public static int getSortType(Context mContext){
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(KEY_SORT_TYPE, 3);
    }

    public static void setSortImage(Context mContext, int option){
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit().putInt(KEY_SORT_IMAGE, option).apply();
    }


    public static int getSortImage(Context mContext){
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(KEY_SORT_IMAGE, 3);
    }

    /**
     * Kept as a string; callers must parse it into a number themselves.
     */
    public static void setTimeLapse(Context context, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_TIME_LAPSE, value)
                .apply();
    }


    /**
     * Returns the text "1.0" when nothing is stored.
     */
    public static String getTimeLapse(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_TIME_LAPSE, "1.0");
    }

    public static void setIndexRes(Context context, int index) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(KEY_INDEX_RES, index)
                .apply();
    }

    /**
     * Returns 0 when unset; getIndexQuality uses its own entry, which defaults to 1.
     */
    public static int getIndexRes(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_INDEX_RES, 0);
    }

    public static void setIndexQuality(Context context, int index) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(KEY_INDEX_QUALITY, index)
                .apply();
    }

    public static int getIndexQuality(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_INDEX_QUALITY, 1);
    }

    /**
     * Writes the same "fps" entry as setFps.
     */
    public static void setFpsRate(Context context, int fps) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(KEY_FPS, fps)
                .apply();
    }

    /**
     * Returns 3 while the entry is absent; once either fps setter has run, it returns the same
     * number as getFps.
     */
    public static int getFpsOption(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_FPS, 3);
    }

    /**
     * Uses the "orient" key, distinct from "orientation" written by setOrientation; getOrient
     * defaults to 1.
     */
    public static void setOrient(Context mContext, int option) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit().putInt(KEY_ORIENT, option).apply();
    }

    public static int getOrient(Context mContext) {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_ORIENT, 1);
    }

    /**
     * The text settings are stored independently of the numeric ones, so updating a number does
     * not change its display text; callers set both.
     */
    public static void setTextResolution(Context mContext, String text) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit().putString(KEY_TEXT_RESOLUTION, text).apply();
    }

    /**
     * Returns "720p" when nothing is stored.
     */
    public static String getTextResolution(Context mContext) {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_TEXT_RESOLUTION, "720p");
    }

    public static void setTextQuality(Context mContext, String text) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit().putString(KEY_TEXT_QUALITY, text).apply();
    }

    public static String getTextQuality(Context mContext) {
        // Returns "8 Mbps" when nothing is stored.
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_TEXT_QUALITY, "8 Mbps");
    }

    public static void setTextFps(Context mContext, String text) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit().putString(KEY_TEXT_FPS, text).apply();
    }

    public static String getTextFps(Context mContext) {
        // Returns the text "30" by default, a separate entry from the numeric fps value.
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_TEXT_FPS, "30");
    }

    public static void setTextOrient(Context mContext, String text) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit().putString(KEY_TEXT_ORIENT, text).apply();
    }

    /**
     * The default is looked up in string resources on every call, so it follows the current locale
     * until a value is stored; after that the stored text is returned as saved.
     */
    public static String getTextOrient(Context mContext) {
        String orientAuto = mContext.getString(R.string.auto);
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_TEXT_ORIENT, orientAuto+"");
    }

    /**
     * Returns 0.0f when no ratio is stored.
     */
    public static float getAspectRatio(Context mContext) {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getFloat(KEY_ASPECT_RATIO, 0.0f);
    }

    public static void setSound(Context mContext, boolean isSound) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit().putBoolean(KEY_SOUND, isSound).apply();
    }

    /**
     * Sound is on (true) until setSound(false) is stored.
     */
    public static boolean getSound(Context mContext) {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_SOUND, true);
    }

    public static void setAspectRatio(Context mContext, float aspectRatio) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit().putFloat(KEY_ASPECT_RATIO, aspectRatio).apply();
    }


    public static void setConvertGift(Context mContext, boolean isConvert) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit().putBoolean(KEY_IS_CONVERT_GIFT, isConvert).apply();
    }

    /**
     * Returns true until setConvertGift stores false.
     */
    public static boolean isConvertGift(Context mContext) {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_IS_CONVERT_GIFT, true);
    }
    /**
     * Stores a boolean under the key "count"; getCount reads true until false is written.
     */
    public static void setCount(Context mContext, boolean isFirst) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit().putBoolean(KEY_COUNT, isFirst).apply();
    }

    public static boolean getCount(Context mContext) {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_COUNT, true);
    }

    public static void setHeight(Context mContext, int h) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit().putInt(KEY_HEIGHT, h).apply();
    }

    /**
     * Returns 1 when no height is stored.
     */
    public static int getHeight(Context mContext) {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_HEIGHT, 1);
    }

    /**
     * Plain int counter; callers read it with getCountShowAd, change it and write the new value
     * back here.
     */
    public static void setCountShowAd(Context context, int value){
        getPrefs(context).edit().putInt(KEY_COUNT_SHOW_AD, value).apply();
    }

    public static int getCountShowAd(Context context){
        // Starts at 0 before the first write.
        return getPrefs(context).getInt(KEY_COUNT_SHOW_AD, 0);
    }

    /**
     * Opens the same file in the same mode as every other accessor, so these values sit beside the
     * rest.
     */
    private static SharedPreferences getPrefs(Context context){
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

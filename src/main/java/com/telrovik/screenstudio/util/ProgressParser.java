/*
 * Turns one line of ffmpeg progress output into whole elapsed seconds, capped at a known duration.
 * Callers pass the previous result in, so lines with no timestamp leave the progress unchanged.
 */
package com.telrovik.screenstudio.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads how far ffmpeg has got from the lines it prints while it works.
 */
public class ProgressParser {
    /**
     * find() is used, so the time may sit anywhere in the line; hours take any number of digits,
     * and the fraction after the seconds is not matched and so is dropped.
     */
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d{2}):(\\d{2})");

    /**
     * Whole seconds of output written, from the "time=HH:MM:SS.xx" of a progress line, at most
     * duration seconds (when duration is positive). For example "frame=50 ... time=00:01:05.20
     * bitrate=..." gives 65. A line without a time (or with time=N/A) gives previous.
     */
    public static long parseTime(String line, long duration, long previous) {
        Matcher m = line == null ? null : TIME.matcher(line);
        if (m == null || !m.find()) {
            return previous;
        }
        long seconds = Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3));
        // E.g. time=00:01:05.20 with duration 60 gives min(65, 60) = 60; a duration of 0 or less
        // turns the cap off.
        return duration > 0 ? Math.min(seconds, duration) : seconds;
    }
}

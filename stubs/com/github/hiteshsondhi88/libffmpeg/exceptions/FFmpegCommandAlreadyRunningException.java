/*
 * Stand-in for an exception of the ffmpeg runner library com.github.hiteshsondhi88.libffmpeg (see FFmpeg for why
 * it is a stand-in): a command is already running.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}

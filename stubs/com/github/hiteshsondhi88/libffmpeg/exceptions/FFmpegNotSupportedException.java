/*
 * Stand-in for an exception of the ffmpeg runner library com.github.hiteshsondhi88.libffmpeg (see FFmpeg for why
 * it is a stand-in): this device cannot run ffmpeg.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}

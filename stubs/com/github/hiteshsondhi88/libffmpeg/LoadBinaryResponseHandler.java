/*
 * Stand-in for the load handler of the ffmpeg runner library com.github.hiteshsondhi88.libffmpeg (see FFmpeg for
 * why it is a stand-in). Called on the main thread.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    /** ffmpeg was found but does not run. */
    public void onFailure() {
    }

    /** ffmpeg runs. */
    public void onSuccess() {
    }
}

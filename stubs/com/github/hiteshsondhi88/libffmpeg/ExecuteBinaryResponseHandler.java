/*
 * Stand-in for the command handler of the ffmpeg runner library com.github.hiteshsondhi88.libffmpeg (see FFmpeg for
 * why it is a stand-in). Every call comes on the main thread.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
    /** The command succeeded; all its output. */
    public void onSuccess(String output) {
    }

    /** One line of ffmpeg's output (progress lines carry "time=..."). */
    public void onProgress(String line) {
    }

    /** The command failed; all its output. */
    public void onFailure(String output) {
    }

    /** The command started. */
    public void onStart() {
    }

    /** The command ended (after onSuccess or onFailure); not called after a kill. */
    public void onFinish() {
    }
}

/*
 * Stand-in for the command handler of the ffmpeg runner library com.github.a.a (see g for why it is a stand-in).
 * Every call comes on the main thread.
 */
package com.github.a.a;

public interface f {
    /** The command started. */
    void a();

    /** The command failed; all its output. */
    void a(String output);

    /** The command succeeded; all its output. */
    void b(String output);

    /** One line of ffmpeg's output (progress lines carry "time=..."). */
    void c(String line);

    /** The command ended (after a(String) or b(String)); not called after a kill. */
    void b();
}

/*
 * Stand-in for the load handler of the ffmpeg runner library com.github.a.a (see g for why it is a stand-in).
 * Called on the main thread.
 */
package com.github.a.a;

public interface n {
    /** ffmpeg was found but does not run. */
    void c();

    /** ffmpeg runs. */
    void d();
}

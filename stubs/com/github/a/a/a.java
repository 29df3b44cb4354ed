/*
 * Stand-in for the exceptions of the ffmpeg runner library com.github.a.a (the served Android build ships an
 * Android-only ffmpeg binary that cannot run here; see g). a_2: a command is already running; b_2: this device
 * cannot run ffmpeg.
 */
package com.github.a.a;

public class a {
    public static class a_2 extends Exception {
        public a_2(String message) {
            super(message);
        }
    }

    public static class b_2 extends Exception {
        public b_2(String message) {
            super(message);
        }
    }
}

/*
 * Stand-in for the BetterVideoCallback of the com.halilibo.bettervideoplayer library, which is not
 * served to this build. Only the events PlayActivity implements, under the names it uses.
 */
package com.halilibo.bettervideoplayer;

public interface BetterVideoCallback {
    /** Playback started. */
    void a(BetterVideoPlayer player);

    /** Playback paused. */
    void b(BetterVideoPlayer player);

    /** A source was set and is being prepared. */
    void c(BetterVideoPlayer player);

    /** The source is prepared. */
    void d(BetterVideoPlayer player);

    /** Playback reached the end. */
    void e(BetterVideoPlayer player);

    /** A tap toggled playback; myState is true when playback is now paused. */
    void onToggleControls(BetterVideoPlayer player, boolean myState);

    void onError(BetterVideoPlayer player, Exception e);

    /** Buffered share of the source, in percent. */
    void onBuffering(int position);
}

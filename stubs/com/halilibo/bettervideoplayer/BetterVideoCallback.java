/*
 * Stand-in for the BetterVideoCallback of the com.halilibo.bettervideoplayer library, which is not
 * served to this build. Only the events PlayActivity implements.
 */
package com.halilibo.bettervideoplayer;

public interface BetterVideoCallback {
    /** Playback started. */
    void onStarted(BetterVideoPlayer player);

    /** Playback paused. */
    void onPaused(BetterVideoPlayer player);

    /** A source was set and is being prepared. */
    void onPreparing(BetterVideoPlayer player);

    /** The source is prepared. */
    void onPrepared(BetterVideoPlayer player);

    /** Playback reached the end. */
    void onCompletion(BetterVideoPlayer player);

    /** A tap toggled playback; myState is true when playback is now paused. */
    void onToggleControls(BetterVideoPlayer player, boolean myState);

    void onError(BetterVideoPlayer player, Exception e);

    /** Buffered share of the source, in percent. */
    void onBuffering(int position);
}

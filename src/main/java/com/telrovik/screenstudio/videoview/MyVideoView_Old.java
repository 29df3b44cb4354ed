/*
 * Extends VideoView so that a MediaListener hears about start, position and completion. start()
 * fires onStart and begins a self-reposting runnable that reports getCurrentPosition every 500 ms
 * while the video plays. The completion listener set in the constructor stops that loop and fires
 * onComplete. handleListener gates onStart, the polling and onComplete together, so callers can
 * start the video silently.
 */
package com.telrovik.screenstudio.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells a MediaListener when playback starts, where it is while it plays, and when it
 * completes. While the handle flag is off it tells nothing (used for the start-and-pause that shows the
 * first frame).
 */
public class MyVideoView_Old extends VideoView {
    /**
     * Milliseconds between two position reports.
     */
    private static final int PROGRESS_INTERVAL = 500;

    public interface MediaListener {
        void onStart();

        void onProgress(long position);

        void onComplete();
    }

    private MediaListener mediaListener;
    private boolean handleListener = true;

    /**
     * Stops reposting itself once playback pauses or the listener is gone, so a pause ends the
     * polling and the next start() begins it again.
     */
    private final Runnable progressReporter = new Runnable() {
        @Override
        public void run() {
            if (mediaListener != null && isPlaying()) {
                mediaListener.onProgress(getCurrentPosition());
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public MyVideoView_Old(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses the view's single completion slot; a later setOnCompletionListener call on this
        // view would replace this handler and its onComplete.
        super.setOnCompletionListener(mediaPlayer -> {
            removeCallbacks(progressReporter);
            if (mediaListener != null && handleListener) {
                mediaListener.onComplete();
            }
        });
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void setHandleListener(boolean handleListener) {
        this.handleListener = handleListener;
    }

    @Override
    public void start() {
        super.start();
        if (mediaListener != null && handleListener) {
            mediaListener.onStart();
            // Removing before posting keeps a single polling loop even when start() is called
            // repeatedly.
            removeCallbacks(progressReporter);
            post(progressReporter);
        }
    }
}

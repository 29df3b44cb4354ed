/*
 * Stand-in for the BetterVideoPlayer view of the com.halilibo.bettervideoplayer library, which is
 * not served to this build. It plays a Uri with a MediaPlayer on a SurfaceView and reports to its
 * BetterVideoCallback. A tap pauses or resumes.
 */
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class BetterVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {
    private SurfaceHolder surface;
    private MediaPlayer player;
    private BetterVideoCallback callback;
    private boolean prepared;
    private boolean startWhenPrepared;

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
        // A tap here pauses or resumes playback and passes whether it was playing before the tap.
        // The library's player instead uses a tap to show or hide its controls, and passes whether
        // they are showing.
        setOnClickListener(v -> {
            boolean playing = player != null && player.isPlaying();
            if (playing) {
                pause();
            } else {
                start();
            }
            callback.onToggleControls(this, playing);
        });
    }

    public void setCallback(BetterVideoCallback callback) {
        this.callback = callback;
    }

    /** Releases any earlier player and prepares the new source. */
    public void setSource(Uri source) {
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            callback.onPrepared(this);
            if (startWhenPrepared) {
                start();
            }
        });
        player.setOnCompletionListener(mp -> callback.onCompletion(this));
        player.setOnBufferingUpdateListener((mp, percent) -> callback.onBuffering(percent));
        player.setOnErrorListener((mp, what, extra) -> {
            callback.onError(this, new Exception("MediaPlayer error " + what + ", " + extra));
            return true;
        });
        if (surface != null) {
            player.setDisplay(surface);
        }
        try {
            player.setDataSource(getContext(), source);
            player.prepareAsync();
            callback.onPreparing(this);
        } catch (Exception e) {
            callback.onError(this, e);
        }
    }

    /** Starts playback, at once if prepared or else as soon as it is. */
    public void start() {
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        player.start();
        callback.onStarted(this);
    }

    /** Pauses playback. */
    public void pause() {
        startWhenPrepared = false;
        if (prepared && player.isPlaying()) {
            player.pause();
            callback.onPaused(this);
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        startWhenPrepared = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}

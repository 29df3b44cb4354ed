/*
 * Lays a centred play/pause ImageView over a MyVideoView_Old and routes taps to a
 * ControllerListener. The view never starts or stops playback itself. setPlaying and setPaused set
 * the icon and the auto-hide timer. onTap uses the button's visibility and the video's isPlaying
 * to either reveal the button or ask the listener to play or stop. Taps do nothing until both
 * setViewVideoView and setListener have been called.
 */
package com.telrovik.screenstudio.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Play/pause control laid over a video. A tap asks the listener to play or to stop, by the video's state;
 * while playing, the button hides after a while (onControllerHidden) and the next tap shows it again.
 */
public class VideoControllerView extends FrameLayout {
    /**
     * Milliseconds the pause icon stays visible after setPlaying before it hides.
     */
    private static final int HIDE_DELAY = 3000;

    public interface ControllerListener {
        void onPlayClicked();

        void onVideoStopped();

        void onControllerHidden();
    }

    private final ImageView playButton;
    private MyVideoView_Old videoView;
    private ControllerListener listener;

    /**
     * One shared Runnable instance, so removeCallbacks can cancel a hide that is still pending.
     */
    private final Runnable hider = this::hide;

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.playButton = new ImageView(context);
        this.playButton.setImageResource(android.R.drawable.ic_media_play);
        addView(this.playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The click listener sits on the whole frame, so a tap anywhere counts, even while the
        // button is invisible.
        setOnClickListener(v -> onTap());
    }

    public void setViewVideoView(MyVideoView_Old videoView) {
        this.videoView = videoView;
    }

    public void setListener(ControllerListener listener) {
        this.listener = listener;
    }

    public void setPlaying() {
        this.playButton.setImageResource(android.R.drawable.ic_media_pause);
        this.playButton.setVisibility(VISIBLE);
        // Restarting the timer gives every setPlaying call the full 3 s.
        removeCallbacks(this.hider);
        postDelayed(this.hider, HIDE_DELAY);
    }

    public void setPaused() {
        // Cancels a pending hide so the play icon stays up while paused.
        removeCallbacks(this.hider);
        this.playButton.setImageResource(android.R.drawable.ic_media_play);
        this.playButton.setVisibility(VISIBLE);
    }

    private void hide() {
        // INVISIBLE keeps the button's space in the layout, so hiding it causes no relayout.
        this.playButton.setVisibility(INVISIBLE);
        if (this.listener != null) {
            this.listener.onControllerHidden();
        }
    }

    private void onTap() {
        if (this.listener == null || this.videoView == null) {
            return;
        }
        // A tap on a hidden button only shows it again. Example: playing and hidden, a tap calls
        // setPlaying and shows the pause icon for 3 s; a second tap within those 3 s calls
        // onVideoStopped.
        if (this.playButton.getVisibility() != VISIBLE) {
            if (this.videoView.isPlaying()) {
                setPlaying();
            } else {
                setPaused();
            }
        } else if (this.videoView.isPlaying()) {
            this.listener.onVideoStopped();
        } else {
            this.listener.onPlayClicked();
        }
    }
}

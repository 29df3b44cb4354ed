/*
 * Draws a trim bar with two handles stored as fractions 0..1 of its width. leftProgress starts at
 * 0 and rightProgress at 1. A touch moves the nearer handle, the left one never passes the right
 * one, and each move redraws and reports the moved value with fromUser true. setVideoPath reads
 * the video length in ms so callers can turn fractions into times, and reset restores the full
 * range. leftProgress <= rightProgress holds at all times.
 */
package com.telrovik.screenstudio.videoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar for the whole video with two handles that the user drags to choose a range. The handles are
 * fractions 0..1 of the video's length (in ms, read from the file); each move of a handle is reported
 * with the handle's new fraction.
 */
public class VideoTimelineView extends View {
    public interface OnProgressChangeListener {
        void onProgressChanged(boolean fromUser, float position);
    }

    /**
     * Which handle the current gesture drags; it is NONE between gestures, so a stray MOVE changes
     * nothing.
     */
    private static final int NONE = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;

    private final Paint barPaint = new Paint();
    private final Paint rangePaint = new Paint();
    private final Paint handlePaint = new Paint();
    /**
     * 12 dp in pixels, e.g. 24 px at density 2.
     */
    private final float handleWidth;
    private long videoLength;
    private float leftProgress;
    private float rightProgress = 1f;
    private int pressedHandle = NONE;
    private OnProgressChangeListener listener;

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.barPaint.setColor(Color.DKGRAY);
        this.rangePaint.setColor(Color.GRAY);
        this.handlePaint.setColor(Color.WHITE);
        this.handleWidth = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void reset() {
        // Restores the full range without calling the listener.
        this.videoLength = 0;
        this.leftProgress = 0f;
        this.rightProgress = 1f;
        invalidate();
    }

    public void setVideoPath(String path) {
        // Any runtime failure, such as a missing file or a non-numeric duration, leaves the length
        // at 0; release is attempted in every case and its own errors are ignored.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            this.videoLength = duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            this.videoLength = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        invalidate();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public float getLeftProgress() {
        return this.leftProgress;
    }

    public float getRightProgress() {
        return this.rightProgress;
    }

    /** The video's length in ms (0 when it could not be read). */
    public long getVideoLength() {
        return this.videoLength;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // Fractions become pixels, e.g. width 400 with 0.25 and 0.75 gives a range from 100 to
        // 300.
        float left = this.leftProgress * width;
        float right = this.rightProgress * width;
        canvas.drawRect(0, 0, width, height, this.barPaint);
        canvas.drawRect(left, 0, right, height, this.rangePaint);
        // The left handle is centred on its position but pushed right at the edge: at left 100
        // with a 24 px handle it covers 88..112, and at left 0 it covers 0..24.
        canvas.drawRect(Math.max(0, left - this.handleWidth / 2), 0, Math.max(0, left - this.handleWidth / 2) + this.handleWidth, height, this.handlePaint);
        // The mirror rule for the right handle: at right = width it covers width-24..width, so it
        // stays inside the bar.
        canvas.drawRect(Math.min(width, right + this.handleWidth / 2) - this.handleWidth, 0, Math.min(width, right + this.handleWidth / 2), height, this.handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The width is 0 before layout; returning here avoids dividing by zero and declines the
        // gesture.
        if (getWidth() == 0) {
            return false;
        }
        // The touch x is clamped into 0..1, e.g. x 100 on a 400 px bar gives 0.25, and x -10 gives
        // 0.
        float position = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer handle is taken; when both are at one place, the side of the touch decides.
                float toLeft = Math.abs(position - this.leftProgress);
                float toRight = Math.abs(position - this.rightProgress);
                // When the handles coincide, e.g. both at 0.5, a touch at 0.4 takes LEFT and a
                // touch at 0.6 takes RIGHT, so a collapsed range can open either way.
                this.pressedHandle = toLeft < toRight || (toLeft == toRight && position < this.leftProgress) ? LEFT : RIGHT;
                // Returning true on DOWN is what makes the view receive the following MOVE and UP
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (this.pressedHandle == LEFT) {
                    // A left handle dragged past the right one stops at the right's value, so the
                    // range never inverts.
                    this.leftProgress = Math.min(position, this.rightProgress);
                    report(this.leftProgress);
                } else if (this.pressedHandle == RIGHT) {
                    this.rightProgress = Math.max(position, this.leftProgress);
                    report(this.rightProgress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared so that later MOVE events without a new DOWN move nothing.
                this.pressedHandle = NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Redraws before notifying, and only for user moves; reset and setVideoPath report nothing.
     */
    private void report(float position) {
        invalidate();
        if (this.listener != null) {
            this.listener.onProgressChanged(true, position);
        }
    }
}

/*
 * Clips the normal ImageView drawing to a circle centred in the view. The circle is rebuilt on
 * every draw, so it follows size changes.
 */
package com.telrovik.screenstudio.custom.indicators.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView drawn inside the largest circle that fits its bounds.
 */
public class CustomRoundImage extends AppCompatImageView {
    private final Path circle = new Path();

    public CustomRoundImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circle.reset();
        // The radius is half the shorter side: a 200x100 view gets a 50 px circle centred at (100,
        // 50), and the corners are clipped away.
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore limit the clip to this view's own drawing.
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
    }
}

/*
 * Draws a 270-degree arc whose start angle follows the uptime clock, and asks for a redraw every
 * animation frame while it is visible. The spin therefore needs no animator or stored state.
 */
package com.telrovik.screenstudio.custom.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The loading dialogs' busy indicator: an arc that turns once a second while the view is shown.
 * The layout gives its size.
 */
public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFFFF5722);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, and the arc is inset by that much so it is
        // not cut off; a 100x100 view gets a 10 px stroke in bounds 10 to 90.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        arcBounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // The milliseconds within the current second times 0.36 give degrees: 250 ms maps to 90
        // degrees, so the arc makes one turn per second.
        float startAngle = SystemClock.uptimeMillis() % 1000 * 0.36f;
        canvas.drawArc(arcBounds, startAngle, 270, false, paint);
        // Redraws stop once the view is hidden and resume only when something else triggers a
        // draw.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}

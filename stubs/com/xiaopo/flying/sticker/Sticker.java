// Stand-in for Sticker of the sticker library com.xiaopo.flying.sticker, which is not served here.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Something laid over the picture: its own content of getWidth() x getHeight() pixels, placed on the
 * StickerView by the matrix getMatrix().
 */
public abstract class Sticker {
    private final Matrix matrix = new Matrix();
    int alpha = 255;

    /** The matrix that places the sticker on the view; callers move, turn and scale it. */
    public Matrix getMatrix() {
        return matrix;
    }

    /** Opacity, 0..255. */
    public int getAlpha() {
        return alpha;
    }

    /** Height of the sticker's content before the matrix. */
    public abstract int getHeight();

    abstract int getWidth();

    /** Draws the content at (0, 0) .. (getWidth(), getHeight()). */
    abstract void draw(Canvas canvas);

    /** The centre of the sticker on the view. */
    public PointF getMappedCenterPoint() {
        float[] p = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(p);
        return new PointF(p[0], p[1]);
    }

    /** Corners on the view: left-top, right-top, left-bottom, right-bottom as x, y pairs. */
    float[] corners() {
        float[] p = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(p);
        return p;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= getWidth() && p[1] <= getHeight();
    }
}

// Stand-in for Sticker of the sticker library com.xiaopo.flying.sticker, which is not served here.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Something laid over the picture: its own content of width() x k() pixels, placed on the
 * StickerView by the matrix o().
 */
public abstract class k {
    private final Matrix matrix = new Matrix();
    int alpha = 255;

    /** The matrix that places the sticker on the view; callers move, turn and scale it. */
    public Matrix o() {
        return matrix;
    }

    /** Opacity, 0..255. */
    public int h() {
        return alpha;
    }

    /** Height of the sticker's content before the matrix. */
    public abstract int k();

    abstract int width();

    /** Draws the content at (0, 0) .. (width(), k()). */
    abstract void draw(Canvas canvas);

    /** The centre of the sticker on the view. */
    public PointF u() {
        float[] p = {width() / 2f, k() / 2f};
        matrix.mapPoints(p);
        return new PointF(p[0], p[1]);
    }

    /** Corners on the view: left-top, right-top, left-bottom, right-bottom as x, y pairs. */
    float[] corners() {
        float[] p = {0, 0, width(), 0, 0, k(), width(), k()};
        matrix.mapPoints(p);
        return p;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= width() && p[1] <= k();
    }
}

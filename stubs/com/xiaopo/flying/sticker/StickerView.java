// Stand-in for StickerView of the sticker library com.xiaopo.flying.sticker, which is not served here.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout that draws its stickers over its children. A touch on a sticker selects it and
 * drags it; a touch on a corner icon of the selected sticker runs the icon's event. Touches
 * elsewhere go to the children. draw(Canvas) gives the children and the stickers together.
 */
public class StickerView extends FrameLayout {
    private final List<k> stickers = new ArrayList<>();
    private List<b_2> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconRadius;
    private final int touchSlop;
    private final Matrix downMatrix = new Matrix();
    private k current;
    private b_2 touchedIcon;
    private c_2 listener;
    private boolean showSelection;
    private boolean showBorder = true;
    private boolean showIcons = true;
    private float downX;
    private float downY;
    private boolean moved;
    private long lastClickTime;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconRadius = 12 * context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.WHITE);
    }

    /** Shows (true) or hides (false) the border and icons of the selected sticker. */
    public void a(boolean show) {
        showSelection = show;
        invalidate();
    }

    /** Whether the selected sticker is drawn with a border. */
    public void b(boolean show) {
        showBorder = show;
        invalidate();
    }

    /** Whether the selected sticker is drawn with its corner icons. */
    public void c(boolean show) {
        showIcons = show;
        invalidate();
    }

    /** Adds a sticker at the centre of the view and selects it. */
    public void e(k sticker) {
        sticker.o().setTranslate((getWidth() - sticker.width()) / 2f, (getHeight() - sticker.k()) / 2f);
        stickers.add(sticker);
        current = sticker;
        if (listener != null) {
            listener.a(sticker);
        }
        invalidate();
    }

    public void setIcons(List<b_2> icons) {
        this.icons = icons;
        invalidate();
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (k sticker : stickers) {
            canvas.save();
            canvas.concat(sticker.o());
            sticker.draw(canvas);
            canvas.restore();
        }
        if (!showSelection || current == null) {
            return;
        }
        float[] c = current.corners();
        if (showBorder) {
            canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
            canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
            canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
            canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
        }
        if (showIcons) {
            for (b_2 icon : icons) {
                float x = c[icon.corner * 2];
                float y = c[icon.corner * 2 + 1];
                icon.drawable.setBounds((int) (x - iconRadius), (int) (y - iconRadius),
                        (int) (x + iconRadius), (int) (y + iconRadius));
                icon.drawable.draw(canvas);
            }
        }
    }

    private b_2 findIcon(float x, float y) {
        if (!showSelection || !showIcons || current == null) {
            return null;
        }
        float[] c = current.corners();
        for (b_2 icon : icons) {
            if (Math.hypot(x - c[icon.corner * 2], y - c[icon.corner * 2 + 1]) <= iconRadius * 1.5f) {
                return icon;
            }
        }
        return null;
    }

    private k findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && (findIcon(ev.getX(), ev.getY()) != null || findSticker(ev.getX(), ev.getY()) != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moved = false;
                touchedIcon = findIcon(downX, downY);
                if (touchedIcon == null) {
                    k touched = findSticker(downX, downY);
                    if (touched == null) {
                        return false;
                    }
                    current = touched;
                    if (listener != null) {
                        listener.e(current);
                    }
                }
                downMatrix.set(current.o());
                if (touchedIcon != null && touchedIcon.event != null) {
                    touchedIcon.event.a(this, ev);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    moved = true;
                }
                if (touchedIcon != null) {
                    if (touchedIcon.event != null) {
                        touchedIcon.event.b(this, ev);
                    }
                } else if (current != null && moved) {
                    current.o().set(downMatrix);
                    current.o().postTranslate(ev.getX() - downX, ev.getY() - downY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (touchedIcon != null) {
                    if (touchedIcon.event != null) {
                        touchedIcon.event.c(this, ev);
                    }
                } else if (current != null && listener != null) {
                    if (moved) {
                        listener.d(current);
                    } else {
                        listener.b(current);
                        if (ev.getEventTime() - lastClickTime <= ViewConfiguration.getDoubleTapTimeout()) {
                            listener.h(current);
                        }
                        lastClickTime = ev.getEventTime();
                    }
                }
                touchedIcon = null;
                return true;
            default:
                return true;
        }
    }

    void removeCurrentSticker() {
        if (current == null) {
            return;
        }
        k removed = current;
        stickers.remove(removed);
        current = null;
        if (listener != null) {
            listener.c(removed);
        }
        invalidate();
    }

    void flipCurrentSticker() {
        if (current == null) {
            return;
        }
        current.o().preScale(-1, 1, current.width() / 2f, current.k() / 2f);
        if (listener != null) {
            listener.g(current);
        }
        invalidate();
    }

    /** Scales and turns the selected sticker about its centre as the finger moved from the down point. */
    void zoomCurrentSticker(MotionEvent ev) {
        if (current == null) {
            return;
        }
        current.o().set(downMatrix);
        PointF centre = current.u();
        float startDistance = (float) Math.hypot(downX - centre.x, downY - centre.y);
        float distance = (float) Math.hypot(ev.getX() - centre.x, ev.getY() - centre.y);
        double turn = Math.atan2(ev.getY() - centre.y, ev.getX() - centre.x)
                - Math.atan2(downY - centre.y, downX - centre.x);
        if (startDistance > 0) {
            current.o().postScale(distance / startDistance, distance / startDistance, centre.x, centre.y);
        }
        current.o().postRotate((float) Math.toDegrees(turn), centre.x, centre.y);
        invalidate();
    }

    void zoomFinished() {
        if (current != null && listener != null) {
            listener.f(current);
        }
    }

    /**
     * Told of sticker operations: a added, b clicked, c deleted, d drag finished, e touched down,
     * f zoom finished, g flipped, h double tapped.
     */
    public interface c_2 {
        void a(k sticker);

        void b(k sticker);

        void c(k sticker);

        void d(k sticker);

        void e(k sticker);

        void f(k sticker);

        void g(k sticker);

        void h(k sticker);
    }
}

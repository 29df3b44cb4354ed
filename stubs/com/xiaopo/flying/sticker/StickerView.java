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
    private final List<Sticker> stickers = new ArrayList<>();
    private List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconRadius;
    private final int touchSlop;
    private final Matrix downMatrix = new Matrix();
    private Sticker current;
    private BitmapStickerIcon touchedIcon;
    private OnStickerOperationListener listener;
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
    public void setShowSelection(boolean show) {
        showSelection = show;
        invalidate();
    }

    /** Whether the selected sticker is drawn with a border. */
    public void setShowBorder(boolean show) {
        showBorder = show;
        invalidate();
    }

    /** Whether the selected sticker is drawn with its corner icons. */
    public void setShowIcons(boolean show) {
        showIcons = show;
        invalidate();
    }

    /** Adds a sticker at the centre of the view and selects it. */
    public void addSticker(Sticker sticker) {
        // This centres the sticker at its own size. The library's addSticker also scales a new
        // sticker to a share of the view.
        sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        current = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.save();
            canvas.concat(sticker.getMatrix());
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
            for (BitmapStickerIcon icon : icons) {
                float x = c[icon.corner * 2];
                float y = c[icon.corner * 2 + 1];
                icon.drawable.setBounds((int) (x - iconRadius), (int) (y - iconRadius),
                        (int) (x + iconRadius), (int) (y + iconRadius));
                icon.drawable.draw(canvas);
            }
        }
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (!showSelection || !showIcons || current == null) {
            return null;
        }
        float[] c = current.corners();
        for (BitmapStickerIcon icon : icons) {
            if (Math.hypot(x - c[icon.corner * 2], y - c[icon.corner * 2 + 1]) <= iconRadius * 1.5f) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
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
                    Sticker touched = findSticker(downX, downY);
                    if (touched == null) {
                        return false;
                    }
                    current = touched;
                    if (listener != null) {
                        listener.onStickerTouchedDown(current);
                    }
                }
                downMatrix.set(current.getMatrix());
                if (touchedIcon != null && touchedIcon.event != null) {
                    touchedIcon.event.onActionDown(this, ev);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    moved = true;
                }
                if (touchedIcon != null) {
                    if (touchedIcon.event != null) {
                        touchedIcon.event.onActionMove(this, ev);
                    }
                } else if (current != null && moved) {
                    current.getMatrix().set(downMatrix);
                    current.getMatrix().postTranslate(ev.getX() - downX, ev.getY() - downY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (touchedIcon != null) {
                    if (touchedIcon.event != null) {
                        touchedIcon.event.onActionUp(this, ev);
                    }
                } else if (current != null && listener != null) {
                    if (moved) {
                        listener.onStickerDragFinished(current);
                    } else {
                        listener.onStickerClicked(current);
                        if (ev.getEventTime() - lastClickTime <= ViewConfiguration.getDoubleTapTimeout()) {
                            listener.onStickerDoubleTapped(current);
                        }
                        lastClickTime = ev.getEventTime();
                    }
                }
                touchedIcon = null;
                return true;
            // Second-finger events end here and do nothing, so this stub has no two-finger zoom or
            // turn. The library's StickerView has both.
            default:
                return true;
        }
    }

    void removeCurrentSticker() {
        if (current == null) {
            return;
        }
        Sticker removed = current;
        stickers.remove(removed);
        current = null;
        if (listener != null) {
            listener.onStickerDeleted(removed);
        }
        invalidate();
    }

    void flipCurrentSticker() {
        if (current == null) {
            return;
        }
        current.getMatrix().preScale(-1, 1, current.getWidth() / 2f, current.getHeight() / 2f);
        if (listener != null) {
            listener.onStickerFlipped(current);
        }
        invalidate();
    }

    /** Scales and turns the selected sticker about its centre as the finger moved from the down point. */
    void zoomCurrentSticker(MotionEvent ev) {
        if (current == null) {
            return;
        }
        current.getMatrix().set(downMatrix);
        PointF centre = current.getMappedCenterPoint();
        float startDistance = (float) Math.hypot(downX - centre.x, downY - centre.y);
        float distance = (float) Math.hypot(ev.getX() - centre.x, ev.getY() - centre.y);
        double turn = Math.atan2(ev.getY() - centre.y, ev.getX() - centre.x)
                - Math.atan2(downY - centre.y, downX - centre.x);
        if (startDistance > 0) {
            current.getMatrix().postScale(distance / startDistance, distance / startDistance, centre.x, centre.y);
        }
        current.getMatrix().postRotate((float) Math.toDegrees(turn), centre.x, centre.y);
        invalidate();
    }

    void zoomFinished() {
        if (current != null && listener != null) {
            listener.onStickerZoomFinished(current);
        }
    }

    /**
     * Told of sticker operations.
     */
    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }
}

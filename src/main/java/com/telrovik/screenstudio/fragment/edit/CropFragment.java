/*
 * Crop screen. newInstance stores the bitmap and the result listener, and onViewCreated hands the
 * bitmap to the embedded CropView and wires the done button to crop and deliver. CropView keeps
 * two rectangles in view pixels: image, where the scaled bitmap is drawn, and rect, the selection.
 * It resets both whenever the bitmap or the view size changes and edits rect from touch events.
 * crop maps rect back to bitmap pixels.
 */
package com.telrovik.screenstudio.fragment.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.screen.recorder.best.devstudio.R;

/**
 * Shows a bitmap with a crop rectangle the user sets, and hands the cropped bitmap to the
 * listener when confirmed.
 */
public class CropFragment extends Fragment {

    private Bitmap bitmap;
    private CropResultListener listener;

    /**
     * Like ImageEditorFragment, the bitmap and the listener are kept in fields, not in args.
     */
    public static CropFragment newInstance(Bitmap bitmap, CropResultListener listener) {
        CropFragment fragment = new CropFragment();
        fragment.bitmap = bitmap;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CropView cropView = view.findViewById(R.id.crop_view);
        cropView.setBitmap(bitmap);
        // crop runs at tap time, so the result reflects the rectangle as it was last dragged.
        view.findViewById(R.id.btn_crop_done).setOnClickListener(v -> listener.onBitmapReady(cropView.crop()));
    }

    public interface CropResultListener {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Shows the bitmap fitted into the view under a rectangle that starts over the whole image.
     * Dragging near a corner moves that corner; dragging inside moves the rectangle. Both stay
     * within the image.
     */
    public static class CropView extends View {
        /**
         * Value of grab while the whole rectangle is dragged. The values 0 to 3 are the corners in
         * the order top-left, top-right, bottom-left, bottom-right, and -1 means nothing is held.
         */
        private static final int MOVE = 4;
        private final Paint framePaint = new Paint();
        private final Paint shadePaint = new Paint();
        /**
         * 24 dp in pixels; a touch this close to a corner grabs it. For example, at density 2 the
         * radius is 48 px.
         */
        private final float grabRadius;
        private final RectF image = new RectF();
        /**
         * Kept inside image by the touch handling: moves are clamped to image, and corner drags
         * clamp the finger to image.
         */
        private final RectF rect = new RectF();
        private Bitmap bitmap;
        private int grab = -1;
        private float lastX;
        private float lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            grabRadius = 24 * context.getResources().getDisplayMetrics().density;
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(3);
            framePaint.setColor(Color.WHITE);
            shadePaint.setColor(0x99000000);
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            // Before layout getWidth and getHeight are 0, so fitImage returns at once and
            // onSizeChanged does the fitting later. Either path ends with rect reset to the whole
            // image.
            fitImage(getWidth(), getHeight());
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Any size change, rotation included, refits image and resets the selection to the
            // full picture.
            fitImage(w, h);
        }

        private void fitImage(int w, int h) {
            if (bitmap == null || w == 0 || h == 0) {
                return;
            }
            // Fit-centre scaling: the smaller ratio makes the whole bitmap fit. For example, a
            // 2000x1000 bitmap in a 1000x1000 view gives scale 0.5, drawn 1000x500 with left 0 and
            // top 250.
            float scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
            float left = (w - bitmap.getWidth() * scale) / 2;
            float top = (h - bitmap.getHeight() * scale) / 2;
            image.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
            rect.set(image);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) {
                return;
            }
            canvas.drawBitmap(bitmap, null, image, null);
            // Four shade bands cover the image outside rect: full-width strips above and below it,
            // then left and right strips only between rect.top and rect.bottom, so no area is
            // shaded twice.
            canvas.drawRect(image.left, image.top, image.right, rect.top, shadePaint);
            canvas.drawRect(image.left, rect.bottom, image.right, image.bottom, shadePaint);
            canvas.drawRect(image.left, rect.top, rect.left, rect.bottom, shadePaint);
            canvas.drawRect(rect.right, rect.top, image.right, rect.bottom, shadePaint);
            canvas.drawRect(rect, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    float[] corners = {rect.left, rect.top, rect.right, rect.top, rect.left, rect.bottom, rect.right, rect.bottom};
                    // Inside the rectangle means MOVE, but the corner checks below run afterwards
                    // and override it. If several corners are within reach, as on a tiny
                    // rectangle, the last one in loop order wins.
                    grab = rect.contains(x, y) ? MOVE : -1;
                    for (int i = 0; i < 4; i++) {
                        if (Math.hypot(x - corners[i * 2], y - corners[i * 2 + 1]) <= grabRadius) {
                            grab = i;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (grab == MOVE) {
                        // The clamp keeps rect inside image. dx is at least image.left - rect.left
                        // (never positive) and at most image.right - rect.right (never negative).
                        // For example, with rect 10 px from the left edge, a drag of -30 gives dx
                        // -10.
                        float dx = Math.max(image.left - rect.left, Math.min(x - lastX, image.right - rect.right));
                        float dy = Math.max(image.top - rect.top, Math.min(y - lastY, image.bottom - rect.bottom));
                        rect.offset(dx, dy);
                    } else if (grab >= 0) {
                        // The finger position is clamped into image, so a dragged corner cannot
                        // leave the picture.
                        float cx = Math.max(image.left, Math.min(x, image.right));
                        float cy = Math.max(image.top, Math.min(y, image.bottom));
                        // Corners 0 and 2 lie on the left edge and 1 and 3 on the right; 0 and 1
                        // lie on the top. The ±1 keeps the rectangle at least one pixel wide and
                        // high, so a corner cannot cross the opposite edge.
                        if (grab == 0 || grab == 2) {
                            rect.left = Math.min(cx, rect.right - 1);
                        } else {
                            rect.right = Math.max(cx, rect.left + 1);
                        }
                        if (grab == 0 || grab == 1) {
                            rect.top = Math.min(cy, rect.bottom - 1);
                        } else {
                            rect.bottom = Math.max(cy, rect.top + 1);
                        }
                    }
                    invalidate();
                    break;
            }
            // Stored on every event, ACTION_DOWN included, so the first MOVE delta is measured
            // from the touch-down point.
            lastX = x;
            lastY = y;
            // Consuming ACTION_DOWN is what makes the view receive the MOVE events that follow.
            return true;
        }

        /** The part of the bitmap under the rectangle, at the bitmap's own resolution. */
        Bitmap crop() {
            // scale turns view pixels back into bitmap pixels. With a 2000-wide bitmap drawn 1000
            // wide it is 2, so a rect starting 100 px right of image.left starts at bitmap column
            // 200. The min and max clamps stop rounding from producing an origin outside the
            // bitmap, or a width or height that is 0 or runs past its edge.
            float scale = bitmap.getWidth() / image.width();
            int left = Math.min(bitmap.getWidth() - 1, Math.round((rect.left - image.left) * scale));
            int top = Math.min(bitmap.getHeight() - 1, Math.round((rect.top - image.top) * scale));
            int width = Math.max(1, Math.min(Math.round(rect.width() * scale), bitmap.getWidth() - left));
            int height = Math.max(1, Math.min(Math.round(rect.height() * scale), bitmap.getHeight() - top));
            return Bitmap.createBitmap(bitmap, left, top, width, height);
        }
    }
}

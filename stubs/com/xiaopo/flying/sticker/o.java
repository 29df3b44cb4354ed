// Stand-in for the zoom icon event of the sticker library com.xiaopo.flying.sticker, which is not served here.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * Dragging the icon scales and turns the selected sticker about its centre, following the finger.
 */
public class o implements StickerIconEvent {
    @Override
    public void a(StickerView view, MotionEvent event) {
    }

    @Override
    public void b(StickerView view, MotionEvent event) {
        view.zoomCurrentSticker(event);
    }

    @Override
    public void c(StickerView view, MotionEvent event) {
        view.zoomFinished();
    }
}

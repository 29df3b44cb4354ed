// Stand-in for the flip icon event of the sticker library com.xiaopo.flying.sticker, which is not served here.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * Mirrors the selected sticker left to right when the finger lifts off the icon.
 */
public class g implements StickerIconEvent {
    @Override
    public void a(StickerView view, MotionEvent event) {
    }

    @Override
    public void b(StickerView view, MotionEvent event) {
    }

    @Override
    public void c(StickerView view, MotionEvent event) {
        view.flipCurrentSticker();
    }
}

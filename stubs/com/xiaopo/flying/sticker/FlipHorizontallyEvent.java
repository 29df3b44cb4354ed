// Stand-in for FlipHorizontallyEvent of the sticker library com.xiaopo.flying.sticker, which is not served here.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * Mirrors the selected sticker left to right when the finger lifts off the icon.
 */
public class FlipHorizontallyEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.flipCurrentSticker();
    }
}

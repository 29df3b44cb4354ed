// Stand-in for DeleteIconEvent of the sticker library com.xiaopo.flying.sticker, which is not served here.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * Removes the selected sticker when the finger lifts off the icon.
 */
public class DeleteIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.removeCurrentSticker();
    }
}

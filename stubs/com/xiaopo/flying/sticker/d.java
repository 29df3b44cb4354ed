// Stand-in for the delete icon event of the sticker library com.xiaopo.flying.sticker, which is not served here.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * Removes the selected sticker when the finger lifts off the icon.
 */
public class d implements StickerIconEvent {
    @Override
    public void a(StickerView view, MotionEvent event) {
    }

    @Override
    public void b(StickerView view, MotionEvent event) {
    }

    @Override
    public void c(StickerView view, MotionEvent event) {
        view.removeCurrentSticker();
    }
}

// Stand-in for com.xiaopo.flying.sticker.StickerIconEvent of the sticker library, which is not served here.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * What a corner icon does when touched: a on finger down, b on move, c on finger up.
 */
public interface StickerIconEvent {
    void a(StickerView view, MotionEvent event);

    void b(StickerView view, MotionEvent event);

    void c(StickerView view, MotionEvent event);
}

// Stand-in for com.xiaopo.flying.sticker.StickerIconEvent of the sticker library, which is not served here.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * What a corner icon does when touched: onActionDown on finger down, onActionMove on
 * move, onActionUp on finger up.
 */
public interface StickerIconEvent {
    void onActionDown(StickerView view, MotionEvent event);

    void onActionMove(StickerView view, MotionEvent event);

    void onActionUp(StickerView view, MotionEvent event);
}
